// Stand-in for com.atlassian.jira.config.FeatureManager: only what this plug-in calls.
package com.atlassian.jira.config;

public interface FeatureManager {
    boolean isEnabled(String featureKey);
}
