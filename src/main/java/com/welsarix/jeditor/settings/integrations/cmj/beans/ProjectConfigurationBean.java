/*
 * Jackson-mapped root of a single-project export, holding lists of the other export beans plus two
 * lists of plain strings. The Java field attachFromMailRecords is written under the key
 * "mailAttachments". isWikiMode is a primitive boolean, so it can never be null and starts as
 * false when a new bean is created.
 */
package com.welsarix.jeditor.settings.integrations.cmj.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonPropertyOrder({ "mailAttachments",
					 "globalTemplates",
					 "projectTemplates",
					 "prepopulationSchemes",
					 "isWikiMode",
					 "sdAgentCommentSchemes",
					 "sdFieldTypeSchemes" })
public class ProjectConfigurationBean
{
	@JsonProperty("mailAttachments")
	public List<AttachFromMailRecordsForSingleProjectExportBean> attachFromMailRecords;
	@JsonProperty("globalTemplates")
	public List<GlobalTemplateForSingleProjectExportBean> globalTemplates;
	@JsonProperty("projectTemplates")
	public List<ProjectLevelTemplateExportBean> projectTemplates;
	@JsonProperty("prepopulationSchemes")
	public List<GlobalPrepopulationSchemeForSingleProjectExportBean> prepopulationSchemes;
	@JsonProperty("isWikiMode")
	public boolean isWikiMode;
	@JsonProperty("sdAgentCommentSchemes")
	public List<String> sdAgentCommentSchemes;
	@JsonProperty("sdFieldTypeSchemes")
	public List<String> sdFieldTypeSchemes;
}
