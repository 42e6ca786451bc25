/*
 * Active Objects entity for rows that tie a portal id and a project id to an all-types flag and a
 * types string. AgentCommentServiceImpl validates and writes these rows.
 */
package com.welsarix.jeditor.ao.servicedesk.agentcomment;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("SdAgentComment")
@Indexes({
        @Index(name = "portals", methodNames = "getPortalId"),
        @Index(name = "projects", methodNames = "getProjectId")
})
public interface AgentComment  extends Entity {
    @Accessor("PortalId")
    String getPortalId();

    @Mutator("PortalId")
    void setPortalId(String portalId);

    @Accessor("ProjectId")
    String getProjectId();

    @Mutator("ProjectId")
    void setProjectId(String projectId);

    @Accessor("AllTypes")
    boolean isAllTypes();

    @Mutator("AllTypes")
    void setAllTypes(boolean allTypes);

    // Unlimited length lets types exceed the 255-character cap the service enforces on the ids.
    @Accessor("Types")
    @StringLength(StringLength.UNLIMITED)
    String getTypes();

    @Mutator("Types")
    @StringLength(StringLength.UNLIMITED)
    void setTypes(String types);
}
