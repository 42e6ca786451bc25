/*
 * Active Objects entity for a named editor toolbar, stored in table SdToolbar and preloaded. Name
 * is indexed for lookups by name, and Config holds an unbounded string that the service fills with
 * a JSON array of buttons.
 */
package com.welsarix.jeditor.ao.servicedesk.toolbar;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("SdToolbar")
@Indexes({
        @Index(
                name = "names",
                methodNames = "getName"
        )
})
public interface SdToolbar extends Entity {
    @Accessor("Name") String getName();
    @Mutator("Name") void setName(String name);

    // Unlimited length lets a long button list fit in the config column.
    @Accessor("Config") @StringLength(StringLength.UNLIMITED) String getConfig();
    @Mutator("Config") @StringLength(StringLength.UNLIMITED) void setConfig(String config);
}
