/*
 * Reads editor settings from a PropertyService and turns them into maps, lists and JSON strings.
 * The cache-control flag is created on demand through the Origin singleton when it is absent.
 * Replace rules come from the params of one property, where each entry is a map holding "from" and
 * "to". The toolbar is built in three steps: getSortedToolbar orders toolbar-typed properties by
 * an "order" list, getToolbarAsList turns them into item names with "/" marking line breaks, and
 * getToolbarAsJson emits that list as a JSON array.
 */
package com.welsarix.jeditor.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;

import org.apache.commons.lang3.BooleanUtils;

public class PropertyUtils {

    public final static String CACHE_CONTROL_FLAG = "CACHE_CONTROL_FLAG";

    public static void updateCacheControlFlag ()
    {
        Origin.getInstance().getPropertyService().setCacheControlProperty();
    }

    public static String getCacheControlFlag (PropertyService propertyService)
    {
        // The flag is written through Origin.getInstance().getPropertyService() and then read from
        // the service passed in.
        if ( propertyService.exists(CACHE_CONTROL_FLAG) == false )
        {
            updateCacheControlFlag();
        }
        return propertyService.getTextProperty(CACHE_CONTROL_FLAG);
    }


    public static JEditorProperty getPropertyByName (String name, List<JEditorProperty> properties) {
        for (JEditorProperty property : properties) {
            // Case-insensitive; the first match wins and null is returned when none matches.
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }

        return null;
    }

    public static Map<String, String> getReplaceRules (PropertyService propertyService) {
        JEditorProperty prop = propertyService.getProperty("BOBRONIX_REPLACE_RULES");
        
        if (prop == null)
            return Maps.newHashMap();
        
        HashMap rules = prop.getParams();
        if (rules == null || rules.size() == 0)
            return Maps.newHashMap();

        Map<String, String> result = Maps.newHashMap();
        // Only each entry's value is used, not its key; a later rule with the same "from"
        // overwrites an earlier one.
        for (Object rule : rules.keySet()) {
            LinkedTreeMap value = (LinkedTreeMap) rules.get(rule);
            String from = (String) value.get("from");
            String to = (String) value.get("to");
            result.put(from, to);
        }
        return result;
    }

    public static String getReplaceRulesJson (PropertyService propertyService) {
        Map<String, String> replaceMap = getReplaceRules(propertyService);
        JsonArrayBuilder replaceRulesJsonBuilder = Json.createArrayBuilder();
        // Each pair becomes {"from": ..., "to": ...}, in the iteration order of the map returned
        // by getReplaceRules.
        for ( String from : replaceMap.keySet()) {
            String to = replaceMap.get(from);
            replaceRulesJsonBuilder.add( Json.createObjectBuilder().add("from", from).add("to", to) );
        }

        return replaceRulesJsonBuilder.build().toString();
    }

    public static List<JEditorProperty> getSortedToolbar (PropertyService propertyService, boolean isMini) {
        JEditorProperty orderProperty = isMini ? propertyService.getProperty("JEDITOR_TOOLBAR_MINI_ORDER") : propertyService.getProperty("JEDITOR_TOOLBAR_ORDER");
        // Expects the order property to exist and its "order" param to be a list of names.
        List<String> order = (List<String>) orderProperty.getParams().get("order");
        List<JEditorProperty> jeditorProperties = propertyService.getPropertiesByType("toolbar");
        List<JEditorProperty> sortedList = Lists.newArrayList();
        for (String name : order) {
            // an ordered name with no toolbar property (an item removed or renamed) is skipped
            JEditorProperty property = getPropertyByName(name, jeditorProperties);
            if (property != null) {
                sortedList.add(property);
            }
        }

        return sortedList;
    }

    public static List<String> getToolbarAsList (PropertyService propertyService, boolean isMini) {
        List<JEditorProperty> sortedToolbar = getSortedToolbar(propertyService, isMini);
        List<String> toolbarConfig = new ArrayList<>();
        for (JEditorProperty jeditorProperty : sortedToolbar) {
            boolean isEnabled;
            if (isMini) {
                // The mini toolbar reads the "activeInMini" and "newLineInMini" params, while the
                // full one reads the property's value and "newLine"; a missing or unrecognised
                // string counts as false.
                isEnabled = BooleanUtils.toBoolean((String) jeditorProperty.getParams().get("activeInMini"));
            } else {
                isEnabled = BooleanUtils.toBoolean(jeditorProperty.getValue());
            }

            boolean isNewLine;
            if (isMini) {
                isNewLine = BooleanUtils.toBoolean( (String) jeditorProperty.getParams().get("newLineInMini") );
            } else {
                isNewLine = BooleanUtils.toBoolean( (String) jeditorProperty.getParams().get("newLine") );
            }

            String itemName = (String) jeditorProperty.getParams().get("item");

            if (isEnabled) {
                if (itemName != null && !itemName.isEmpty()) {
                    toolbarConfig.add(itemName);
                }
            }

            // The "/" is added even when the item is disabled or has no name, so a disabled item
            // with newLine "true" contributes only "/".
            if (isNewLine) {
                toolbarConfig.add("/");
            }
        }

        return toolbarConfig;
    }

    public static String getToolbarAsJson (PropertyService propertyService, boolean isMini) {
        List<String> toolbar = PropertyUtils.getToolbarAsList(propertyService, isMini);
        JsonArrayBuilder toolbarJsonBuilder = Json.createArrayBuilder();
        for (String itemName : toolbar) {
            if (itemName != null && !itemName.isEmpty()) {
                toolbarJsonBuilder.add(itemName);
            }
        }

        return toolbarJsonBuilder.build().toString();
    }

}
