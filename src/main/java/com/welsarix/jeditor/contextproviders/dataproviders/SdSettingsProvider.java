/*
 * Collects three groups of editor settings into one escaped JSON string for a web resource: two
 * general values from SettingsCache, two security values from SecuritySettingsCache and one
 * feature flag from FeatureManager. Each group is built as a map, serialized with Gson, then
 * nested under general, security and features. All values are read afresh on every get() call.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.google.gson.Gson;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.factories.SettingsCache;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class SdSettingsProvider implements WebResourceDataProvider {

	private final SettingsCache settingsCache;
	private final SecuritySettingsCache securitySettingsCache;
	private final FeatureManager featureManager;

    public SdSettingsProvider(SettingsCache settingsCache, SecuritySettingsCache securitySettingsCache, FeatureManager featureManager) {
        this.settingsCache = settingsCache;
        this.securitySettingsCache = securitySettingsCache;
        this.featureManager = featureManager;
    }

	@Override
	public Jsonable get() {
		return new JsonableString(getSettingsJson());
	}

	private String getSettingsJson() {
		final Gson gson = new Gson();

		// Serializing as Map.class writes each map as a JSON object of string values; HashMap
		// gives no key order, so clients must read the values by key.
		final String jsonSettingsString = gson.toJson(getSettingsMap(), Map.class);
		final String jsonSecurityString = gson.toJson(getSecuritySettingsMap(), Map.class);
        final String jsonFeaturesString = gson.toJson(getFeaturesMap(), Map.class);

        // Each part is already a JSON object, so plain concatenation yields
        // {"general":{...},"security":{...},"features":{...}}.
        final String jsonSettings =
                "{\"general\":" + jsonSettingsString +
                        ",\"security\":" + jsonSecurityString +
                        ",\"features\":" + jsonFeaturesString + "}";

		return StringEscapeUtils.ESCAPE_JSON.translate(jsonSettings);
	}

	private Map<String, String> getSettingsMap() {
		final Map<String, String> map = new HashMap<>();

		map.put("ALLOW_OUTER_UPDATES", settingsCache.getCachedConfigByType("ALLOW_OUTER_UPDATES"));
		map.put("IMAGE_SHADOW", settingsCache.getCachedConfigByType("IMAGE_SHADOW"));

		return map;
    }

    private Map<String, String> getSecuritySettingsMap() {
        final Map<String, String> map = new HashMap<>();

        map.put("SD_INSERT_IMAGES_AS_LINKS", securitySettingsCache.getCachedConfigByType("SD_INSERT_IMAGES_AS_LINKS"));
        map.put("SD_CUSTOMERS_CAN_SEE_EMBEDS", securitySettingsCache.getCachedConfigByType("SD_CUSTOMERS_CAN_SEE_EMBEDS"));

        return map;
    }

    private Map<String, String> getFeaturesMap() {
        final Map<String, String> map = new HashMap<>();

        // BooleanUtils.toStringTrueFalse yields "true" or "false", so the flag travels as a string
        // like every other value here.
        map.put("isBatchingEmailNotificationsEnabled", BooleanUtils.toStringTrueFalse(featureManager.isEnabled("mail.batching.enabled")));

        return map;
    }
}
