/*
 * Supplies the editor's advanced parameters to a web resource as one escaped JSON string. get()
 * delegates to a private builder that pairs the parameters cached by AdvancedManager with the
 * DEFAULT_PARAMS_JSON defaults, and the text is rebuilt on every call.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.utils.AdvancedUtils;

import org.apache.commons.lang3.StringEscapeUtils;

public class AdvancedParamsProvider implements WebResourceDataProvider {

	private final AdvancedManager advancedManager;

	public AdvancedParamsProvider(AdvancedManager advancedManager) {
		this.advancedManager = advancedManager;
	}

	@Override
	public Jsonable get() {
		return new JsonableString(getAdvancedParamsJson());
	}

	private String getAdvancedParamsJson() {
		final String paramsFromCache = advancedManager.getAllParamsFromCache();
		final String defaultParams = AdvancedUtils.Defaults.DEFAULT_PARAMS_JSON;

		// Both parts are spliced in as raw text, so each must already be JSON; a null cache string
		// becomes the literal null, giving {"cachedParams":null,...}.
		final String advancedParamsJson = "{\"cachedParams\":" + paramsFromCache + ",\"defaultParams\":" + defaultParams + "}";

		return StringEscapeUtils.ESCAPE_JSON.translate(advancedParamsJson);
	}
}
