/*
 * Exposes the version string from SystemUtils to a web resource, wrapped as a JSON string value on
 * each call.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.welsarix.jeditor.utils.SystemUtils;

public class AppVersionProvider implements WebResourceDataProvider {

    @Override
    public Jsonable get() {
        return new JsonableString(com.welsarix.jeditor.utils.SystemUtils.getVersion());
    }
}
