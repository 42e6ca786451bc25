/*
 * Describes the SdToolbar table as the version 11 upgrade reads it: a Name column and a Config
 * column holding the toolbar's JSON button list at unlimited length.
 */
package com.welsarix.jeditor.ao.updates.v11;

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
	// The index named names covers the Name column, which comes from the getName method.
	@Index(name = "names", methodNames = {"getName"})
})
public interface SdToolbar extends Entity {
	@Accessor("Name") String getName();
	@Mutator("Name") void setName(String name);
	
	@Accessor("Config") @StringLength(StringLength.UNLIMITED) String getConfig();
	@Mutator("Config") @StringLength(StringLength.UNLIMITED) void setConfig(String config);
}
