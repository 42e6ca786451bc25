/*
 * Active Objects entity for a settings row holding two booleans: whether images are inserted as
 * links and whether customers can see embeds. SdSecuritySettingsServiceImpl seeds and edits it.
 */
package com.welsarix.jeditor.ao.servicedesk.security;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Table("SdSecuritySettings")
@Preload
public interface SdSecuritySettings extends Entity {

    @Accessor("InsertImagesAsLinks")
    boolean isInsertImagesAsLinks();

    @Mutator("InsertImagesAsLinks")
    void setInsertImagesAsLinks(boolean insertImagesAsLinks);

    @Accessor("CustomersCanSeeEmbeds")
    boolean isCustomersCanSeeEmbeds();

    @Mutator("CustomersCanSeeEmbeds")
    void setCustomersCanSeeEmbeds(boolean customersCanSeeEmbeds);
}
