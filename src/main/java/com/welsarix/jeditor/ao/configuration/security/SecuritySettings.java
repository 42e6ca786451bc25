/*
 * Active Objects entity with one row of security flags per project id string. It has eight boolean
 * columns plus ProjectId, and ProjectId is indexed for lookup by value. The PROP_ constants give
 * the column names used by each accessor/mutator pair. Because of @Preload, all of these columns
 * are fetched when a row is loaded.
 */
package com.welsarix.jeditor.ao.configuration.security;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.Table;

/**
 * JEditor - Rich Text Editor for Atlassian Jira
 * AO mapping for security settings
 */
@Table("SecuritySettings")
@Preload
@Indexes({@Index(name="jeditor_idx_security_project", methodNames={"getProjectId"})})
public interface SecuritySettings extends Entity
{
    // Each constant is the field name passed to @Accessor and @Mutator, so changing a value
    // renames the column. The service queries ProjectId as PROJECT_ID in its where clauses, and
    // those strings must change along with it.
    String PROP_PROJECT_ID = "ProjectId";
    String PROP_CORS_ALLOWED = "CorsAllowed";
    String PROP_UPLOADS_REQUIRE_AUTH = "UploadsRequireAuth";
    String PROP_UPLOADS_REQUIRE_PERMISSION = "UploadsRequirePermission";
    String PROP_EDITOR_FILE_REQUIRE_AUTH = "EditorFilesRequireAuth";
    String PROP_USER_FILE_REQUIRE_AUTH = "UserFilesRequireAuth";
    String PROP_XSS_FILTER_ENABLED = "XssFilterEnabled";
    String PROP_XSS_ALLOW_IFRAME = "XssAllowIframe";
    String PROP_INSERT_IMAGES_AS_LINKS = "InsertImagesAsLinks";

    // This is the only indexed column, and the index backs the service's lookups by project id.
    // The shown service only ever stores "ALL_UNMAPPED" here.
    @Accessor(PROP_PROJECT_ID)
    String getProjectId();

    @Mutator(PROP_PROJECT_ID)
    void setProjectId(String projectId);

    // There are eight flags, and createDefault in the service sets the value each of them starts
    // with.
    @Accessor(PROP_CORS_ALLOWED)
    boolean isCorsAllowed();

    @Mutator(PROP_CORS_ALLOWED)
    void setCorsAllowed(boolean schemeCorsAllowed);

    @Accessor(PROP_UPLOADS_REQUIRE_AUTH)
    boolean isUploadsRequireAuth();

    @Mutator(PROP_UPLOADS_REQUIRE_AUTH)
    void setUploadsRequireAuth(boolean schemeUploadsRequireAuth);

    @Accessor(PROP_UPLOADS_REQUIRE_PERMISSION)
    boolean isUploadsRequirePermission();

    @Mutator(PROP_UPLOADS_REQUIRE_PERMISSION)
    void setUploadsRequirePermission(boolean schemeUploadsRequirePermission);

    @Accessor(PROP_EDITOR_FILE_REQUIRE_AUTH)
    boolean isEditorFilesRequireAuth();

    @Mutator(PROP_EDITOR_FILE_REQUIRE_AUTH)
    void setEditorFilesRequireAuth(boolean schemeEditorFilesRequireAuth);

    @Accessor(PROP_USER_FILE_REQUIRE_AUTH)
    boolean isUserFilesRequireAuth();

    @Mutator(PROP_USER_FILE_REQUIRE_AUTH)
    void setUserFilesRequireAuth(boolean schemeUserFilesRequireAuth);

    @Accessor(PROP_XSS_FILTER_ENABLED)
    boolean isXssFilterEnabled();

    @Mutator(PROP_XSS_FILTER_ENABLED)
    void setXssFilterEnabled(boolean schemeXssFilterEnabled);

    @Accessor(PROP_XSS_ALLOW_IFRAME)
    boolean isXssAllowIframe();

    @Mutator(PROP_XSS_ALLOW_IFRAME)
    void setXssAllowIframe(boolean schemeXssAllowIframe);

    @Accessor(PROP_INSERT_IMAGES_AS_LINKS)
    boolean isInsertImagesAsLinks();

    @Mutator(PROP_INSERT_IMAGES_AS_LINKS)
    void setInsertImagesAsLinks(boolean schemeInsertImagesAsLinks);
}
