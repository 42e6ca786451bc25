/*
 * Builds the main editor settings payload for a web resource: general values for every key in
 * SettingsUtils.Keys.KEYS, eight security values and one project-level value, each read from its
 * own cache. The three maps are serialized with Gson and nested under general, security and
 * projectLevel. The whole text is JSON-escaped before being wrapped as a string. The caches are
 * queried on every get() call.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.google.gson.Gson;
import com.welsarix.jeditor.factories.ProjectSettingsCache;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.utils.SettingsUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class SettingsProvider implements WebResourceDataProvider {

	private final SettingsCache settingsCache;
	private final SecuritySettingsCache securitySettingsCache;
	private final ProjectSettingsCache projectSettingsCache;

    public SettingsProvider(SettingsCache settingsCache, SecuritySettingsCache securitySettingsCache, ProjectSettingsCache projectSettingsCache) {
        this.settingsCache = settingsCache;
        this.securitySettingsCache = securitySettingsCache;
        this.projectSettingsCache = projectSettingsCache;
    }

	@Override
	public Jsonable get() {
		return new JsonableString(getSettingsJson());
	}

	private String getSettingsJson() {
		final Gson gson = new Gson();

        final String jsonSettingsString = gson.toJson(getSettingsMap(), Map.class);
        final String jsonSecurityString = gson.toJson(getSecuritySettingsMap(), Map.class);
        final String jsonProjectLevelString = gson.toJson(getProjectLevelSettingsMap(), Map.class);

        // Each part is already a JSON object, so plain concatenation gives valid JSON, e.g.
        // {"general":{...},"security":{...},"projectLevel":{...}}.
        final String jsonSettings =
                "{\"general\":" + jsonSettingsString +
                ",\"security\":" + jsonSecurityString +
                ",\"projectLevel\":" + jsonProjectLevelString + "}";

		// Escaping backslash-escapes the quotes, so the client receives the object as escaped text
		// that still needs parsing.
		return StringEscapeUtils.ESCAPE_JSON.translate(jsonSettings);
	}

	private Map<String, String> getSettingsMap() {
		final Map<String, String> map = new HashMap<>();

		// Each key is published under the same name it has in the cache; a key listed twice just
		// overwrites its earlier entry.
		for (String key : SettingsUtils.Keys.KEYS) {
			map.put(key, settingsCache.getCachedConfigByType(key));
		}

		return map;
	}

    private Map<String, String> getSecuritySettingsMap() {
        final Map<String, String> map = new HashMap<>();

        map.put("CORS_ALLOWED", securitySettingsCache.getCachedConfigByType("CORS_ALLOWED"));
        map.put("EDITOR_FILES_REQUIRE_AUTH", securitySettingsCache.getCachedConfigByType("EDITOR_FILES_REQUIRE_AUTH"));
        map.put("USER_FILES_REQUIRE_AUTH", securitySettingsCache.getCachedConfigByType("USER_FILES_REQUIRE_AUTH"));
        map.put("XSS_FILTER_ENABLED", securitySettingsCache.getCachedConfigByType("XSS_FILTER_ENABLED"));
        map.put("UPLOADS_REQUIRE_AUTH", securitySettingsCache.getCachedConfigByType("UPLOADS_REQUIRE_AUTH"));
        map.put("UPLOADS_REQUIRE_PERMISSION", securitySettingsCache.getCachedConfigByType("UPLOADS_REQUIRE_PERMISSION"));
        map.put("XSS_ALLOW_IFRAME", securitySettingsCache.getCachedConfigByType("XSS_ALLOW_IFRAME"));
        map.put("INSERT_IMAGES_AS_LINKS", securitySettingsCache.getCachedConfigByType("INSERT_IMAGES_AS_LINKS"));

        return map;
    }

    private Map<String, String> getProjectLevelSettingsMap() {
        final Map<String, String> map = new HashMap<>();

        // The cache key templates-order-token is published under the name templatesOrderToken, so
        // client code must use the latter.
        map.put("templatesOrderToken", projectSettingsCache.getCachedConfigByType("templates-order-token"));

        return map;
    }
}
