// Stand-in for com.atlassian.jira.util.collect.MapBuilder: only what this plug-in calls.
package com.atlassian.jira.util.collect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder<K, V> {
    private final Map<K, V> map = new LinkedHashMap<>();

    private MapBuilder() {
    }

    public static <K, V> MapBuilder<K, V> newBuilder() { return new MapBuilder<>(); }

    public static <K, V> Map<K, V> build(K key, V value) { return MapBuilder.<K, V>newBuilder().add(key, value).toMap(); }

    public MapBuilder<K, V> add(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> toMap() { return Collections.unmodifiableMap(new LinkedHashMap<>(map)); }
}
