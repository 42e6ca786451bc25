/*
 * Converts advanced option maps to and from JSON strings with string keys and values, and holds
 * their default values. Defaults builds a fresh map on each call. Its two JSON constants are built
 * from that map once, at class initialization, and the second keeps only keys with the SD_ prefix.
 */
package com.welsarix.jeditor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class AdvancedUtils {

    /**
    * JEDITOR
    * This class used to convert Advanced Options to JSON storable into DB and vice versa
    * Each new advanced option must be added into Defaults class with default value
    *
    */

    public static class ConfigTypes {
        public static final String ADVANCED_PARAMS = "ADVANCED_ALL_PARAMS";
        public static final String ADVANCED_SD_PARAMS = "ADVANCED_SD_PARAMS";
    }

    public static class Prefixes {
        public static final String ADVANCED_SD_PREFIX = "SD_";
    }

    public static class Defaults {

        public static Map<String, String> getDefaultParamsMap() {
            Map<String, String> params = new HashMap<>();

            params.put("TMPL_SIZE_KB", "200");
            params.put("TAB_NUM_MAX", "30");
            params.put("MIMIC_EXPORTS", "false");
            params.put("SOCKETED_TABS", "false");
            params.put("ALWAYS_SEND_MENTION_EMAIL", "true");
            params.put("DEEP_PASTE_FILTER", "false");
            params.put("RERENDER_NATIVE_LINKS", "true");
            params.put("AUTOCOLLAPSE_FOLDING_BLOCKS", "false");

            params.put("SD_DISABLE_DND", "false");
            params.put("SD_DIR_AUTO", "true");

            params.put("QUICK_HTML_TEST", "false");
            params.put("AUTOFILL_INVISIBLE_TEMPLATES", "false");

            params.put("SERVER_SIDE_REPLACE", "false");
            params.put("ASYNC_EDITOR_LOADING", "true");
            params.put("AUTODELETE_UPLOADS", "false");

            return params;
        }

        /**
         * Built once at class load from a fresh map, so changes to a map later returned by
         * getDefaultParamsMap do not alter it.
         */
        public static final String DEFAULT_PARAMS_JSON = Convertors.mapToJson(getDefaultParamsMap());

        /**
         * This yields the two entries SD_DISABLE_DND and SD_DIR_AUTO; their order in the JSON
         * follows HashMap iteration and is not fixed.
         */
        public static final String DEFAULT_SD_PARAMS_JSON = Convertors.mapToJson(getDefaultParamsMap().entrySet().stream()
                .filter(map -> map.getKey().startsWith(Prefixes.ADVANCED_SD_PREFIX))
                .collect(Collectors.toMap(map -> map.getKey(), map -> map.getValue())));
    }

    public static class Convertors {

        public static String mapToJson(Map<String, String> paramsMap) {

            // A null or empty map serializes as "{}" rather than "null".
            if (paramsMap == null || paramsMap.isEmpty())
                return "{}";
            return new Gson().toJson(paramsMap, Map.class);
        }

        public static Map<String, String> jsonToMap(String paramsJson) {

            if (paramsJson == null || paramsJson.isEmpty())
                return null;

            HashMap<String,String> paramsMap = null;
            // Malformed JSON is swallowed and leaves null, so callers get null both for missing
            // input and for a parse failure; the JSON text null also yields null.
            try {
                paramsMap = new Gson().fromJson(paramsJson, new TypeToken<HashMap<String, String>>(){}.getType());
            } catch (Exception e) {}

            return paramsMap;
        }
    }

}
