// Stand-in for com.atlassian.jira.entity.property.EntityPropertyType: only what this plug-in calls.
package com.atlassian.jira.entity.property;

public enum EntityPropertyType {
    USER_PROPERTY("UserProperty");

    private final String dbEntityName;

    EntityPropertyType(String dbEntityName) { this.dbEntityName = dbEntityName; }

    public String getDbEntityName() { return dbEntityName; }
}
