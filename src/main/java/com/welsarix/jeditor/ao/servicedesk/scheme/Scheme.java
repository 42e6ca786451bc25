/*
 * Active Objects entity for rows linking a portal and a request type to a field, toolbar and
 * template id, all stored as strings. SchemeServiceImpl requires each of the five to be 1 to 255
 * characters.
 */
package com.welsarix.jeditor.ao.servicedesk.scheme;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.Table;

@Preload
@Table("SdScheme")
@Indexes({
        @Index(name = "portals", methodNames = "getPortalId"),
        @Index(name = "requests", methodNames = "getRequestTypeId")
})
public interface Scheme  extends Entity {
    @Accessor("PortalId")
    String getPortalId();

    @Mutator("PortalId")
    void setPortalId(String portalId);

    @Accessor("RequestTypeId")
    String getRequestTypeId();

    @Mutator("RequestTypeId")
    void setRequestTypeId(String requestTypeId);

    @Accessor("FieldId")
    String getFieldId();

    @Mutator("FieldId")
    void setFieldId(String fieldId);

    @Accessor("ToolbarId")
    String getToolbarId();

    @Mutator("ToolbarId")
    void setToolbarId(String toolbarId);

    @Accessor("TemplateId")
    String getTemplateId();

    @Mutator("TemplateId")
    void setTemplateId(String templateId);
}
