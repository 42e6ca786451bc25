/*
 * Passes the cached ASYNC_EDITOR_LOADING parameter from AdvancedManager to a web resource as a
 * JSON string. The value is read from the cache on every get() call, so a changed cache value is
 * returned by the next call.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.welsarix.jeditor.managers.AdvancedManager;

public class AsyncLoadingModeProvider implements WebResourceDataProvider {

	private final AdvancedManager advancedManager;

	public AsyncLoadingModeProvider(AdvancedManager advancedManager) {
		this.advancedManager = advancedManager;
	}

	@Override
	public Jsonable get() {
		return new JsonableString(getAsyncMode());
	}

	private String getAsyncMode() {
		// Whatever string the cache holds is returned unchanged, with no default applied here.
		return advancedManager.getParamFromCache("ASYNC_EDITOR_LOADING");
	}
}
