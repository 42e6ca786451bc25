package com.welsarix.jeditor.mail_handler;

import com.welsarix.jeditor.ao.AttachFromMail;
import com.welsarix.jeditor.ao.AttachFromMailService;
import com.welsarix.jeditor.utils.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang3.StringUtils;

/**
 * Reading mail: the body, the inline images it links with "cid:" and their records.
 */
public class MailUtils
{
    private static final Pattern CID_SRC = Pattern.compile("src\\s*=\\s*[\"']cid:([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

    /**
     * The text of the message: its HTML alternative when there is one, else its plain text. Null
     * when the message has no inline text part.
     */
    public static String getBody(Message message) throws MessagingException
    {
        try
        {
            Part part = getBodyPart(message);
            return part == null ? null : String.valueOf(part.getContent());
        }
        catch (IOException e)
        {
            throw new MessagingException("Unable to read the message body", e);
        }
    }

    public static boolean isContentEmpty(Part part) throws MessagingException, IOException
    {
        Object content = part.getContent();
        if (content instanceof String)
        {
            return StringUtils.isBlank((String) content);
        }
        if (content instanceof InputStream)
        {
            try (InputStream in = (InputStream) content)
            {
                return in.read() == -1;
            }
        }
        return content == null;
    }

    /**
     * One mutable map per distinct image of the body whose "cid:" names a part of the message, with
     * "contentId", "messageId", "fileName" and "mime" (the part's name and type, may be null).
     */
    public static List<Map<String, Object>> getAttachmentsLinks(String body, Message message) throws MessagingException, IOException
    {
        List<Map<String, Object>> links = new ArrayList<>();
        if (StringUtils.isEmpty(body))
        {
            return links;
        }
        Map<String, Part> partsByContentId = new LinkedHashMap<>();
        collectPartsByContentId(message, partsByContentId);
        String messageId = getMessageId(message);
        Matcher matcher = CID_SRC.matcher(body);
        while (matcher.find())
        {
            String contentId = matcher.group(1);
            Part part = partsByContentId.remove(contentId);
            if (part != null)
            {
                Map<String, Object> link = new HashMap<>();
                link.put("contentId", contentId);
                link.put("messageId", messageId);
                link.put("fileName", fixMimeEncodedFilename(part.getFileName()));
                link.put("mime", getMimeType(part));
                links.add(link);
            }
        }
        return links;
    }

    /**
     * Stores each link as an AttachFromMail record, or updates the record the same image of the
     * same message already has.
     */
    public static void createAttachFullRecords(List<Map<String, Object>> links, AttachFromMailService attachFromMailService)
    {
        for (Map<String, Object> link : links)
        {
            String contentId = (String) link.get("contentId");
            String messageId = (String) link.get("messageId");
            String issueKey = (String) link.get("issueKey");
            String attachId = (String) link.get("attachId");
            String fileName = (String) link.get("fileName");
            String mime = (String) link.get("mime");
            AttachFromMail record = attachFromMailService.getByContentIdAndMessageId(contentId, messageId);
            if (record == null)
            {
                attachFromMailService.addAttachment(contentId, messageId, issueKey, attachId, fileName, mime, null);
            }
            else
            {
                attachFromMailService.update(record, contentId, messageId, issueKey, attachId, fileName, mime);
            }
        }
    }

    /**
     * Points each "cid:" image of the body that has a record at the attached image servlet, which
     * finds the file by the record's unique id.
     */
    public static String fixLinksSrc(String body, List<Map<String, Object>> links, List<AttachFromMail> attachFromMails)
    {
        if (body == null || links == null || attachFromMails == null)
        {
            return body;
        }
        for (Map<String, Object> link : links)
        {
            for (AttachFromMail record : attachFromMails)
            {
                if (Objects.equals(link.get("contentId"), record.getContentId())
                    && Objects.equals(link.get("messageId"), record.getMessageId()))
                {
                    String src = SystemUtils.getJiraBaseUrl() + "/plugins/servlet/jeditor_attached_image_provider?uniqueID=" + record.getUniqueID();
                    body = Pattern.compile("cid:" + Pattern.quote(record.getContentId()) + "(?=[\"'\\s>])")
                            .matcher(body).replaceAll(Matcher.quoteReplacement(src));
                    break;
                }
            }
        }
        return body;
    }

    /**
     * Decodes a file name written as MIME encoded words ("=?UTF-8?B?...?="); other names are
     * returned as given.
     */
    public static String fixMimeEncodedFilename(String fileName)
    {
        if (fileName == null || !fileName.contains("=?"))
        {
            return fileName;
        }
        try
        {
            return MimeUtility.decodeText(fileName);
        }
        catch (UnsupportedEncodingException e)
        {
            return fileName;
        }
    }

    /** The part the body is read from; the HTML one wins among alternatives. */
    static Part getBodyPart(Part part) throws MessagingException, IOException
    {
        if (part.isMimeType("text/plain") || part.isMimeType("text/html"))
        {
            return isAttachment(part) ? null : part;
        }
        if (!part.isMimeType("multipart/*"))
        {
            return null;
        }
        boolean alternative = part.isMimeType("multipart/alternative");
        Multipart multipart = (Multipart) part.getContent();
        Part found = null;
        for (int i = 0; i < multipart.getCount(); i++)
        {
            Part candidate = getBodyPart(multipart.getBodyPart(i));
            if (candidate != null && (!alternative || candidate.isMimeType("text/html")))
            {
                return candidate;
            }
            if (found == null)
            {
                found = candidate;
            }
        }
        return found;
    }

    static boolean isAttachment(Part part) throws MessagingException
    {
        return Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null;
    }

    /** The Message-ID header, "" when the message has none. */
    static String getMessageId(Message message) throws MessagingException
    {
        String[] header = message.getHeader("Message-ID");
        return header == null || header.length == 0 ? "" : header[0].trim();
    }

    /** The Content-ID header without its angle brackets, or null. */
    static String getContentId(Part part) throws MessagingException
    {
        String[] header = part.getHeader("Content-ID");
        if (header == null || header.length == 0)
        {
            return null;
        }
        return StringUtils.removeEnd(StringUtils.removeStart(header[0].trim(), "<"), ">");
    }

    /** The base MIME type of the part ("image/png"), or null when it cannot be read. */
    static String getMimeType(Part part)
    {
        try
        {
            return new ContentType(part.getContentType()).getBaseType().toLowerCase();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static void collectPartsByContentId(Part part, Map<String, Part> parts) throws MessagingException, IOException
    {
        if (part.isMimeType("multipart/*"))
        {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++)
            {
                collectPartsByContentId(multipart.getBodyPart(i), parts);
            }
        }
        else if (getContentId(part) != null)
        {
            parts.putIfAbsent(getContentId(part), part);
        }
    }
}
