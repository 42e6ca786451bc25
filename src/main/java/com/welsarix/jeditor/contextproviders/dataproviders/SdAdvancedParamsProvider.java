/*
 * Gives a web resource one escaped JSON string holding the Sd parameters cached by AdvancedManager
 * beside the DEFAULT_SD_PARAMS_JSON defaults, rebuilt on each get() call.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.utils.AdvancedUtils;

import org.apache.commons.lang3.StringEscapeUtils;

public class SdAdvancedParamsProvider implements WebResourceDataProvider {

	private final AdvancedManager advancedManager;

	public SdAdvancedParamsProvider(AdvancedManager advancedManager) {
		this.advancedManager = advancedManager;
	}

	@Override
	public Jsonable get() {
		return new JsonableString(getAdvancedParamsJson());
	}

	private String getAdvancedParamsJson() {
		final String paramsFromCache = advancedManager.getSdParamsFromCache();
		final String defaultParams = AdvancedUtils.Defaults.DEFAULT_SD_PARAMS_JSON;

		// Both parts are raw JSON text joined as is; a null cache value turns into the literal
		// null, giving {"cachedParams":null,...}.
		final String advancedParamsJson = "{\"cachedParams\":" + paramsFromCache + ",\"defaultParams\":" + defaultParams + "}";

		// Escaping turns each quote into \" so the whole object travels as one string.
		return StringEscapeUtils.ESCAPE_JSON.translate(advancedParamsJson);
	}
}
