/*
 * Reads and writes security flags through Active Objects, but accepts only the project id
 * "ALL_UNMAPPED". getByProjectId is the central lookup, and it creates the default row the first
 * time that id is not found. edit goes through that lookup, so on an empty table it creates the
 * default row and then overwrites its flags. create does its own query so that an existing row
 * makes it fail rather than duplicate. Invalid input or a failed lookup gives null rather than an
 * exception.
 */
package com.welsarix.jeditor.ao.configuration.security;

import com.atlassian.activeobjects.external.ActiveObjects;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuritySettingsServiceImpl implements SecuritySettingsService
{
    /**
     * This injected handle is the only state; every query, insert and save goes through it.
     */
    private final ActiveObjects ao;
    private static final Logger log = LoggerFactory.getLogger(SecuritySettingsServiceImpl.class);

    public SecuritySettingsServiceImpl(ActiveObjects ao)
    {
        this.ao = ao;
    }

    /**
     * Returns null for a null or empty id, for any id other than "ALL_UNMAPPED", or when that row
     * already exists. For example, the first call on an empty table inserts the row, and a second
     * call logs an error and returns null.
     */
    @Override
    public SecuritySettings create(String projectId, boolean corsAllowed, boolean uploadsRequireAuth, boolean uploadsRequirePermission, boolean editorFilesRequireAuth, boolean userFilesRequireAuth, boolean xssFilterEnabled, boolean xssAllowIframe, boolean insertImagesAsLinks)
    {
        if (projectId == null || projectId.isEmpty())
            return null;
        // only the global "ALL_UNMAPPED" record is supported
        if (!projectId.equals("ALL_UNMAPPED"))
            return null;
        // Looked up here and not through getByProjectId, which would create the default row when
        // none exists and so make this create return null.
        SecuritySettings[] existing = ao.find(SecuritySettings.class, Query.select().where("PROJECT_ID = ?", projectId));
        if (existing.length > 0)
        {
            log.error("JEDITOR: security settings record already exists for project id = " + projectId);
            return null;
        }
        // The row is inserted here, and the flags below stay in memory until save runs.
        SecuritySettings databaseSecurityScheme = ao.create(SecuritySettings.class);
        databaseSecurityScheme.setProjectId(projectId);
        databaseSecurityScheme.setCorsAllowed(corsAllowed);
        databaseSecurityScheme.setUploadsRequireAuth(uploadsRequireAuth);
        databaseSecurityScheme.setUploadsRequirePermission(uploadsRequirePermission);
        databaseSecurityScheme.setEditorFilesRequireAuth(editorFilesRequireAuth);
        databaseSecurityScheme.setUserFilesRequireAuth(userFilesRequireAuth);
        databaseSecurityScheme.setXssFilterEnabled(xssFilterEnabled);
        databaseSecurityScheme.setXssAllowIframe(xssAllowIframe);
        databaseSecurityScheme.setInsertImagesAsLinks(insertImagesAsLinks);
        databaseSecurityScheme.save();
        return databaseSecurityScheme;
    }

    /**
     * Does not check for an existing row, so it should only run when no "ALL_UNMAPPED" row exists;
     * getByProjectId calls it only after its query comes back empty. Defaults: CORS off, XSS
     * filter on, iframes and image links off, uploads needing authentication but no permission.
     */
    @Override
    public SecuritySettings createDefault()
    {
        SecuritySettings databaseSecurityScheme = ao.create(SecuritySettings.class);
        databaseSecurityScheme.setProjectId("ALL_UNMAPPED");
        databaseSecurityScheme.setCorsAllowed(false);
        databaseSecurityScheme.setUploadsRequireAuth(true);
        databaseSecurityScheme.setUploadsRequirePermission(false);
        databaseSecurityScheme.setEditorFilesRequireAuth(true);
        databaseSecurityScheme.setUserFilesRequireAuth(true);
        databaseSecurityScheme.setXssFilterEnabled(true);
        databaseSecurityScheme.setXssAllowIframe(false);
        databaseSecurityScheme.setInsertImagesAsLinks(false);
        databaseSecurityScheme.save();
        return databaseSecurityScheme;
    }

    /**
     * For "ALL_UNMAPPED" this returns null only if the lookup fails with an exception. On an empty
     * table the lookup creates the default row and all eight flags are then overwritten and saved.
     */
    @Override
    public SecuritySettings edit(String projectId, boolean corsAllowed, boolean uploadsRequireAuth, boolean uploadsRequirePermission, boolean editorFilesRequireAuth, boolean userFilesRequireAuth, boolean xssFilterEnabled, boolean xssAllowIframe, boolean insertImagesAsLinks)
    {
        if (projectId == null || projectId.isEmpty())
            return null;
        if (!projectId.equals("ALL_UNMAPPED"))
            return null;
        SecuritySettings databaseSecurityScheme = getByProjectId(projectId);
        if (databaseSecurityScheme != null)
        {
            // This rewrites the same id the row was found by, so the value does not change.
            databaseSecurityScheme.setProjectId(projectId);
            databaseSecurityScheme.setCorsAllowed(corsAllowed);
            databaseSecurityScheme.setUploadsRequireAuth(uploadsRequireAuth);
            databaseSecurityScheme.setUploadsRequirePermission(uploadsRequirePermission);
            databaseSecurityScheme.setEditorFilesRequireAuth(editorFilesRequireAuth);
            databaseSecurityScheme.setUserFilesRequireAuth(userFilesRequireAuth);
            databaseSecurityScheme.setXssFilterEnabled(xssFilterEnabled);
            databaseSecurityScheme.setXssAllowIframe(xssAllowIframe);
            databaseSecurityScheme.setInsertImagesAsLinks(insertImagesAsLinks);
            databaseSecurityScheme.save();
        }
        return databaseSecurityScheme;
    }

    @Override
    public SecuritySettings getById(String id)
    {
        // For example, "12" loads primary key 12, while "abc" makes parseInt throw, and that is
        // logged and returned as null.
        if (id == null || id.isEmpty())
        {
            log.error("JEDITOR: failed to retrieve a project-level template by id. Cause: parameter id is NULL or empty");
            return null;
        }
        try
        {
            return ao.get(SecuritySettings.class, Integer.parseInt(id));
        }
        catch(Exception exc)
        {
            log.error("JEDITOR: failed to retrieve a project-level template by id; id = " + id, exc);
            return null;
        }
    }

    @Override
    public SecuritySettings getByProjectId(String projectId)
    {
        try
        {
            // The project id is bound as a query parameter. A null id that matches no row reaches
            // projectId.equals below, and the resulting NullPointerException is caught and turned
            // into null.
            SecuritySettings[] databaseSecuritySchemes = this.ao.find(SecuritySettings.class, Query.select().where("PROJECT_ID = ?", projectId));
            if (databaseSecuritySchemes == null || databaseSecuritySchemes.length <= 0)
            {
                log.warn("JEDITOR: failed to retrieve a security settings scheme by project id; id = " + projectId);
                // the global record is created on first access
                if (projectId.equals("ALL_UNMAPPED"))
                {
                    return createDefault();
                }
                return null;
            }
            // When several rows share the id, the first element returned by find is used.
            return databaseSecuritySchemes[0];
        }
        catch (Exception exc)
        {
            // This also catches failures inside createDefault, so any error on this path leaves
            // the caller with null.
            log.error("JEDITOR: failed to retrieve a security settings scheme by project id; id = " + projectId, exc);
            return null;
        }
    }
}
