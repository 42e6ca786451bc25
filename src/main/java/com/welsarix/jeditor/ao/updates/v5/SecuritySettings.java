/*
 * Schema of the SecuritySettings table as of model version 5: a string project id plus six boolean
 * flags covering CORS, upload and file authentication, and XSS filtering. @Preload makes Active
 * Objects fetch every column when rows are loaded. The v5 upgrade task in this package migrates
 * the table through this interface and then seeds it.
 */
package com.welsarix.jeditor.ao.updates.v5;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.Table;

@Table("SecuritySettings")
@Preload
@Indexes(value = {
        @Index(name = "jeditor_idx_security_project", methodNames = { "getProjectId" })
})
public interface SecuritySettings extends Entity
{
    // Each accessor and mutator pair maps to the column named in its annotation, so both halves of
    // a pair must carry the same name.
    @Accessor("ProjectId") String getProjectId();
    @Mutator("ProjectId") void setProjectId(String projectId);

    @Accessor("CorsAllowed") boolean isCorsAllowed();
    @Mutator("CorsAllowed") void setCorsAllowed(boolean corsAllowed);

    @Accessor("UploadsRequireAuth") boolean isUploadsRequireAuth();
    @Mutator("UploadsRequireAuth") void setUploadsRequireAuth(boolean uploadsRequireAuth);

    @Accessor("UploadsRequirePermission") boolean isUploadsRequirePermission();
    @Mutator("UploadsRequirePermission") void setUploadsRequirePermission(boolean uploadsRequirePermission);

    @Accessor("EditorFilesRequireAuth") boolean isEditorFilesRequireAuth();
    @Mutator("EditorFilesRequireAuth") void setEditorFilesRequireAuth(boolean editorFilesRequireAuth);

    @Accessor("UserFilesRequireAuth") boolean isUserFilesRequireAuth();
    @Mutator("UserFilesRequireAuth") void setUserFilesRequireAuth(boolean userFilesRequireAuth);

    @Accessor("XssFilterEnabled") boolean isXssFilterEnabled();
    @Mutator("XssFilterEnabled") void setXssFilterEnabled(boolean xssFilterEnabled);
}
