// Stand-in for com.atlassian.webresource.api.data.WebResourceDataProvider: only what this plug-in calls.
package com.atlassian.webresource.api.data;

import com.atlassian.json.marshal.Jsonable;

public interface WebResourceDataProvider {
    Jsonable get();
}
