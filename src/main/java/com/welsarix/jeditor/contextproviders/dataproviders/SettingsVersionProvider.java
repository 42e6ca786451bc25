/*
 * Hands a web resource the cache-control flag that PropertyUtils derives from the property
 * service. The service is fetched through Origin.getInstance() on each call rather than injected
 * through a constructor.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.PropertyUtils;

public class SettingsVersionProvider implements WebResourceDataProvider {


	@Override
	public Jsonable get() {
		final PropertyService propertyService = Origin.getInstance().getPropertyService();
		final String cacheControlFlag = PropertyUtils.getCacheControlFlag(propertyService);
		return new JsonableString(cacheControlFlag);
	}
}
