// Stand-in for Jira's outgoing mail: a configured SMTP server whose queue writes each item as an RFC 822 file to <home>/outbox/.
package standin;

import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.notification.NotificationFilterManager;
import com.atlassian.mail.Email;
import com.atlassian.mail.queue.MailQueue;
import com.atlassian.mail.queue.SingleMailQueueItem;
import com.atlassian.mail.server.MailServerManager;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Properties;

public final class HostMail implements MailServerManager, MailQueue, MailLoggingManager, NotificationFilterManager {
    public final Path outbox;
    /** The sender address of the configured SMTP server. */
    private static final String FROM = "jira@example.com";
    private int sent;

    public HostMail(Host host) {
        outbox = host.home.resolve("outbox");
    }

    @Override
    public boolean isDefaultSMTPMailServerDefined() { return true; }

    @Override
    public synchronized void addItem(SingleMailQueueItem item) {
        // The mail is written out at once, inside addItem, whereas Atlassian's mail queue only
        // holds the item until the queue is flushed and sent.
        Email email = item.getEmail();
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress(FROM));
            // Only the To list is used: the Email's own sender, cc and bcc are ignored, and the
            // sender is always FROM.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email.getTo()));
            message.setSubject(email.getSubject(), "UTF-8");
            String type = email.getMimeType() == null ? "text/plain" : email.getMimeType();
            message.setText(email.getBody() == null ? "" : email.getBody(), "UTF-8", type.substring(type.indexOf('/') + 1));
            message.setSentDate(new Date());
            message.saveChanges();
            Files.createDirectories(outbox);
            Path file;
            do file = outbox.resolve(String.format("%04d.eml", ++sent)); while (Files.exists(file));
            try (OutputStream out = Files.newOutputStream(file)) {
                message.writeTo(out);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot queue the mail to " + email.getTo(), e);
        }
    }
}
