// Stand-in for com.atlassian.jira.propertyset.JiraPropertySetFactory: only what this plug-in calls.
package com.atlassian.jira.propertyset;

import com.opensymphony.module.propertyset.PropertySet;

public interface JiraPropertySetFactory {
    PropertySet buildCachingDefaultPropertySet(String entityName);
}
