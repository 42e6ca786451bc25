/*
 * Serves images embedded in editor content, either from the editor's own upload storage or as Jira
 * issue attachments. doGet first applies the anonymous-access and application-access settings. It
 * then identifies the image through a uniqueID record, which may point at a stored upload or at an
 * issue attachment, or else directly through query parameters. Attachment requests must pass a
 * browse-permission or token check, and a stub PNG is served when nothing matches. Image responses
 * carry sandboxing headers and, when the CORS setting is on, a wildcard origin.
 */
package com.welsarix.jeditor.upload.servlet;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Strings;
import com.welsarix.jeditor.ao.AttachFromMail;
import com.welsarix.jeditor.ao.AttachFromMailService;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.upload.provider.AnyFileProvider;
import com.welsarix.jeditor.upload.provider.ImageFileProvider;
import com.welsarix.jeditor.upload.storage.UploadFileStore;
import com.welsarix.jeditor.utils.AttachUtils;
import com.welsarix.jeditor.utils.EncodingUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
public class AttachedImageProvider extends HttpServlet {
	private static final Logger log = LoggerFactory.getLogger(AttachedImageProvider.class);

	private final IssueManager issueManager;
	private final AttachFromMailService attachFromMailService;
	private final JiraAuthenticationContext authenticationContext;
	private final SecuritySettingsCache securitySettingsCache;
	private final ApplicationAuthorizationService applicationAuthorizationService;
	private final ImageTokenManager imageTokenManager;
	private final PermissionManager permissionManager;

	@Inject
	public AttachedImageProvider(
			IssueManager issueManager,
			AttachFromMailService attachFromMailService,
			JiraAuthenticationContext authenticationContext,
			SecuritySettingsCache securitySettingsCache,
			ApplicationAuthorizationService applicationAuthorizationService,
			ImageTokenManager imageTokenManager,
			PermissionManager permissionManager) {
		this.issueManager = issueManager;
		this.attachFromMailService = attachFromMailService;
		this.authenticationContext = authenticationContext;
		this.securitySettingsCache = securitySettingsCache;
		this.applicationAuthorizationService = applicationAuthorizationService;
		this.imageTokenManager = imageTokenManager;
		this.permissionManager = permissionManager;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// Anonymous callers are stopped here only when USER_FILES_REQUIRE_AUTH parses as true; any
		// other value, including a missing one, lets them continue, as does a valid token.
		if (!authenticationContext.isLoggedInUser()) {
			String isUserFilesRequireAuth = securitySettingsCache.getCachedConfigByType("USER_FILES_REQUIRE_AUTH");

			if (Boolean.parseBoolean(isUserFilesRequireAuth)) {
				if (!requestHasValidToken(req)) {
					resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					return;
				}
			}
		}

		String isCustomersCanSeeEmbeds = securitySettingsCache.getCachedConfigByType("SD_CUSTOMERS_CAN_SEE_EMBEDS");
		// Unless SD_CUSTOMERS_CAN_SEE_EMBEDS is true, the caller must be allowed to use the core
		// Jira application; for an anonymous caller the user passed here is null.
		if (!Boolean.parseBoolean(isCustomersCanSeeEmbeds)) {
			ApplicationUser user = authenticationContext.getLoggedInUser();
			boolean canUseJira = applicationAuthorizationService.canUseApplication(user, ApplicationKeys.CORE);
			if (!canUseJira) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
		}

		Issue issue;

		// The issueId parameter is only a first guess. A non-numeric value, or an id for which
		// getIssueObject returns null so that getKey throws, is caught and leaves issue null, and
		// a uniqueID record below can replace it.
		String queryIssueIdParam = req.getParameter("issueId");
		if (queryIssueIdParam == null) {
			log.debug("JEditor Attached Image Provider: no issueId parameter in request query");
			issue = null;
		} else {
			try {
				issue = issueManager.getIssueObject(Long.valueOf(queryIssueIdParam));
				log.debug("JEditor Attached Image Provider: issue resolved; issue key is " + issue.getKey());
			} catch (Exception ex) {
				log.debug("JEditor Attached Image Provider: unexpected exception", ex);
				issue = null;
			}
		}

		String attachId = null;
		String attachName = null;
		String mime = null;
		String uniqueId = req.getParameter("uniqueID");

		// With a uniqueID, the stored record supplies the name, MIME type, attachment id and issue
		// key, and the request's attachName, attachId and mime parameters are not read.
		if (!Strings.isNullOrEmpty(uniqueId)) {
			log.debug("JEditor Attached Image Provider: using uniqueID {} parameter to retrieve the requested image", uniqueId);
			// Requested file name comes from JEditor file index.

			AttachFromMail attachFromMail = attachFromMailService.getByUniqueID(uniqueId);
			String storedName = attachFromMail.getStoredName();

			log.debug("JEditor Attached Image Provider: attachment stored name is {}", storedName);

			// Records whose stored name begins with "ckupload" are files in the editor's upload
			// storage; they are streamed from UploadFileStore, and the method returns before the
			// issue and attachment steps below.
			if (!Strings.isNullOrEmpty(storedName) && storedName.startsWith("ckupload")) {
				// serve the file from the local file storage
				log.debug("JEditor Attached Image Provider: serving attachment from JEditor file storage");
				String fileName = attachFromMail.getFileName();
				mime = attachFromMail.getMime();
				resp.setContentType(mime);

				setCorsHeaderIfAllowed(resp);
				setCspSandboxHeader(resp);

				// The file name is URL-encoded as UTF-8, so "my pic.png" appears in the header as
				// "my+pic.png".
				resp.setHeader("Content-Disposition", "inline; filename=\"" + URLEncoder.encode(fileName, StandardCharsets.UTF_8) + "\"");
				// 31536000 seconds is 365 days, so the browser may keep a private copy for a year.
				resp.setHeader("Cache-control", "private, max-age=31536000");

				try {
					ImageFileProvider imageFileProvider = new ImageFileProvider(new UploadFileStore());
					imageFileProvider.storeFileToResponse(storedName, resp);
				} catch (Exception ex) {
					// storeFileToResponse catches its own exceptions, so this catch sees only what
					// is thrown while building the provider and its store.
					resp.getWriter().print("ERROR: " + ex.getMessage());
				}

				return;
			}

			attachId = attachFromMail.getAttachID();
			attachName = attachFromMail.getFileName();
			// The record's issue key replaces any issue found from the issueId parameter; if the
			// key resolves to nothing, issue becomes null and the request ends at the null check
			// below.
			issue = issueManager.getIssueObject(attachFromMail.getIssueKey());
			mime = attachFromMail.getMime();

			log.debug("JEditor Attached Image Provider: Jira attachment ID is {}", attachId);
			log.debug("JEditor Attached Image Provider: attachment name is {}", attachName);
			log.debug("JEditor Attached Image Provider: Jira issue key is {}", issue != null ? issue.getKey() : null);
			log.debug("JEditor Attached Image Provider: attachment mime type is {}", mime);

		} else {
			// Fallback data source - everything comes from request.
			log.debug("JEditor Attached Image Provider: no unique ID provided; extracting data from query params");
			// The caller's values are taken as given; mime may be null, in which case the
			// attachment's stored MIME type is used later.
			attachId = req.getParameter("attachId");
			attachName = req.getParameter("attachName");

			// Mime type is a hint from the client
			mime = req.getParameter("mime");

			log.debug("JEditor Attached Image Provider: Jira attachment ID is {}", attachId);
			log.debug("JEditor Attached Image Provider: attachment name is {}", attachName);
			log.debug("JEditor Attached Image Provider: attachment mime type is {}", mime);
		}

		// With no issue the method returns without writing a body or setting an error status, so
		// the client receives an empty response.
		if (issue == null) {
			log.debug("JEditor Attached Image Provider: issue object is null; this is a showstopper - the servlet is unable to locate the requested image");
			return;
		}

		// Only a caller who may browse the issue, or whose token names the requested attachment, gets it
		if (!permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, authenticationContext.getLoggedInUser()) && !requestHasValidToken(req)) {
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		// Begin to figure out the requested attachment properties
		Attachment attachment = null;

		// Attachment name takes the precedence over attachment ID
		if (!StringUtils.isEmpty(attachName)) {
			// A non-empty attachName is used even when attachId is also present; the id is
			// consulted only when the name is empty.
			attachment = AttachUtils.getIssueAttachByName(issue, attachName);
			if (attachment != null) {
				log.debug("JEditor Attached Image Provider: resolved issue attachment by attachment name; attachment ID is {}.", attachment.getId());
			} else {
				log.debug("JEditor Attached Image Provider: unable to resolve issue attachment by issue key {} and filename {}.",
					issue.getKey(),
					attachName
				);
			}
		} else if (StringUtils.isNumeric(attachId)) {
			// Trying to get attachment by id as numeric
			attachment = AttachUtils.getIssueAttachById(issue, Long.valueOf(attachId));
			if (attachment != null) {
				log.debug("JEditor Attached Image Provider: resolved issue attachment by attachment ID; attachment name is {}.", attachment.getFilename());
			} else {
				log.debug("JEditor Attached Image Provider: unable to resolve issue attachment by issue key {} and attachment ID {}.",
					issue.getKey(), attachId);
			}
		}

		// The attachment couldn't be resolved; serve the stub image instead
		if (attachment == null) {
			log.debug("JEditor Attached Image Provider: unable to find the issue attachment that matches the request parameters.");
			// An unresolved name, and an attachId that is missing, non-numeric or unknown, all end
			// here, so the client gets a placeholder image rather than an error status.
			storeDefImage(AttachUtils.defaultAttachImage(), resp);
			return;
		}

		// Best effort - set mime type to the value stored in database if it wasn't provided by the caller.
		if (mime == null) {
			mime = attachment.getMimetype();
		}

		resp.setContentType(mime);

		// The header name is the requested attachName, or the attachment id when attachName is
		// null, so id 10200 gives filename "10200"; an empty attachName stays empty because only
		// null triggers the fallback.
		String headerFilename = URLEncoder.encode(Objects.toString(attachName, attachment.getId().toString()), StandardCharsets.UTF_8);
		// Only MIME types starting with "image" and not containing svg are shown inline:
		// "image/png" is inline, while "image/svg+xml", "application/pdf" or a null type are sent
		// as downloads.
		if (mime != null && mime.indexOf("image") == 0 && !StringUtils.containsIgnoreCase(mime, "svg")) {
			resp.setHeader("Content-Disposition", "inline; filename=\"" + headerFilename + "\"");
		} else {
			resp.setHeader("Content-Disposition", "attachment; filename=\"" + headerFilename + "\"");
		}

		setCorsHeaderIfAllowed(resp);
		setCspSandboxHeader(resp);

		AnyFileProvider provider = new AnyFileProvider();
		// Use attachment returned previously.
		log.debug("JEditor Attached Image Provider: serving the requested image");
		// The provider sets Cache-Control and Content-Length and turns an exception while writing
		// into a 500.
		provider.storeAttachmentToResponse(attachment, resp);
	}

	/**
	 * Decodes the base64 stub and writes it as a PNG with an exact Content-Length, applying the
	 * same CORS and sandbox headers as a real image.
	 */
	private void storeDefImage(String imgBase64, HttpServletResponse resp) throws IOException {
		log.debug("JEditor Attached Image Provider: serving the stub image instead of the requested one");
		setCorsHeaderIfAllowed(resp);
		setCspSandboxHeader(resp);
		resp.setContentType("image/png");
		byte[] imgB = Base64.decode(imgBase64);
		resp.setContentLength(imgB.length);
		OutputStream out = resp.getOutputStream();
		out.write(imgB, 0, imgB.length);
		out.close();
	}

	/**
	 * The wildcard origin is added only when CORS_ALLOWED parses as true.
	 */
	private void setCorsHeaderIfAllowed(HttpServletResponse resp) {
		String isCorsAllowed = securitySettingsCache.getCachedConfigByType("CORS_ALLOWED");
		if (Boolean.parseBoolean(isCorsAllowed)) {
			resp.setHeader("Access-Control-Allow-Origin", "*");
		}
	}

	/**
	 * The CSP sandbox and nosniff headers make the browser keep to the declared content type and
	 * run any embedded content in a sandbox without the site's origin.
	 */
	private void setCspSandboxHeader(HttpServletResponse resp) {
		resp.setHeader("Content-Security-Policy", "default-src 'self'; sandbox");
		resp.setHeader("X-Content-Security-Policy", "sandbox");
		resp.setHeader("X-Content-Type-Options", "nosniff");
	}

	/**
	 * Returns false whenever a uniqueID is present. When attachName and issueId are both set, the
	 * token is matched against a hash of the URL-encoded name and the issueId. Otherwise it is
	 * matched against the attachId.
	 */
	private boolean requestHasValidToken(HttpServletRequest req) {
		// A token names an attachment by name and issue or by id, never the file a uniqueID selects
		if (!Strings.isNullOrEmpty(req.getParameter("uniqueID"))) {
			return false;
		}
		String token = req.getParameter("token");
		String attachName = req.getParameter("attachName");
		String issueId = req.getParameter("issueId");
		// The literal string "null" is treated like a missing value for both attachName and
		// issueId.
		if (attachName != null && !attachName.equals("null") && !attachName.isEmpty() && issueId != null && !issueId.equals("null") && !issueId.isEmpty()) {
			// Trying to use hashes for matching while url encoded
			String encodedAttachName = EncodingUtils.encodeUrlFragment(attachName);
			String attachHash = imageTokenManager.generateHashFromFilenameAndIssueId(encodedAttachName, issueId);
			if (imageTokenManager.isTokenValid(token, attachHash)) {
				return true;
			}

			// Trying to recode latin file name to utf8
			String recodedLatinToUtf8Name = EncodingUtils.recodeLatinToUtf8(attachName);
			String encodedRecodedName = EncodingUtils.encodeUrlFragment(recodedLatinToUtf8Name);
			String recodedAttachHash = imageTokenManager.generateHashFromFilenameAndIssueId(encodedRecodedName, issueId);

			return imageTokenManager.isTokenValid(token, recodedAttachHash);
		} else {
			String attachId = req.getParameter("attachId");
			if (attachId != null && !attachId.equals("null") && !attachId.isEmpty()) {
				// Without a name and issue, the token is compared with the attachId value itself,
				// not with a hash.
				return imageTokenManager.isTokenValid(token, attachId);
			} else {
				return false;
			}
		}
	}
}
