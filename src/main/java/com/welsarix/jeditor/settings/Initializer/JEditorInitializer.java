/*
 * Brings stored editor settings up to this code's settings version at startup. A missing init flag
 * wipes the store and loads every default. A flag holding a different value merges in new defaults
 * and runs the version-specific Updater. A matching flag does nothing. In the first path the flag
 * is written only after the defaults are stored, so an interrupted first run starts over next
 * time.
 */
package com.welsarix.jeditor.settings.Initializer;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.settings.Updates.Updater;
import com.welsarix.jeditor.utils.PropertyUtils;

public class JEditorInitializer
{
    /**
     * Key under which the stored settings version is kept; initSettings compares its value with
     * JEDITOR_INIT_FLAG_VERSION.
     */
    private final String JEDITOR_INIT_FLAG = "JEDITOR_INIT_FLAG";
    private final String JEDITOR_INIT_FLAG_VERSION = "1.43";
    private PropertyService propertyService;

    public JEditorInitializer(PropertyService propertyService)
    {
        this.propertyService = propertyService;
    }


    public void initSettings()
    {
        JEditorProperty initProp = propertyService.getProperty(JEDITOR_INIT_FLAG);
        if(initProp == null) {
            firstInit();
        }
        else if(!initProp.getValue().equals(JEDITOR_INIT_FLAG_VERSION)) {
            // The old version is read before updateProperty overwrites the flag, because the
            // Updater needs both the old and the new version.
            String oldVer = initProp.getValue();
            updateProperty();
            specificUpdate(propertyService, oldVer, JEDITOR_INIT_FLAG_VERSION);
        }
    }

    public void setInitProperty()
    {
        // Saved silently, so writing the flag on its own does not refresh the cache-control flag.
        propertyService.setPropertySilently(new JEditorProperty(JEDITOR_INIT_FLAG, JEDITOR_INIT_FLAG_VERSION));
    }

    private void firstInit()
    {
        propertyService.dropAllProperty();
        propertyService.init(true);//set default property configuration
        setInitProperty();
    }

    private void updateProperty()
    {
        // With override false, keys that are already stored keep their value and params, and only
        // missing default keys are added.
        propertyService.init(false);
        setInitProperty();
        PropertyUtils.updateCacheControlFlag();
    }

    private void specificUpdate(PropertyService propertyService, String oldV, String newV)
    {
        Updater updater = new Updater(propertyService, oldV, newV);
        updater.runUpdate();
    }
}
