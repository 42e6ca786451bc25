/*
 * Transactional service for the security settings row, with create and edit calls, a default
 * factory, and lookups by primary key or by project id.
 */
package com.welsarix.jeditor.ao.configuration.security;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface SecuritySettingsService
{
    /**
     * After the project id, create and edit take the eight flags in the same order as the columns
     * of SecuritySettings; swapping two arguments silently stores the values in the wrong columns.
     */
    SecuritySettings create(String projectId, boolean securitySchemeCorsAllowed, boolean securitySchemeUploadsRequireAuth, boolean securitySchemeUploadsRequirePermission, boolean securitySchemeEditorFilesRequireAuth, boolean securitySchemeUserFilesRequireAuth, boolean securitySchemeXssFilterEnabled, boolean securitySchemeXssAllowIframe, boolean securitySchemeInsertImagesAsLinks);

    SecuritySettings createDefault();

    SecuritySettings edit(String projectId, boolean securitySchemeCorsAllowed, boolean securitySchemeUploadsRequireAuth, boolean securitySchemeUploadsRequirePermission, boolean securitySchemeEditorFilesRequireAuth, boolean securitySchemeUserFilesRequireAuth, boolean securitySchemeXssFilterEnabled, boolean securitySchemeXssAllowIframe, boolean securitySchemeInsertImagesAsLinks);

    /**
     * The id is the entity's integer primary key passed as a decimal string.
     */
    SecuritySettings getById(String id);

    SecuritySettings getByProjectId(String projectId);
}
