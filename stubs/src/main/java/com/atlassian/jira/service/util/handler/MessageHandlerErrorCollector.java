// Stand-in for com.atlassian.jira.service.util.handler.MessageHandlerErrorCollector: only what this plug-in calls.
package com.atlassian.jira.service.util.handler;

public interface MessageHandlerErrorCollector {
    void error(String message);

    void error(String message, Throwable e);

    void markMessageForDeletion(String reason);
}
