/*
 * Schema of the SecuritySettings table as of model version 6: the v5 project id and six flags,
 * plus the boolean XssAllowIframe column. The v6 upgrade task migrates against this interface, so
 * the columns listed here are what the table holds after that step. Each column is bound by the
 * name in its annotation, not by the Java method name.
 */
package com.welsarix.jeditor.ao.updates.v6;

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
    // ProjectId stays the only string column; the v5 upgrade seeds it with "ALL_UNMAPPED".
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
    // Existing rows receive false through this setter in the v6 upgrade, right after migrate adds
    // the column.
    @Mutator("XssAllowIframe") void setXssAllowIframe(boolean xssAllowIframe);
}
