/*
 * Gives public construction to PropertySetStore, whose constructor is package-private, and adds no
 * behaviour of its own.
 */
package com.welsarix.jeditor.settings.PropertyStores;

import com.atlassian.beehive.ClusterLockService;
import com.opensymphony.module.propertyset.PropertySet;

public class PluginSettingsStore extends PropertySetStore
{
    public PluginSettingsStore(PropertySet propertySet, ClusterLockService clusterLockService)
    {
        super(propertySet, clusterLockService);
    }

}
