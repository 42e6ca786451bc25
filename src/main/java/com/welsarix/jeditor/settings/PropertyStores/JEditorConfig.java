/*
 * Storage contract for editor properties and plain text values by key, with queries by type, bulk
 * import and export, a full drop, and refreshing of the cache-control flag.
 */
package com.welsarix.jeditor.settings.PropertyStores;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;

import java.util.List;
import java.util.Set;

public interface JEditorConfig
{
    void save(JEditorProperty jEditorProperty);
    /**
     * In PropertySetStore this differs from save only in leaving the cache-control flag unchanged.
     */
    void saveSilently(JEditorProperty jEditorProperty);
    void save(String name, String value);
    String loadText(String name);
    void remove(String key);

    JEditorProperty load(String key);
    List<JEditorProperty> loadByType(String type);
    List<JEditorProperty> loadByTypeInOrder(String type, String orderProperty);
    List<JEditorProperty> exportAll();

    void importAll(List<JEditorProperty> properties);

    Set<String> keys();

    void dropAll();
    boolean propertyExists(String key);

    void setCacheControlSafely();
}
