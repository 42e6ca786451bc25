// Stand-in for com.atlassian.jira.issue.attachment.Attachment: only what this plug-in calls.
package com.atlassian.jira.issue.attachment;

import java.sql.Timestamp;
import org.ofbiz.core.entity.GenericValue;

public interface Attachment {
    Long getId();
    String getFilename();
    String getMimetype();
    Long getFilesize();
    Timestamp getCreated();
    GenericValue getGenericValue();
}
