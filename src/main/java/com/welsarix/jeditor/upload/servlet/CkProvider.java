/*
 * Serves editor files bundled with the plugin, named by the file query parameter. doGet rejects a
 * missing name with 400 and applies EDITOR_FILES_REQUIRE_AUTH to anonymous callers, except for
 * smiley PNGs. It then rejects names flagged by ServletUtils.isNotSSRFSafe and picks a
 * preprocessor by name or MIME type before CkFilesProvider streams the resource. A new
 * CkFilesProvider is made for each request, so the chosen preprocessor is never shared with
 * another request.
 */
package com.welsarix.jeditor.upload.servlet;

import com.atlassian.annotations.security.UnrestrictedAccess;
import com.atlassian.sal.api.user.UserManager;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.project_service.ProjectCategoryProvider;
import com.welsarix.jeditor.upload.preprocessor.ConfigProcessor;
import com.welsarix.jeditor.upload.preprocessor.ContentsCssProcessor;
import com.welsarix.jeditor.upload.preprocessor.PathProcessor;
import com.welsarix.jeditor.upload.provider.CkFilesProvider;
import com.welsarix.jeditor.utils.ServletUtils;
import com.welsarix.jeditor.utils.mime.MimeUtils;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Does the provisioning of CKEditor core files into the html page.
 *
 *
 */
@UnrestrictedAccess
public class CkProvider extends HttpServlet {
	private final ProjectCategoryProvider projectCategoryProvider;
	private final UserManager userManager;
	private final SecuritySettingsCache securitySettingsCache;
	private final CommonCache commonCache;

	@Inject
	public CkProvider(ProjectCategoryProvider projectCategoryProvider,
					  UserManager userManager,
					  SecuritySettingsCache securitySettingsCache,
					  CommonCache commonCache) {
		this.projectCategoryProvider = projectCategoryProvider;
		this.userManager = userManager;
		this.securitySettingsCache = securitySettingsCache;
		this.commonCache = commonCache;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String fileName = req.getParameter("file");
		if(fileName == null || fileName.isEmpty()) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		} else {
			// Smiley images stay available to anonymous callers even when editor files require
			// login: "plugins/smiley/images/wink.png" qualifies, "plugins/smiley/images/wink.gif"
			// does not.
			boolean isSmiley = fileName.startsWith("plugins/smiley/images/") && fileName.endsWith(".png");

			String username = userManager.getRemoteUsername(req);
			if (username == null && !isSmiley) {
				String isEditorFilesRequireAuth = securitySettingsCache.getCachedConfigByType("EDITOR_FILES_REQUIRE_AUTH");

				if (Boolean.parseBoolean(isEditorFilesRequireAuth)) {
					resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					return;
				}
			}

			// The auth check runs first, so an anonymous caller blocked by the setting gets 401
			// before the name is inspected.
			if (ServletUtils.isNotSSRFSafe(fileName)) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			String mime = MimeUtils.getMimeFileName(fileName);
			CkFilesProvider fp = new CkFilesProvider();
			// Set request preprocessor on-the-fly.
			if(fileName.equalsIgnoreCase("config.js")) {
				fp.setPreProvider(new ConfigProcessor(
						Origin.getInstance().getPropertyService(),
						projectCategoryProvider,
						commonCache
				));
			} else if (fileName.equalsIgnoreCase("contents.css")) {
				fp.setPreProvider(new ContentsCssProcessor(
						Origin.getInstance().getPropertyService()
				));
			} else if(ServletUtils.isTextFile(mime)) {
				// Other text files are preprocessed with this request's base URL.
				fp.setPreProvider(new PathProcessor(ServletUtils.getBaseUrl(req)));
			}

			// The content type must be set before streaming, because headers can no longer change
			// once the body has been committed.
			resp.setContentType(mime);

			// Like the image servlet, this adds a wildcard origin only when CORS_ALLOWED parses as
			// true.
			String isCorsAllowed = securitySettingsCache.getCachedConfigByType("CORS_ALLOWED");
			if (Boolean.parseBoolean(isCorsAllowed)) {
				resp.setHeader("Access-Control-Allow-Origin", "*");
			}

			fp.storeFileToResponse(fileName, resp);
		}
	}
}
