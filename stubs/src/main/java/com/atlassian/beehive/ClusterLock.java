// Stand-in for com.atlassian.beehive.ClusterLock: only what this plug-in calls.
package com.atlassian.beehive;

import java.util.concurrent.TimeUnit;

public interface ClusterLock {
    boolean tryLock(long time, TimeUnit unit) throws InterruptedException;

    void unlock();
}
