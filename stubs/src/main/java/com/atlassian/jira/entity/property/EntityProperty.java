// Stand-in for com.atlassian.jira.entity.property.EntityProperty: only what this plug-in calls.
package com.atlassian.jira.entity.property;

public interface EntityProperty {
    String getValue();
}
