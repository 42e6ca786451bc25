/*
 * Schema of the SecuritySettings table as of model version 8: the v6 columns plus the boolean
 * InsertImagesAsLinks. The v8 upgrade migrates this interface together with the v8 Toolbar in one
 * call, then sets the new column to false on every row it finds. Column names come from the
 * annotations, so they must match the earlier snapshots for existing data to carry over.
 */
package com.welsarix.jeditor.ao.updates.v8;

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
    // ProjectId is the only string column and the only indexed one; every other column is a
    // boolean flag.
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

    // XssAllowIframe - Added v6
    @Accessor("XssAllowIframe") boolean isXssAllowIframe();
    @Mutator("XssAllowIframe") void setXssAllowIframe(boolean xssAllowIframe);

    // InsertImagesAsLinks - Added v8
    @Accessor("InsertImagesAsLinks") boolean isInsertImagesAsLinks();
    // The v8 upgrade writes false through this setter for each existing row once migrate has
    // created the column.
    @Mutator("InsertImagesAsLinks") void setInsertImagesAsLinks(boolean insertImagesAsLinks);

}
