/*
 * Jackson-mapped global template in a single-project export: a GUID plus name, description and
 * HTML held as strings in their stored encoded form, not as readable text.
 */
package com.welsarix.jeditor.settings.integrations.cmj.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "guid",
					 "encodedName",
					 "encodedDescription",
					 "encodedHtml" })
public class GlobalTemplateForSingleProjectExportBean
{
	@JsonProperty("guid")
	public String guid;
	@JsonProperty("encodedName")
	public String encodedName;
	@JsonProperty("encodedDescription")
	public String encodedDescription;
	@JsonProperty("encodedHtml")
	public String encodedHtml;
}
