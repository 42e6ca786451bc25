/*
 * Jackson-mapped template defined at project level, used in a single-project export. Every
 * property is a String, including the visibility and prepopulation settings and "shared", so any
 * list or flag inside them stays in whatever string form the producer chose.
 */
package com.welsarix.jeditor.settings.integrations.cmj.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "name",
					 "description",
					 "body",
					 "visibilityTypes",
					 "visibilityFields",
					 "visibilityUserGroups",
					 "prepopulationTypes",
					 "prepopulationFields",
					 "shared" })
public class ProjectLevelTemplateExportBean
{
	@JsonProperty("name")
	public String name;
	@JsonProperty("description")
	public String description;
	@JsonProperty("body")
	public String body;
	@JsonProperty("visibilityTypes")
	public String visibilityTypes;
	@JsonProperty("visibilityFields")
	public String visibilityFields;
	@JsonProperty("visibilityUserGroups")
	public String visibilityUserGroups;
	@JsonProperty("prepopulationTypes")
	public String prepopulationTypes;
	@JsonProperty("prepopulationFields")
	public String prepopulationFields;
	@JsonProperty("shared")
	public String shared;
}
