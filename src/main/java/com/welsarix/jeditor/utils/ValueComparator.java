/*
 * Sorts string keys by their values in a given map, e.g. to list an id-to-name map by name.
 */
package com.welsarix.jeditor.utils;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Map;

public class ValueComparator implements Comparator<String> {

    Map<String, String> base;

    public ValueComparator(Map<String, String> base) {
        if (base == null) base = Maps.newHashMap();
        this.base = base;
    }

    // orders keys by their values ignoring case, then by key
    @Override
    public int compare(String a, String b) {
        String x = base.get(a).toLowerCase();
        String y = base.get(b).toLowerCase();
        if (x.equals(y)) {
            // Falling back to the key keeps keys with equal names distinct, so a TreeMap or
            // TreeSet keeps both.
            return a.compareTo(b);
        } else {
            return x.compareTo(y);
        }
    }
}
