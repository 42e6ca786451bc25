/*
 * Jackson-mapped global configuration that is written and read as one JSON object, with keys in
 * the listed order. Most sections are flat string-to-string maps, while the toolbars, custom CSS
 * and custom JS are single strings. The two toolbar fields carry a "Config" suffix in Java, but
 * their JSON keys are "fullToolbar" and "miniToolbar", so renaming the fields does not change the
 * JSON.
 */
package com.welsarix.jeditor.settings.integrations.cmj.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Map;

@JsonPropertyOrder({ "settings",
					 "securitySettings",
					 "fullToolbar",
					 "miniToolbar",
					 "dropdowns",
					 "customCss",
					 "customJs",
					 "replaceRules",
					 "highlightSettings",
					 "sdToolbars",
					 "sdSettings" })
public class GlobalConfigurationBean
{
	@JsonProperty("settings")
	public Map<String, String> settings;
	@JsonProperty("securitySettings")
	public Map<String, String>  securitySettings;
	@JsonProperty("fullToolbar")
	public String fullToolbarConfig;
	@JsonProperty("miniToolbar")
	public String miniToolbarConfig;
	@JsonProperty("dropdowns")
	public Map<String, String> dropdowns;
	@JsonProperty("customCss")
	public String customCss;
	@JsonProperty("customJs")
	public String customJs;
	@JsonProperty("replaceRules")
	public Map<String, String> replaceRules;
	@JsonProperty("highlightSettings")
	public Map<String, String> highlightSettings;
	@JsonProperty("sdToolbars")
	public Map<String, String> sdToolbars;
	@JsonProperty("sdSettings")
	public Map<String, String> sdSettings;
}
