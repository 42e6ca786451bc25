/*
 * Helpers for servlets that send files, which set the response content type and a
 * Content-Disposition header, copy a stream into the response, and check names and MIME types.
 * Both setMimeAndContentDisposition overloads URL-encode the file name in UTF-8 and pass it to
 * setContentDisposition, which chooses between inline and attachment.
 */
package com.welsarix.jeditor.utils;

import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.welsarix.jeditor.utils.mime.MimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ServletUtils {

  public static String getProviderByUploader(String uploader) {
    String uploaderName = "jeditor_file_uploader";
    String providerName = "jeditor_file_provider";
    // Replaces every occurrence of the uploader name, so jeditor_file_uploader/x becomes
    // jeditor_file_provider/x; a null argument throws.
    return uploader.replace(uploaderName, providerName);
  }

  public static int pipeStream(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[0x10000];
    int total = 0;
    int count;
    // Reads until read returns -1 at end of stream and returns the number of bytes copied; neither
    // stream is closed here.
    while((count = in.read(buf)) >= 0)
    {
      out.write(buf, 0, count);
      total += count;
    }
    return total;
  }

  public static void setContentDisposition(String mime, String headerFilename, HttpServletResponse servletResponse) {
    // Only types starting with image are sent inline, and SVG is excluded, so image/png is shown
    // inline while image/svg+xml and application/pdf are sent as attachments.
    if (mime != null && mime.indexOf("image") == 0 && !StringUtils.containsIgnoreCase(mime, "svg")) {
      servletResponse.setHeader("Content-Disposition","inline; filename=\"" + headerFilename + "\"");
    }
    else {
      servletResponse.setHeader("Content-Disposition","attachment; filename=\"" + headerFilename + "\"");
    }
  }

  public static void setMimeAndContentDisposition(Attachment attachment, HttpServletResponse servletResponse) {
    String mime = attachment.getMimetype();
    servletResponse.setContentType(mime);
    // Falls back to the attachment id when the file name is null.
    String filename = Objects.toString(attachment.getFilename(), attachment.getId().toString());
    String headerFilename = URLEncoder.encode(filename, StandardCharsets.UTF_8);
    setContentDisposition(mime, headerFilename, servletResponse);
  }

  public static void setMimeAndContentDisposition(String filename, HttpServletResponse servletResponse) {
    String mime = MimeUtils.getMimeFileName(filename);
    servletResponse.setContentType(mime);
    String headerFilename = URLEncoder.encode(filename, StandardCharsets.UTF_8);
    setContentDisposition(mime, headerFilename, servletResponse);
  }

  public static String getBaseUrl(HttpServletRequest request) {
    return request.getContextPath();
  }

  public static boolean isNotSSRFSafe(String filename) {
    // True when the name starts with / or contains .., as in ../a.txt; an empty name throws
    // because charAt(0) has no character to read.
    return filename.charAt(0)=='/' || filename.contains("..");
  }

  public static String getBaseUrl(VelocityRequestContextFactory velocityRequestContextFactory) {
    return velocityRequestContextFactory.getJiraVelocityRequestContext().getBaseUrl();
  }

  public static boolean isTextFile(String mimeType) {
    // Plain substring test, so text/plain and text/html both match.
    return mimeType.contains("text");
  }
}
