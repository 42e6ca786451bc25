// Stand-in host: Jira's mail service: POST /jira/standin/mail/<message-handler key>?<handler parameters> with a raw RFC 822 message.
package standin;

import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.attachment.CreateAttachmentParamsBean;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.service.util.handler.MessageHandler;
import com.atlassian.jira.service.util.handler.MessageHandlerContext;
import com.atlassian.jira.service.util.handler.MessageHandlerErrorCollector;
import com.atlassian.jira.user.ApplicationUser;
import org.w3c.dom.Element;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RouteMail extends HttpServlet {
    private final Host host;

    private RouteMail(Host host) {
        this.host = host;
    }

    public static void install(Host host) {
        host.route("/standin/mail/*", new RouteMail(host));
    }

    /** Runs the handler of the module on the message, as the mail service does; answers {"handled", "errors", "deleted"}. */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        int denied = RestSecurity.denied("AdminOnly");
        if (denied != 0) {
            resp.sendError(denied);
            return;
        }
        String key = HttpJson.path(req);
        Element module = host.plugin.modules("message-handler").stream().filter(m -> key.equals(m.getAttribute("key"))).findFirst().orElse(null);
        if (module == null) {
            resp.sendError(404, "No message handler " + key);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        req.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
        Monitor monitor = new Monitor();
        boolean handled;
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), req.getInputStream());
            MessageHandler handler = (MessageHandler) host.spring.getBean(host.load(module.getAttribute("class")));
            // The mail service runs without a logged-in user.
            handled = HostUser.runAs(null, () -> {
                try {
                    handler.init(params, monitor);
                    return handler.handleMessage(message, monitor);
                } catch (Exception e) {
                    monitor.error(String.valueOf(e.getMessage()), e);
                    return false;
                }
            });
        } catch (Exception e) {
            resp.sendError(400, "Not a message: " + e.getMessage());
            return;
        }
        HttpJson.send(resp, 200, Map.of("handled", handled, "errors", monitor.errors, "deleted", monitor.deleted));
    }

    /** The real run's context and its error collector: changes go through the host's issues, comments and attachments. */
    private static final class Monitor implements MessageHandlerContext, MessageHandlerErrorCollector {
        final List<String> errors = new ArrayList<>();
        boolean deleted;

        /**
         * This is always a real run here, whereas Jira also runs handlers in a test mode where
         * this is false.
         */
        @Override
        public boolean isRealRun() { return true; }

        @Override
        public MessageHandlerErrorCollector getMonitor() { return this; }

        @Override
        public Comment createComment(Issue issue, ApplicationUser author, String body, boolean dispatchEvent) {
            return HostJira.createComment(issue, author, body, dispatchEvent);
        }

        @Override
        public Issue createIssue(ApplicationUser reporter, MutableIssue issue) {
            return HostJira.createIssue(issue, reporter);
        }

        // As Jira's, no event here: the handler reports the change items when it updates the issue.
        @Override
        public ChangeItemBean createAttachment(File file, String filename, String contentType, ApplicationUser author, Issue issue) {
            return Services.get(AttachmentManager.class).createAttachment(new CreateAttachmentParamsBean.Builder().file(file)
                    .filename(filename).contentType(contentType).author(author).issue(issue).copySourceFile(Boolean.TRUE).build());
        }

        @Override
        public void error(String message) { errors.add(message); }

        @Override
        public void error(String message, Throwable e) { errors.add(message); }

        @Override
        public void markMessageForDeletion(String reason) {
            // This only sets a flag and adds the reason to the errors, whereas Jira's mail service
            // goes on to remove the message from the mailbox.
            deleted = true;
            errors.add(reason);
        }
    }
}
