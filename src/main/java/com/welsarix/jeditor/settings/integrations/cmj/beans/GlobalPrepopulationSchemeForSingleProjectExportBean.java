/*
 * Jackson-mapped link that ties a template GUID to a field id and an issue type id, all stored as
 * strings, in a single-project export.
 */
package com.welsarix.jeditor.settings.integrations.cmj.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "templateGuid",
					 "fieldId",
					 "issueTypeId" })
public class GlobalPrepopulationSchemeForSingleProjectExportBean
{
	@JsonProperty("templateGuid")
	public String templateGuid;
	@JsonProperty("fieldId")
	public String fieldId;
	@JsonProperty("issueTypeId")
	public String issueTypeId;
}
