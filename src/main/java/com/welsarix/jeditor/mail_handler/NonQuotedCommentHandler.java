package com.welsarix.jeditor.mail_handler;

import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.common.base.Strings;
import com.welsarix.jeditor.ao.AttachFromMailService;
import com.welsarix.jeditor.utils.htmlBalance.HtmlBalance;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;

/**
 * Keeps only the new part of a reply. The body is cut before the first quote marker found, and
 * HTML parts are never attached.
 */
public class NonQuotedCommentHandler extends AbstractCommentHandler
{
    NonQuotedCommentHandler(PermissionManager permissionManager, IssueUpdater issueUpdater, ApplicationProperties applicationProperties, JiraApplicationContext jiraApplicationContext, MailLoggingManager mailLoggingManager, MessageUserProcessor messageUserProcessor, PluginSettingsFactory factory, AttachFromMailService attachFromMailService)
    {
        super(permissionManager, issueUpdater, applicationProperties, jiraApplicationContext, mailLoggingManager, messageUserProcessor, factory, attachFromMailService);
    }

    @Override
    protected String getEmailBody(Message message) throws MessagingException
    {
        // A null body passes through as null.
        return stripQuotedLines(MailUtils.getBody(message));
    }

    private String stripQuotedLines(String body)
    {
        if (body == null)
            return null;
        String customRegEx = null;
        // A non-empty "splitregex" parameter is tried before every built-in marker, and its first
        // match decides the cut.
        if (params.containsKey("splitregex"))
            customRegEx = params.get("splitregex");

        // Kept so that any exception during stripping returns the body unchanged, HTML comments
        // included.
        String originalBody = body;
        
        try
        {
            //Delete The HTML comments (<!-- ..... -->) from the body
            body = body.replaceAll("(?s)<!--.*?-->", "");
            
            if (!Strings.isNullOrEmpty(customRegEx))
            {
                // An invalid pattern throws here and lands in the catch below, so a bad splitregex
                // disables all stripping, not just this step.
                Pattern r = Pattern.compile(customRegEx);
                Matcher m = r.matcher(body);
                if (m.find()) {
                    int begin = m.start(0);
                    //cut the end of body
                    StringBuilder cutedBody = new StringBuilder(body.substring(0, begin));
                    
                    // The cut can leave tags open. balance works on the builder in place, and the
                    // builder is what gets returned.
                    HtmlBalance.balance(cutedBody);
                    return cutedBody.toString();
                }
            }            

            //Search for "Um Ihrer Anfrage weitere Informationen" in the body to stripe everything below it
            int dateIndex = body.indexOf("Um Ihrer Anfrage weitere Informationen");
            // Markers are tried in a fixed order, and the first one found wins, not the earliest
            // in the body. If "Nachricht von" comes before "From:<", the cut is still at "From:<".
            if (dateIndex!=-1)
            {
                //cut the end of body
                StringBuilder cutedBody = new StringBuilder(body.substring(0, dateIndex)); 
                HtmlBalance.balance(cutedBody);
                return cutedBody.toString();
            }

            
            //Search for "---- Original Message" in the body to stripe everything below it
            dateIndex = body.indexOf("---- Original Message");
            // The unspaced form is searched only when the spaced form is absent.
            if (dateIndex==-1)
            {
                dateIndex = body.indexOf("----Original Message");
            }
            if (dateIndex!=-1)
            {
                //cut the end of body
                StringBuilder cutedBody = new StringBuilder(body.substring(0, dateIndex));
                HtmlBalance.balance(cutedBody);
                return cutedBody.toString();
            }
            
            //Search for "-----Urspr" in the body to stripe everything below it
            dateIndex = body.indexOf("-----Urspr");
            if (dateIndex!=-1)
            {
                //cut the end of body
                StringBuilder cutedBody = new StringBuilder(body.substring(0, dateIndex));
                HtmlBalance.balance(cutedBody);
                return cutedBody.toString();
            }
            
            dateIndex = body.indexOf("<hr id=\"zwchr\">");
            if (dateIndex!=-1)
            {
                //cut the end of body
                StringBuilder cutedBody = new StringBuilder(body.substring(0, dateIndex));
                HtmlBalance.balance(cutedBody);
                return cutedBody.toString();
            }


            //Search for "From:<" in the body to stripe everything below it
            dateIndex = body.indexOf("From:<");
            if (dateIndex==-1)
            {
                dateIndex = body.indexOf("Von:<");
            }
            if (dateIndex!=-1)
            {
                //cut the end of body
                StringBuilder cutedBody = new StringBuilder(body.substring(0, dateIndex));
                HtmlBalance.balance(cutedBody);
                return cutedBody.toString();
            }
            

            //Search for "Nachricht von" in the body to stripe everything below it
            dateIndex = body.indexOf("Nachricht von");
            if (dateIndex!=-1)
            {
                //cut the end of body
                StringBuilder cutedBody = new StringBuilder(body.substring(0, dateIndex));
                HtmlBalance.balance(cutedBody);
                return cutedBody.toString();
            }
            
            //Search for "<div class="gmail_quote">" in the body to stripe everything below it
            dateIndex = body.indexOf("<div class=\"gmail_quote\">");
            if (dateIndex!=-1)
            {
                //cut the end of body
                StringBuilder cutedBody = new StringBuilder(body.substring(0, dateIndex));
                HtmlBalance.balance(cutedBody);
                return cutedBody.toString();
            }
            
            // No marker matched, so the whole body is kept minus HTML comments.
            return body;
        }
        catch (Exception ex) //if HTML is not valid 
        {
            // Any exception ends up here, including a bad custom regex or a failure in balance.
            log.debug("HTML is not valid, stripping quotes disabled");
            return originalBody;
        }
    }

    @Override
    protected boolean attachPlainTextParts(Part part) throws MessagingException, IOException
    {
        // Plain-text parts are attached only when they have content.
        return !MailUtils.isContentEmpty(part);
    }
    
    @Override
    protected boolean attachHtmlParts(Part part)
    {
        // HTML parts are never attached by this handler.
        return false;
    }
}
