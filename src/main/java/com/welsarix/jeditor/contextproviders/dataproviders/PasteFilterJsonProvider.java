/*
 * Supplies paste-filter rules to a web resource as one escaped JSON string that pairs the rules
 * cached by PasteFilterManager with a built-in default rule set. get() is the only entry point. It
 * builds the text on each call, so the cached rules are re-read every time.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.welsarix.jeditor.managers.PasteFilterManager;

import org.apache.commons.lang3.StringEscapeUtils;

public class PasteFilterJsonProvider implements WebResourceDataProvider {

	private final PasteFilterManager pasteFilterManager;

	public PasteFilterJsonProvider(PasteFilterManager pasteFilterManager) {
		this.pasteFilterManager = pasteFilterManager;
	}

	@Override
	public Jsonable get() {
		return new JsonableString(getPasteFilterJson());
	}

	private String getPasteFilterJson() {
		final String paramsFromCache = pasteFilterManager.getPasteFilterJsonFromCache();
		// The default rules map an element name, or * for any element, to CSS properties. Each
		// property maps to the values allowed for it, given either as a list or as * for any
		// value.
		final String defaultParams = "{\"*\": {\"background-color\": [\"rgb(255, 255, 255)\",\"white\"],\"background\": [\"white\"],\"color\": [\"JIRA_DEFAULT\"],\"font-family\": [\"JIRA_DEFAULT\"],\"font-size\": [\"JIRA_DEFAULT\"],\"font-weight\": [\"400\"],\"text-transform\": [\"none\"],\"*\": [\"normal\",\"initial\",\"inherit\",\"unset\",\"0px\"],\"letter-spacing\": \"*\",\"line-height\": \"*\",\"outline\": \"*\",\"orphans\": \"*\",\"widows\": \"*\"},\"p\": {\"margin-top\": \"10px\"},\"span\": {\"display\": \"inline\",\"font-family\": \"*\",\"float\": \"*\",\"text-align\": \"*\"},\"blockquote\": {\"border\": \"currentcolor\"},\"ul\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"ol\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"a\": {\"text-decoration\": [\"underline\",\"none\"],\"cursor\": \"*\"},\"br\": {\"*\": \"*\"}}";

		// The cached rules are inserted as raw text and must already be JSON; a null cache string
		// becomes the literal null. The default rules are written out again inside this literal,
		// so changing what the client receives means editing this string.
		final String advancedParamsJson = "{\"cachedParams\":" + paramsFromCache + ",\"defaultParams\":{\"*\": {\"background-color\": [\"rgb(255, 255, 255)\",\"white\"],\"background\": [\"white\"],\"color\": [\"JIRA_DEFAULT\"],\"font-family\": [\"JIRA_DEFAULT\"],\"font-size\": [\"JIRA_DEFAULT\"],\"font-weight\": [\"400\"],\"text-transform\": [\"none\"],\"*\": [\"normal\",\"initial\",\"inherit\",\"unset\",\"0px\"],\"letter-spacing\": \"*\",\"line-height\": \"*\",\"outline\": \"*\",\"orphans\": \"*\",\"widows\": \"*\"},\"p\": {\"margin-top\": \"10px\"},\"span\": {\"display\": \"inline\",\"font-family\": \"*\",\"float\": \"*\",\"text-align\": \"*\"},\"blockquote\": {\"border\": \"currentcolor\"},\"ul\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"ol\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"a\": {\"text-decoration\": [\"underline\",\"none\"],\"cursor\": \"*\"},\"br\": {\"*\": \"*\"}}}";

		// ESCAPE_JSON backslash-escapes quotes and similar characters, so {"p":1} comes out as
		// {\"p\":1}.
		return StringEscapeUtils.ESCAPE_JSON.translate(advancedParamsJson);
	}
}
