/*
 * Reads parameter maps whose values are String arrays and returns null when the key is absent.
 */
package com.welsarix.jeditor.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class ActionsParamUtils {


    public static String getSingleParam(Map actionParams, String propertyName){
        if (actionParams.containsKey(propertyName)){
            String[] values = (String[]) actionParams.get(propertyName);
            // Only the first value counts; a null or empty value returns null, and an empty array
            // throws ArrayIndexOutOfBoundsException.
            if (values[0] != null && !values[0].isEmpty())
                return values[0];
        }
        return null;
    }

    public static List<String> getMultiParam(Map actionParams, String propertyName){
        if (actionParams.containsKey(propertyName)){
            return Lists.newArrayList((String[]) actionParams.get(propertyName));
        }
        return null;
    }
}
