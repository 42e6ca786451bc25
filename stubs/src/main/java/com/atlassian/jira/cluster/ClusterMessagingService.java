// Stand-in for com.atlassian.jira.cluster.ClusterMessagingService: only what this plug-in calls.
package com.atlassian.jira.cluster;

public interface ClusterMessagingService {
    void registerListener(String channel, ClusterMessageConsumer consumer);

    void sendRemote(String channel, String message);
}
