// Stand-in for com.atlassian.jira.issue.export.customfield.DefaultCustomFieldExportContext: only what this plug-in calls.
package com.atlassian.jira.issue.export.customfield;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.util.I18nHelper;

public class DefaultCustomFieldExportContext implements CustomFieldExportContext {
    private final CustomField customField;

    DefaultCustomFieldExportContext(CustomField customField, I18nHelper i18nHelper, String i18nKey) {
        this.customField = customField;
    }

    public String getDefaultColumnHeader() {
        return customField.getName();
    }
}
