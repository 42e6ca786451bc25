// Stand-in for com.atlassian.mail.Email: only what this plug-in calls, and the getters the host's queue reads.
package com.atlassian.mail;

public class Email {
    private final String to;
    private String subject;
    private String body;
    private String mimeType = "text/plain";

    public Email(String to) {
        this.to = to;
    }

    public Email setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public Email setBody(String body) {
        this.body = body;
        return this;
    }

    public Email setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public String getTo() { return to; }

    public String getSubject() { return subject; }

    public String getBody() { return body; }

    public String getMimeType() { return mimeType; }
}
