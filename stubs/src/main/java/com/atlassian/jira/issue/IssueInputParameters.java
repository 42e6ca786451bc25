// Stand-in for com.atlassian.jira.issue.IssueInputParameters: only what this plug-in calls.
package com.atlassian.jira.issue;

public interface IssueInputParameters {
    void setDescription(String description);
    void setEnvironment(String environment);
    void addCustomFieldValue(String customFieldId, String value);
    void setRetainExistingValuesWhenParameterNotProvided(boolean retainExistingValues, boolean applyToCustomFields);
    void setSkipScreenCheck(boolean skipScreenCheck);
}
