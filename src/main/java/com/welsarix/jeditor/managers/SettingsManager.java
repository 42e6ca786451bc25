/*
 * Contract for single named settings: read a value, validate a name or pair, set a value
 * (returning a boolean), restore defaults as a Settings object, and clear the settings cache.
 */
package com.welsarix.jeditor.managers;

import com.welsarix.jeditor.ao.configuration.settings.Settings;

public interface SettingsManager
{
    String getParameter(String parameterName);
    
    boolean setParameter(String parameterName, String parameterValue);
    
    boolean validateParameter(String parameterName, String parameterValue);
    
    boolean validateParameterName(String parameterName);
    
    Settings restoreDefaultSettings();

    void resetSettingsCache();
}
