/*
 * Jackson-mapped record of one attachment that came in by mail, used in a single-project export.
 * Each public String field is written under the JSON key of the same name, in the fixed order
 * given by the property-order list.
 */
package com.welsarix.jeditor.settings.integrations.cmj.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "attachId",
					 "contentId",
					 "filename",
					 "issueKey",
					 "messageId",
					 "mimeType",
					 "storedName",
					 "uniqueId" })
public class AttachFromMailRecordsForSingleProjectExportBean
{
	@JsonProperty("attachId")
	public String attachId;
	@JsonProperty("contentId")
	public String contentId;
	@JsonProperty("filename")
	public String filename;
	@JsonProperty("issueKey")
	public String issueKey;
	@JsonProperty("messageId")
	public String messageId;
	@JsonProperty("mimeType")
	public String mimeType;
	@JsonProperty("storedName")
	public String storedName;
	@JsonProperty("uniqueId")
	public String uniqueId;
}
