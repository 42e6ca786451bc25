/*
 * SdSettings table as the v4 upgrade sees it, with one boolean column, EnableAllAgentComments, and
 * all columns preloaded.
 */
package com.welsarix.jeditor.ao.updates.v4;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("SdSettings")
public interface Settings extends Entity
{
    @Accessor("EnableAllAgentComments")
    boolean isEnableAllAgentComments();

    @Mutator("EnableAllAgentComments")
    void setEnableAllAgentComments(boolean enableAllAgentComments);
}
