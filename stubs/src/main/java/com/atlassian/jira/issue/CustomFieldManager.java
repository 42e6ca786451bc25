// Stand-in for com.atlassian.jira.issue.CustomFieldManager: only what this plug-in calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import java.util.Collection;
import java.util.List;

public interface CustomFieldManager {
    List<CustomField> getCustomFieldObjects();
    List<CustomField> getCustomFieldObjects(Issue issue);
    CustomField getCustomFieldObject(String id);
    Collection<CustomField> getCustomFieldObjectsByName(String name);
}
