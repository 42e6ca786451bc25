/*
 * Contract for reading and writing editor settings by key, by type or from request parameters. It
 * also covers whole-set maintenance: initialization from defaults, reset, drop, export and import.
 */
package com.welsarix.jeditor.settings.PropertyProviders;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PropertyService
{
    Set<String> getJEditorKeys();

    JEditorProperty getProperty(String name);
    List<JEditorProperty> getPropertiesByType(String type);
    List<JEditorProperty> getPropertiesByTypeInOrder(String type, String orderProperty);

    void setProperty(JEditorProperty jEditorProperty);
    void setPropertySilently(JEditorProperty jEditorProperty);
    void setTextProperty(String name, String value);
    void setCacheControlProperty();

    String getTextProperty(String name);

    void setProperty(Map actionParams);
    void removeProperty(String key);
    boolean exists(String key);

    /**
     * In InlinePropertyService, true replaces stored values with defaults, and false keeps the
     * stored value and params.
     */
    void init(boolean override);

    void restoreDefault();
    void dropAllProperty();

    List<JEditorProperty> exportSettings();
    void importSettings(List<JEditorProperty> settings);
}
