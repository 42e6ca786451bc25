// Stand-in for com.atlassian.beehive.ClusterLockService: only what this plug-in calls.
package com.atlassian.beehive;

public interface ClusterLockService {
    ClusterLock getLockForName(String lockName);
}
