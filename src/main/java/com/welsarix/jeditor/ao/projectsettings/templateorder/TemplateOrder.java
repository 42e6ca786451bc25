/*
 * Active Objects entity holding, for each project, one unlimited-length string of template ids,
 * indexed by the integer project id. TemplateOrderServiceImpl stores the string as given, without
 * parsing it.
 */
package com.welsarix.jeditor.ao.projectsettings.templateorder;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("TemplateOrder")
@Preload
@Indexes({
	@Index(
		name = "jeditor_idx_template_order_project",
		methodNames = { "getProjectId" }
	)
})
public interface TemplateOrder extends Entity {
	// This project id is an Integer, whereas Template stores its project id as a String.
	@Accessor("ProjectId")
	public Integer getProjectId();
	@Mutator("ProjectId")
	public void setProjectId(Integer projectId);
	
	@Accessor("TemplateOrder")
	@StringLength(StringLength.UNLIMITED)
	public String getTemplateOrder();
	@Mutator("TemplateOrder")
	@StringLength(StringLength.UNLIMITED)
	public void setTemplateOrder(String templateOrder);
}
