/*
 * Active Objects entity for one image-token row, holding a token string, an integer creation value
 * and a name; all three columns are required, and the creation column is indexed.
 */
package com.welsarix.jeditor.ao.misc;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * Preload makes queries fetch all of these columns up front rather than lazily.
 */
@Preload
@Table("ImageToken")
@Indexes({
	@Index(
		name = "jeditor_idx_image_token_created",
		methodNames = { "getCreated" }
	)
})
public interface ImageToken extends Entity {
	@NotNull
	@Accessor("Token")
	public String getToken();
	@Mutator("Token")
	public void setToken(String token);

	@NotNull
	@Accessor("Created")
	public Integer getCreated();
	@Mutator("Created")
	public void setCreated(Integer created);
	
	@NotNull
	@Accessor("Name")
	public String getName();
	@Mutator("Name")
	public void setName(String name);
}
