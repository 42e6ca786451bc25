/*
 * SdToolbar table as the v8 upgrade sees it: a toolbar name, indexed under "names", and a JSON
 * config string with unlimited length.
 */
package com.welsarix.jeditor.ao.updates.v8;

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
@Indexes(value = {
        @Index(name = "names", methodNames = { "getName" })
})
public interface Toolbar extends Entity
{
    @Accessor("Name") String getName();
    @Mutator("Name") void setName(String name);

    // UNLIMITED lets Config hold long JSON lists, and the annotation is declared on both the
    // getter and the setter.
    @Accessor("Config") @StringLength(StringLength.UNLIMITED) String getConfig();
    @Mutator("Config") @StringLength(StringLength.UNLIMITED) void setConfig(String config);
}
