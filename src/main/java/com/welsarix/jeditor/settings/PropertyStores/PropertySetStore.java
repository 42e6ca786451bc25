/*
 * Persists editor properties in a PropertySet, each as JSON text under its own name. Only keys
 * accepted by JEditorProperty.checkKey count as editor keys. Every write first tries a cluster
 * lock for up to five seconds, and if the lock is not obtained, the write is skipped without
 * error. After writing, most writes refresh the CACHE_CONTROL_FLAG text entry and reset the Origin
 * singleton. Reads take no lock.
 */
package com.welsarix.jeditor.settings.PropertyStores;

import com.atlassian.beehive.ClusterLock;
import com.atlassian.beehive.ClusterLockService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.resource.PRBundle;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.utils.SystemUtils;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PropertySetStore implements JEditorConfig
{
    private final PropertySet propertySet;
    /**
     * Looked up by a fixed name, so all instances built from the same ClusterLockService share one
     * lock for writes.
     */
    private final ClusterLock updateLock;

    PropertySetStore(PropertySet propertySet, ClusterLockService clusterLockService)
    {
        this.propertySet = propertySet;
        this.updateLock = clusterLockService.getLockForName("jeditor.cachedPropertySet.update.lock");
    }

    @Override
    public Set<String> keys()
    {
        return getJEditorKeys();
    }

    @Override
    public boolean propertyExists(String key)
    {
        return propertySet.exists(key);
    }

    @Override
    public String loadText(String name)
    {
        return propertySet.getText(name);
    }

    @Override
    public JEditorProperty load(String key)
    {
        // Missing keys return null without any parsing attempt.
        if(!propertySet.exists(key)) return null;
        return loadPropertyJSON(key);
    }

    @Override
    public List<JEditorProperty> loadByType(String type)
    {
        Set<String> keys = getJEditorKeys();
        ArrayList<JEditorProperty> jEditorPropertyArrayList = new ArrayList<>();
        for(String key : keys) {
            JEditorProperty property = load(key);
            // Type matching ignores case, and entries that failed to parse, which load as null,
            // are skipped.
            if(property != null && type.equalsIgnoreCase(property.getType())) {
                jEditorPropertyArrayList.add(property);
            }
        }
        return jEditorPropertyArrayList;
    }

    @Override
    public List<JEditorProperty> loadByTypeInOrder(String type, String orderProperty)
    {
        List<JEditorProperty> properties = loadByType(type);
        // Each property's params must hold orderProperty as a decimal string, otherwise
        // Integer.valueOf throws. Numeric comparison puts "9" before "10", unlike string order.
        properties.sort((o1, o2) -> {
            Integer value1 = Integer.valueOf((String) o1.getParams().get(orderProperty));
            Integer value2 = Integer.valueOf((String) o2.getParams().get(orderProperty));
            return value1.compareTo(value2);
        });
        return properties;
    }

    @Override
    public List<JEditorProperty> exportAll()
    {
        List<JEditorProperty> sett = Lists.newArrayList();
        Set<String> keys = getJEditorKeys();
        for(String key : keys) {
            // A stored value that cannot be parsed loads as null and is left out.
            JEditorProperty property = load(key);
            if(property != null) sett.add(property);
        }
        return sett;

    }

    private JEditorProperty loadPropertyJSON(String key)
    {
        if(!propertyExists(key)) return null;
        String propertyText = propertySet.getText(key);
        Gson gson = new Gson();
        try {
            return gson.fromJson(propertyText, JEditorProperty.class);
        } catch (JsonSyntaxException ex) {
            // A parse failure is reported on standard output and returns null, so callers treat
            // the key as absent.
            System.out.println(PRBundle.getText("system.propertyNotParsed1") + key + PRBundle.getText("system.propertyNotParsed2"));
        }
        return null;
    }


    private Set<String> getJEditorKeys()
    {
        // Scans every PropertySet key and keeps only those that checkKey accepts.
        Collection<String> keys = propertySet.getKeys();
        Set<String> jeditorKeys = new HashSet<>();
        for(String key : keys) {
            if(JEditorProperty.checkKey(key)) {
                jeditorKeys.add(key);
            }
        }
        return jeditorKeys;
    }

    @Override
    public void save(JEditorProperty jEditorProperty)
    {
        savePropertyJSON(jEditorProperty, false);
    }

    @Override
    public void saveSilently(JEditorProperty jEditorProperty)
    {
        savePropertyJSON(jEditorProperty, true);
    }

    @Override
    public void save(String name, String value)
    {
        savePropertyText(name, value);
    }

    @Override
    public void remove(String key)
    {
        // If the lock is not obtained within five seconds, nothing is removed and no error is
        // raised.
        if(tryLockWithoutException(updateLock)) {
            try {
                // Removing a key that does not exist changes nothing, so neither the flag nor
                // Origin is touched.
                if(propertyExists(key)) {
                    propertySet.remove(key);
                    // The lock is already held here, so the unlocked variant is used.
                    setCacheControlUnsafely();
                    Origin.getInstance().reset();
                }
            } finally {
                updateLock.unlock();
            }
        }
    }

    @Override
    public void dropAll()
    {
        if(tryLockWithoutException(updateLock)) {
            try {
                Set<String> keys = getJEditorKeys();
                // Removes only editor keys; other entries in the PropertySet stay.
                for(String key : keys) propertySet.remove(key);
                Origin.getInstance().reset();
            } finally {
                updateLock.unlock();
            }
        }
    }

    @Override
    public void importAll(List<JEditorProperty> properties)
    {
        if(tryLockWithoutException(updateLock)) {
            try {
                //JSON serialization
                for(JEditorProperty property : properties) {
                    // Entries are written one at a time, so a failure part way leaves the earlier
                    // ones written. The flag is refreshed once, after the whole list.
                    Gson gson = new Gson();
                    propertySet.setText(property.getName(), gson.toJson(property));
                }
                setCacheControlUnsafely();
                Origin.getInstance().reset();
            } finally {
                updateLock.unlock();
            }
        }
    }

    private void savePropertyJSON(JEditorProperty jEditorProperty, boolean keepSilent)
    {
        if(tryLockWithoutException(updateLock)) {
            try {
                //JSON serialization
                Gson gson = new Gson();
                propertySet.setText(jEditorProperty.getName(), gson.toJson(jEditorProperty));
                // keepSilent skips only the flag refresh; Origin is still reset.
                if(!keepSilent) setCacheControlUnsafely();
                Origin.getInstance().reset();
            } finally {
                updateLock.unlock();
            }
        }
    }

    private void savePropertyText(String name, String value)
    {
        if(tryLockWithoutException(updateLock)) {
            try {
                propertySet.setText(name, value);
                setCacheControlUnsafely();
                Origin.getInstance().reset();
            } finally {
                updateLock.unlock();
            }
        }
    }

    private boolean tryLockWithoutException(ClusterLock lock)
    {
        try {
            // Waits up to five seconds, and an interruption counts as not acquiring the lock.
            return lock.tryLock(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public void setCacheControlSafely()
    {
        if(tryLockWithoutException(updateLock)) {
            try {
                // The flag's value comes from SystemUtils.calculateCacheControlFlag and is written
                // while the lock is held.
                propertySet.setText("CACHE_CONTROL_FLAG", SystemUtils.calculateCacheControlFlag());
                Origin.getInstance().reset();
            } finally {
                updateLock.unlock();
            }
        }
    }

    private void setCacheControlUnsafely()
    {
        // Takes no lock itself; every caller in this class already holds updateLock.
        propertySet.setText("CACHE_CONTROL_FLAG", SystemUtils.calculateCacheControlFlag());
    }

}
