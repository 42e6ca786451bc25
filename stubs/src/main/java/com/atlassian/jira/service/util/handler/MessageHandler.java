// Stand-in for com.atlassian.jira.service.util.handler.MessageHandler: only what this plug-in calls.
package com.atlassian.jira.service.util.handler;

import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;

public interface MessageHandler {
    void init(Map<String, String> params, MessageHandlerErrorCollector errorCollector);

    boolean handleMessage(Message message, MessageHandlerContext context) throws MessagingException;
}
