/*
 * Active Objects entity for the service desk settings record, stored in table SdSettings and
 * preloaded. It holds two boolean columns, the all-agent comments flag and the automatic
 * initialization flag, each with a named accessor and mutator.
 */
package com.welsarix.jeditor.ao.servicedesk.settings;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("SdSettings")
public interface SdSettings extends Entity {
    /**
     * Whether agent comments are enabled for everyone.
     */
    @Accessor("EnableAllAgentComments") boolean isEnableAllAgentComments();
    @Mutator("EnableAllAgentComments") void setEnableAllAgentComments(boolean enableAllAgentComments);

    /**
     * Whether JEditor should initialize automatically.
     */
    @Accessor("AutoInit") boolean isAutoInit();
    @Mutator("AutoInit") void setAutoInit(boolean autoInit);
}
