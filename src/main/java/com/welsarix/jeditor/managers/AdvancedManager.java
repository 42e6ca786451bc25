/*
 * Contract for advanced parameters: reads come from cached JSON or maps, writes check the
 * name/value pair first, and the general set and the SD set are restored separately.
 */
package com.welsarix.jeditor.managers;

import java.util.Map;

public interface AdvancedManager
{
    String getAllParamsFromCache();
    
    String getSdParamsFromCache();
    
    Map<String, String> getAllParamsMapFromCache();
    
    Map<String, String> getSdParamsMapFromCache();
    
    String getParamFromCache(String paramName);
    
    void setParam(String paramName, String paramValue);
    
    boolean isParamNameValuePairValid(String paramName, String paramValue);
    
    void restoreDefaults();
    
    void restoreSdDefaults();
}
