/*
 * Exercises the upload servlet and the file, attachment and editor resource providers over HTTP as
 * different users. Before each scenario the security and service desk embed settings are posted
 * through the security REST forms, because each test depends on them. Uploads are read back by the
 * link the uploader answers with, and attachments are created directly on issues. The checks cover
 * who gets 200, 401, 403, 400 or 404 under each setting. They also cover how tokens open a single
 * file to anonymous callers.
 */
package com.welsarix.jeditor.upload;

import com.welsarix.jeditor.ao.AttachFromMailService;
import org.junit.jupiter.api.Test;
import standin.HostCase;
import standin.HostJira;
import standin.HostUser;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Uploads, the file and attachment providers and the editor's resource providers, called over HTTP in the running host. */
class UploadAndProvidersTest extends HostCase {
    /**
     * Servlet and REST paths are joined onto these prefixes.
     */
    private static final String SERVLET = "/plugins/servlet/", REST = "/rest/jeditor/1.0/";
    /**
     * Text stands in for image bytes; it is written as ISO-8859-1 so each character is one byte
     * and the served body can be compared as a string.
     */
    private static final String IMAGE = "fake png bytes 0123456789";

    /** The part of an absolute link below the host's base URL. */
    private static String below(String link) {
        // The uploaders answer with absolute links, so the base URL is stripped before the link is
        // requested again.
        assertTrue(link.startsWith(host.baseUrl()), link);
        return link.substring(host.baseUrl().length());
    }

    private static void security(boolean uploadsRequireAuth, boolean userFilesRequireAuth, boolean editorFilesRequireAuth) throws Exception {
        // Keeps the permission check off.
        security(uploadsRequireAuth, userFilesRequireAuth, editorFilesRequireAuth, false);
    }

    private static void security(boolean uploadsRequireAuth, boolean userFilesRequireAuth, boolean editorFilesRequireAuth,
                                 boolean uploadsRequirePermission) throws Exception {
        // The flags not under test are fixed and the three auth flags vary per call; all eight
        // flags are posted together.
        Map<String, String> fields = new HashMap<>(Map.of("xss-filter-enabled", "true", "xss-iframe-allowed", "false",
                "uploads-require-permission", String.valueOf(uploadsRequirePermission), "cors-allowed", "false", "insert-images-as-links", "false"));
        fields.put("uploads-require-auth", String.valueOf(uploadsRequireAuth));
        fields.put("user-files-require-auth", String.valueOf(userFilesRequireAuth));
        fields.put("editor-files-require-auth", String.valueOf(editorFilesRequireAuth));
        assertEquals(200, form("POST", REST + "security/unmapped", "admin", fields).statusCode());
    }

    private static void customersSeeEmbeds(boolean allowed) throws Exception {
        // Embeds shown to customers are controlled through the SD security form, sent with
        // images-as-links off.
        assertEquals(200, form("POST", REST + "security/sd", "admin",
                Map.of("sd-insert-images-as-links", "false", "sd-customers-can-see-embeds", String.valueOf(allowed))).statusCode());
    }

    /** Attaches a file to the issue as admin; answers {issue id, attachment id}. */
    private static long[] attach(String issueKey, String name, String content) throws Exception {
        Path file = Files.createTempFile("attach", ".png");
        Files.writeString(file, content, StandardCharsets.ISO_8859_1);
        // The attach result's getTo holds the new attachment id as a string.
        long id = Long.parseLong(HostJira.attach(issueKey, file.toFile(), name, "image/png", HostUser.byName("admin")).getTo());
        // The issue id comes from the stored attachment, since the providers take numeric ids.
        return new long[]{HostJira.attachment(id).getIssueId(), id};
    }

    @Test
    void uploadThenProvideWithToken() throws Exception {
        security(false, false, false);
        HttpResponse<String> uploaded = upload(SERVLET + "jeditor_file_uploader", "user", "a b.png", IMAGE);
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        // With all auth flags off the user's upload answers a link to the file provider; the space
        // in "a b.png" comes back form-encoded as "a+b.png".
        String link = below(uploaded.body());
        assertTrue(link.matches("/plugins/servlet/jeditor_file_provider\\?imgId=ckupload\\d+&fileName=a\\+b\\.png"), link);
        HttpResponse<String> read = call("GET", link, "user", null, null);
        assertEquals(200, read.statusCode());
        // Only the media type is compared, since a charset may follow the semicolon.
        assertEquals("image/png", read.headers().firstValue("Content-Type").orElse("").split(";")[0]);
        assertEquals(IMAGE, read.body());
        // Stored under <home>/data/jeditor/ck_upload_store/yyyy/MM/dd under its temporary name until an issue keeps it.
        String imgId = link.replaceAll(".*imgId=(\\w+).*", "$1"), day = imgId.substring(8, 16);
        assertTrue(Files.isRegularFile(host.home.resolve("data/jeditor/ck_upload_store/" + day.substring(0, 4) + "/"
                + day.substring(4, 6) + "/" + day.substring(6) + "/" + imgId.replace("ckupload", "temp"))), imgId);
        // Anonymous uploads pass while uploads need no login.
        assertEquals(200, upload(SERVLET + "jeditor_file_uploader", null, "anon.png", IMAGE).statusCode());

        security(true, true, false);
        // With uploads and user files requiring a login, anonymous upload and read both answer
        // 401.
        assertEquals(401, upload(SERVLET + "jeditor_file_uploader", null, "anon.png", IMAGE).statusCode());
        assertEquals(401, get(link, null).statusCode());
        // A token request with an empty filename is a 400.
        assertEquals(400, get(REST + "token?filename=", "user").statusCode());
        HttpResponse<String> token = get(REST + "token?filename=" + imgId, "user");
        assertEquals(200, token.statusCode());
        Matcher value = Pattern.compile("\\{\"token\":\"(\\w{10,})\"}").matcher(token.body());
        assertTrue(value.matches(), token.body());
        // A token of ten or more word characters lets an anonymous caller read the file.
        assertEquals(IMAGE, get(link + "&token=" + value.group(1), null).body());
        // A token with one extra character no longer matches and is refused.
        assertEquals(401, get(link + "&token=" + value.group(1) + "0", null).statusCode());
    }

    @Test
    void noUploadWhileAttachmentsAreOff() throws Exception {
        // Switching off Jira attachments blocks uploads; the finally block turns them back on so
        // later tests can attach.
        setApplicationProperty("jira.option.allowattachments", "false");
        try {
            assertEquals(403, upload(SERVLET + "jeditor_file_uploader", "user", "off.png", IMAGE).statusCode());
        } finally {
            setApplicationProperty("jira.option.allowattachments", "true");
        }
    }

    @Test
    void uploadNeedsAttachmentRightsWhenRequired() throws Exception {
        security(false, false, false, true);
        // With uploads requiring permission, user may upload to TEST, where it can attach files.
        assertEquals(200, upload(SERVLET + "jeditor_file_uploader?projectKey=TEST", "user", "ok.png", IMAGE).statusCode());
        // user may not attach in DEV, also when the upload says it comes from the service desk
        assertEquals(403, upload(SERVLET + "jeditor_file_uploader?projectKey=DEV&context=JSD", "user", "no.png", IMAGE).statusCode());
    }

    @Test
    void attachedImageProvider() throws Exception {
        security(false, false, false);
        customersSeeEmbeds(false);
        long[] ids = attach("TEST-1", "pic.png", IMAGE);
        String path = SERVLET + "jeditor_attached_image_provider?issueId=" + ids[0];
        HttpResponse<String> byName = get(path + "&attachName=pic.png", "user");
        assertEquals(200, byName.statusCode());
        assertEquals(IMAGE, byName.body());
        assertTrue(byName.headers().firstValue("Content-Disposition").orElse("").startsWith("inline"));
        // The attachment can be found by name or by id.
        assertEquals(IMAGE, get(path + "&attachId=" + ids[1], "user").body());
        HttpResponse<String> missing = get(path + "&attachName=none.png", "user");
        assertEquals(200, missing.statusCode());
        // An unknown name still answers 200, with PNG content other than the file's.
        assertTrue(missing.body().contains("PNG") && !missing.body().equals(IMAGE));
        // Portal customers (no Jira licence) see no embeds unless the service-desk setting allows it.
        assertEquals(401, get(path + "&attachName=pic.png", "customer").statusCode());

        // An issue the caller may not browse (user is no DEV member) keeps its attachments, also by a mail image's uniqueID.
        long[] dev = attach("DEV-1", "dev.png", IMAGE);
        String devPath = SERVLET + "jeditor_attached_image_provider?issueId=" + dev[0] + "&attachName=dev.png";
        // user cannot browse DEV and gets 401, while admin gets the file.
        assertEquals(401, get(devPath, "user").statusCode());
        assertEquals(IMAGE, get(devPath, "admin").body());
        // Registers devMailImage as the uniqueID of the DEV attachment, as for an image restored
        // from mail.
        host.spring.getBean(AttachFromMailService.class).restoreAttachment("devMailImage", "cid", "msg", "DEV-1", String.valueOf(dev[1]), "dev.png", "image/png", null);
        assertEquals(401, get(SERVLET + "jeditor_attached_image_provider?uniqueID=devMailImage", "user").statusCode());
        // A token opens the attachment it names to anyone (mail clients), but no file that a uniqueID picks.
        security(false, true, false);
        customersSeeEmbeds(true);
        // The token is asked for with the attachment id as filename.
        String token = first("\\{\"token\":\"(\\w+)\"}", get(REST + "token?filename=" + ids[1], "user").body());
        String byToken = path + "&attachId=" + ids[1] + "&token=" + token;
        assertEquals(IMAGE, get(byToken, null).body());
        // Adding a uniqueID to a valid token's request makes it fail with 401.
        assertEquals(401, get(byToken + "&uniqueID=devMailImage", null).statusCode());
    }

    @Test
    void serviceDeskUploadAndResources() throws Exception {
        security(false, false, false);
        customersSeeEmbeds(true);
        // Customers upload through the SD REST resource, and the answer links back to the same
        // resource.
        HttpResponse<String> uploaded = upload(REST + "sduploadresource", "customer", "shot.png", IMAGE);
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        String link = below(uploaded.body());
        assertTrue(link.matches("/rest/jeditor/1.0/sduploadresource\\?imgId=ckupload\\d+&fileName=shot\\.png"), link);
        assertEquals(IMAGE, get(link, "customer").body());
        // A read without imgId is a 400.
        assertEquals(400, get(REST + "sduploadresource?fileName=x.png", "customer").statusCode());

        // Attachments go to those who may browse the issue: an agent in TEST, not a customer of WIKI only.
        long[] ids = attach("TEST-2", "sd.png", IMAGE);
        // dev may browse TEST and gets the file both from the REST resource and from the SD image
        // servlet by filename.
        HttpResponse<String> attachment = get(REST + "sdattachmentresource?issue=" + ids[0] + "&attachment=" + ids[1], "dev");
        assertEquals(200, attachment.statusCode());
        assertEquals(IMAGE, attachment.body());
        assertEquals(IMAGE, get(SERVLET + "jeditor_sd_attached_image_provider?issue=" + ids[0] + "&filename=sd.png", "dev").body());
        assertEquals(401, get(REST + "sdattachmentresource?issue=" + ids[0] + "&attachment=" + ids[1], "customer").statusCode());
        assertEquals(401, get(SERVLET + "jeditor_sd_attached_image_provider?issue=" + ids[0] + "&filename=sd.png", "customer").statusCode());
        // A request without an issue is a 400.
        assertEquals(400, get(REST + "sdattachmentresource?attachment=" + ids[1], "customer").statusCode());
        // An unknown filename on the issue answers 404.
        assertEquals(404, get(REST + "sdattachmentresource?issue=" + ids[0] + "&filename=none.png", "customer").statusCode());
        // A customer gets the attachments of its own project's requests.
        long[] own = attach("WIKI-1", "own.png", IMAGE);
        assertEquals(IMAGE, get(REST + "sdattachmentresource?issue=" + own[0] + "&attachment=" + own[1], "customer").body());
        assertEquals(IMAGE, get(SERVLET + "jeditor_sd_attached_image_provider?issue=" + own[0] + "&filename=own.png", "customer").body());

        // The SD resource serves contents.css to anonymous callers with the print marker left in.
        HttpResponse<String> css = get(REST + "sdckresource?file=contents.css", null);
        assertEquals(200, css.statusCode());
        assertTrue(css.body().contains("/*Print_settings_here*/"));
        // Only listed files are served, so config.js and a path with ../ are both 400.
        assertEquals(400, get(REST + "sdckresource?file=config.js", null).statusCode());
        assertEquals(400, get(REST + "sdckresource?file=../config.js", null).statusCode());
    }

    @Test
    void editorResourceProviders() throws Exception {
        // Only editor files require a login here, so the providers' answers depend on that flag.
        security(false, false, true);
        assertEquals(200, form("PUT", REST + "toolbar", "admin", Map.of("name", "Mini", "config", "[\"Bold\",\"Italic\"]")).statusCode());
        command("JeditorCustomCSSAction", "saveConfiguration", Map.of("JEDITOR_CUSTOM_CSS", ".je-x { color: red }"));

        HttpResponse<String> config = get(SERVLET + "jeditor_ck_provider.jsp?file=config.js", "user");
        assertEquals(200, config.statusCode());
        // config.js opens by declaring the configuration object and wraps its assignments in try.
        assertTrue(config.body().contains("\nvar JEDITOR_CONFIGURATION_JIRA={};try{"), config.body());
        assertTrue(config.body().contains("JEDITOR_CONFIGURATION_JIRA['JEDITOR_MINI_TOOLBAR_CONFIG']=[\"Bold\",\"Italic\"];"), config.body());
        // The project categories are included and no //Print_ marker is left in.
        assertTrue(config.body().contains("window.JEDITOR_PROJECT_CATEGORIES=") && !config.body().contains("//Print_"), config.body());
        // The cache header allows private caching for 1209600 seconds, 14 days of 86400 seconds.
        assertEquals("private, max-age=1209600", config.headers().firstValue("Cache-Control").orElse(""));
        HttpResponse<String> css = get(SERVLET + "jeditor_ck_provider.jsp?file=contents.css", "user");
        // contents.css gets the custom CSS, and its print marker is replaced.
        assertTrue(css.body().contains(".je-x { color: red }") && !css.body().contains("Print_settings_here"), css.body());
        // With editor files requiring a login, an anonymous caller gets 401.
        assertEquals(401, get(SERVLET + "jeditor_ck_provider.jsp?file=contents.css", null).statusCode());
        assertEquals(400, get(SERVLET + "jeditor_ck_provider.jsp?file=../config.js", "user").statusCode());

        HttpResponse<String> sdCss = get(SERVLET + "jeditor_sd_ck_provider.jsp?file=contents.css", "customer");
        assertEquals(200, sdCss.statusCode());
        // The SD provider leaves the print marker in contents.css.
        assertTrue(sdCss.body().contains("/*Print_settings_here*/"));
        // The SD provider refuses config.js with 400 and also answers 401 to anonymous callers
        // while editor files require a login.
        assertEquals(400, get(SERVLET + "jeditor_sd_ck_provider.jsp?file=config.js", "customer").statusCode());
        assertEquals(401, get(SERVLET + "jeditor_sd_ck_provider.jsp?file=contents.css", null).statusCode());
    }
}
