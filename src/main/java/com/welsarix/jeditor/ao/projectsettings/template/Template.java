/*
 * Active Objects entity for a project-level template. It holds a name, a description and an
 * unlimited-length body tied to a project id string, plus unlimited text columns for the
 * visibility and prepopulation settings and a shared flag. TemplateServiceImpl sets every one of
 * these columns on create and update, and it finds templates by the indexed project id.
 */
package com.welsarix.jeditor.ao.projectsettings.template;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("ProjectTemplate")
@Preload
@Indexes({
	@Index(
		name = "jeditor_idx_template_project",
		methodNames = { "getProjectId" }
	)
})
public interface Template extends Entity {
	@Accessor("Name")
	String getName();
	@Mutator("Name")
	void setName(String name);
	
	@Accessor("Description")
	String getDescription();
	@Mutator("Description")
	void setDescription(String description);
	
	// UNLIMITED length lets the body exceed the default string length. The accessor and the
	// mutator both carry the annotation, so both map to the same unlimited column.
	@Accessor("Body")
	@StringLength(StringLength.UNLIMITED)
	String getBody();
	@Mutator("Body")
	@StringLength(StringLength.UNLIMITED)
	void setBody(String body);
	
	@Accessor("ProjectId")
	String getProjectId();
	@Mutator("ProjectId")
	void setProjectId(String projectId);
	
	// The visibility and prepopulation columns are plain strings. The service only requires them
	// to be non-empty and does not parse them.
	@Accessor("VisibilityTypes")
	@StringLength(StringLength.UNLIMITED)
	String getVisibilityTypes();
	@Mutator("VisibilityTypes")
	@StringLength(StringLength.UNLIMITED)
	void setVisibilityTypes(String issueTypes);
	
	@Accessor("VisibilityFields")
	@StringLength(StringLength.UNLIMITED)
	String getVisibilityFields();
	@Mutator("VisibilityFields")
	@StringLength(StringLength.UNLIMITED)
	void setVisibilityFields(String fieldIds);
	
	@Accessor("VisibilityUserGroups")
	@StringLength(StringLength.UNLIMITED)
	String getVisibilityUserGroups();
	@Mutator("VisibilityUserGroups")
	@StringLength(StringLength.UNLIMITED)
	void setVisibilityUserGroups(String groupNames);
	
	@Accessor("PrepopulationTypes")
	@StringLength(StringLength.UNLIMITED)
	String getPrepopulationTypes();
	@Mutator("PrepopulationTypes")
	@StringLength(StringLength.UNLIMITED)
	void setPrepopulationTypes(String issueTypes);
	
	@Accessor("PrepopulationFields")
	@StringLength(StringLength.UNLIMITED)
	String getPrepopulationFields();
	@Mutator("PrepopulationFields")
	@StringLength(StringLength.UNLIMITED)
	void setPrepopulationFields(String fieldIds);
	
	// Unlike the other columns, this is a primitive boolean, so reading it never yields null.
	@Accessor("Shared")
	boolean isShared();
	@Mutator("Shared")
	void setShared(boolean isShared);
}
