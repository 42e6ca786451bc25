/*
 * Serves editor settings by layering a JEditorConfig store over a built-in DefaultValuesStore.
 * Reads fall back to the default when the store has no entry, and every write is delegated to the
 * store. init copies defaults into the store. It either replaces stored entries or keeps their
 * value and params on top of the default's other fields. The map-based setProperty turns request
 * parameters into property updates, touching only keys that JEditorProperty.checkKey accepts.
 */
package com.welsarix.jeditor.settings.PropertyProviders;

import com.welsarix.jeditor.resource.PRBundle;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyStores.DefaultValuesStore;
import com.welsarix.jeditor.settings.PropertyStores.JEditorConfig;
import com.welsarix.jeditor.utils.ActionsParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InlinePropertyService implements PropertyService
{
    private JEditorConfig jEditorConfig;
    /**
     * Built-in defaults, consulted by getCalculatedProperty and init; this class only reads them.
     */
    private JEditorConfig defaultValues;

    public InlinePropertyService(JEditorConfig jEditorConfig)
    {
        this.jEditorConfig = jEditorConfig;
        this.defaultValues = new DefaultValuesStore();
    }

    @Override
    public Set<String> getJEditorKeys()
    {
        return jEditorConfig.keys();
    }

    @Override
    public JEditorProperty getProperty(String name)
    {
        // Returns the stored property, or the default when the store returns null for the name.
        return getCalculatedProperty(name);
    }

    @Override
    public List<JEditorProperty> getPropertiesByType(String type)
    {
        // Reads only the store, so defaults that init has not yet copied in are not listed.
        return jEditorConfig.loadByType(type);
    }

    @Override
    public List<JEditorProperty> getPropertiesByTypeInOrder(String type, String orderProperty)
    {
        return jEditorConfig.loadByTypeInOrder(type, orderProperty);
    }

    @Override
    public void setProperty(JEditorProperty jEditorProperty)
    {
        setActualProperty(jEditorProperty);
    }

    @Override
    public void setPropertySilently(JEditorProperty jEditorProperty)
    {
        jEditorConfig.saveSilently(jEditorProperty);
    }

    @Override
    public void setTextProperty(String name, String value)
    {
        setActualTextProperty(name, value);
    }

    @Override
    public void setCacheControlProperty()
    {
        jEditorConfig.setCacheControlSafely();
    }

    @Override
    public String getTextProperty(String name)
    {
        return getActualTextProperty(name);
    }

    @Override
    public boolean exists(String key)
    {
        return jEditorConfig.propertyExists(key);
    }


    @Override
    public void setProperty(Map actionParams)
    {
        Set<String> keys = actionParams.keySet();
        List<JEditorProperty> propertyList = new ArrayList<>();
        for(String key: keys) {
            // Keys rejected by checkKey are skipped, so unrelated request parameters are ignored.
            if(JEditorProperty.checkKey(key)) {
                // Because the lookup falls back to defaults, a key known only to the defaults is
                // still accepted and then saved to the store.
                JEditorProperty jEditorProperty = getCalculatedProperty(key);
                if(jEditorProperty != null) {
                    jEditorProperty.setValue(ActionsParamUtils.getSingleParam(actionParams, key));
                    propertyList.add(jEditorProperty);
                }
                else {
                    // An accepted key with neither a stored nor a default property aborts the
                    // whole call before anything is written, since saving happens only after the
                    // loop.
                    throw new RuntimeException(PRBundle.getText("system.propertyNotInit1") + " " + key + " " +
                            PRBundle.getText("system.propertyNotInit2"));
                }
            }
        }
        if(!propertyList.isEmpty()) {
            // Every collected change is written in one importAll call.
            setActualPropertyList(propertyList);
        }
    }

    @Override
    public void removeProperty(String key)
    {
        jEditorConfig.remove(key);
    }

    @Override
    public void init(boolean override)
    {
        List<JEditorProperty> propertyList = new ArrayList<>();
        for(String key : defaultValues.keys()) {
            JEditorProperty jEditorPropertyActual = getActualProperty(key);
            // Example: with override false, a default key absent from the store is added as the
            // default. With override true, every default key is reset to its default.
            if(override || jEditorPropertyActual == null) {
                propertyList.add(defaultValues.load(key));
            }
            else {
                // The stored entry keeps the user's value and params but takes every other field
                // from the current default.
                JEditorProperty defValue = defaultValues.load(key).cloneProperty();
                defValue.setValue(jEditorPropertyActual.getValue());
                defValue.setParams(jEditorPropertyActual.getParams());
                propertyList.add(defValue);
            }
        }
        // Keys that exist only in the store and not in the defaults are never touched by init.
        if(!propertyList.isEmpty()) {
            setActualPropertyList(propertyList);
        }
    }

    @Override
    public void restoreDefault()
    {
        // Resets every default key but leaves stored keys that have no default in place.
        init(true);
    }

    @Override
    public void dropAllProperty()
    {
        jEditorConfig.dropAll();
    }

    private JEditorProperty getCalculatedProperty(String name)
    {
        JEditorProperty jEditorProperty = getActualProperty(name);
        if(jEditorProperty != null) {
            return jEditorProperty;
        }
        else {
            return defaultValues.load(name);
        }
    }

    private JEditorProperty getActualProperty(String name)
    {
        return jEditorConfig.load(name);
    }

    private void setActualProperty(JEditorProperty jEditorProperty)
    {
        jEditorConfig.save(jEditorProperty);
    }

    private void setActualPropertyList(List<JEditorProperty> propertyList)
    {
        jEditorConfig.importAll(propertyList);
    }

    private void setActualTextProperty(String name, String value)
    {
        jEditorConfig.save(name, value);
    }

    private String getActualTextProperty(String name)
    {
        return jEditorConfig.loadText(name);
    }

    @Override
    public List<JEditorProperty> exportSettings()
    {
        return jEditorConfig.exportAll();
    }

    @Override
    public void importSettings(List<JEditorProperty> settings)
    {
        jEditorConfig.importAll(settings);
    }
}
