// Stand-in for com.atlassian.jira.entity.property.JsonEntityPropertyManager: only what this plug-in calls.
package com.atlassian.jira.entity.property;

public interface JsonEntityPropertyManager {
    EntityProperty get(String entityName, Long entityId, String key);
}
