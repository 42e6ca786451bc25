// Stand-in for com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer: only what this plug-in calls.
package com.atlassian.jira.issue.fields.renderer.text;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;

public class DefaultTextRenderer {
    public String render(String text, IssueRenderContext context) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r\n", "\n").replace("\n", "<br/>\n");
    }
}
