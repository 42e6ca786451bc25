// Stand-in for com.atlassian.jira.cluster.ClusterMessageConsumer: only what this plug-in calls.
package com.atlassian.jira.cluster;

public interface ClusterMessageConsumer {
    void receive(String channel, String message, String senderId);
}
