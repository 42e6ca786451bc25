package com.welsarix.jeditor.settings.JEditorProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One plug-in setting, stored as Gson JSON under its name. After loading, nested maps in params
 * are LinkedTreeMap, lists are ArrayList and numbers are Double.
 */
public class JEditorProperty
{
    private String name;
    private String label;
    private String value;
    private String description;
    private List<String> available;
    @SuppressWarnings("rawtypes")
    private HashMap params;
    private String type;

    /**
     * Needed by Gson and JAXB.
     */
    public JEditorProperty()
    {
    }

    public JEditorProperty(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public JEditorProperty(String name, String label, String value, String description)
    {
        this(name, value);
        this.label = label;
        this.description = description;
    }

    @SuppressWarnings("rawtypes")
    public JEditorProperty(String name, String label, String value, String description, List<String> available, HashMap params)
    {
        this(name, label, value, description);
        this.available = available;
        this.params = params;
    }

    @SuppressWarnings("rawtypes")
    public JEditorProperty(String name, String label, String value, String description, List<String> available, HashMap params, String type)
    {
        this(name, label, value, description, available, params);
        this.type = type;
    }

    /**
     * Only the plug-in's own keys are settings: every "JEDITOR_" key and the replace rules. Other
     * keys, such as CACHE_CONTROL_FLAG or request parameters like atl_token, are refused.
     */
    public static boolean checkKey(String key)
    {
        return key != null && (key.startsWith("JEDITOR_") || key.equals("BOBRONIX_REPLACE_RULES"));
    }

    /**
     * The copy has its own available list and params map; the values inside them are shared.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public JEditorProperty cloneProperty()
    {
        return new JEditorProperty(name, label, value, description,
                available == null ? null : new ArrayList<>(available),
                params == null ? null : new HashMap(params), type);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<String> getAvailable()
    {
        return available;
    }

    @SuppressWarnings("rawtypes")
    public HashMap getParams()
    {
        return params;
    }

    @SuppressWarnings("rawtypes")
    public void setParams(HashMap params)
    {
        this.params = params;
    }

    public String getType()
    {
        return type;
    }
}
