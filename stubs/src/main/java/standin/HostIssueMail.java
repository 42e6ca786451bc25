// Stand-in for Jira's NotificationSchemeManager, MailThreadManager and MessageUserProcessor: recipients, mail threads and senders of the host's issues.
package standin;

import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.mail.MailThreadManager;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.jira.user.ApplicationUser;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

public final class HostIssueMail implements NotificationSchemeManager, MailThreadManager, MessageUserProcessor {
    /** The scheme of every project: the issue's reporter and everyone who commented on it. */
    @Override
    public Set<NotificationRecipient> getRecipients(IssueEvent event) {
        Set<NotificationRecipient> recipients = new LinkedHashSet<>();
        Issue issue = event.getIssue();
        if (issue == null) return recipients;
        add(recipients, issue.getReporter());
        HostJira.comments(issue.getId()).forEach(c -> add(recipients, c.getAuthorApplicationUser()));
        return recipients;
    }

    private static void add(Set<NotificationRecipient> recipients, ApplicationUser user) {
        if (user != null) recipients.add(new NotificationRecipient(user));
    }

    @Override
    public void storeIncomingMessageId(String messageId, Issue issue, MailAction action) {
        if (messageId != null && issue != null) HostJira.messageIds.put(normal(messageId), issue.getId());
    }

    @Override
    public Issue getAssociatedIssueObject(Message message) {
        try {
            for (String header : new String[]{"In-Reply-To", "References"}) {
                String[] values = message.getHeader(header);
                if (values == null) continue;
                for (String value : values) {
                    for (String messageId : value.split("[\\s,]+")) {
                        Long issueId = messageId.isEmpty() ? null : HostJira.messageIds.get(normal(messageId));
                        Issue issue = HostJira.copy(issueId);
                        if (issue != null) return issue;
                    }
                }
            }
        } catch (MessagingException e) {
            return null;
        }
        return null;
    }

    private static String normal(String messageId) {
        return messageId.trim().replaceAll("^<|>$", "");
    }

    /** The user whose e-mail address (ignoring case) sent the message. */
    @Override
    public ApplicationUser getAuthorFromSender(Message message) throws MessagingException {
        Address[] from = message.getFrom();
        if (from == null) return null;
        for (Address address : from) {
            if (!(address instanceof InternetAddress)) continue;
            String mail = ((InternetAddress) address).getAddress();
            for (Seed.User user : Host.get().seed.users) {
                if (user.email != null && user.email.equalsIgnoreCase(mail)) return HostUser.byName(user.name);
            }
        }
        return null;
    }
}
