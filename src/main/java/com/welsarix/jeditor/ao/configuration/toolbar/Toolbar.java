/*
 * Active Objects entity holding one named toolbar layout: a required, unique name and its
 * configuration text.
 */
package com.welsarix.jeditor.ao.configuration.toolbar;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

@Preload
@Table("Toolbar")
public interface Toolbar extends Entity
{
    @NotNull
    @Unique
    @Accessor("Name")
    String getName();

    @Mutator("Name")
    void setName(final String name);

    /**
     * Config is stored in an unlimited-length text column, so long button lists are not cut to the
     * default string size.
     */
    @Accessor("Config")
    @StringLength(StringLength.UNLIMITED)
    String getConfig();

    @Mutator("Config")
    @StringLength(StringLength.UNLIMITED)
    void setConfig(final String config);
}
