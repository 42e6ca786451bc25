/*
 * SdSettings table as of model version 7: the v4 EnableAllAgentComments flag plus the new boolean
 * AutoInit column, which the v7 upgrade sets to true on existing rows.
 */
package com.welsarix.jeditor.ao.updates.v7;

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

    @Accessor("AutoInit")
    boolean isAutoInit();

    @Mutator("AutoInit")
    void setAutoInit(boolean autoInit);
}
