/*
 * Keeps advanced parameters in the persistence service and serves reads from a shared cache under
 * two keys, one for all parameters and one for the SD ones only. Reads fetch JSON from the cache
 * and convert it to maps, and single lookups fall back to built-in defaults. Each write or delete
 * goes to the service first and then resets the cache keys it affects, so the cached JSON does not
 * keep values from before the change.
 */
package com.welsarix.jeditor.managers;

import com.welsarix.jeditor.ao.configuration.advanced.AdvancedService;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.utils.AdvancedUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedManagerImpl implements AdvancedManager
{
    private final CommonCache commonCache;
    private final AdvancedService advancedService;
    
    private static final Logger log = LoggerFactory.getLogger(AdvancedManagerImpl.class);
    
    public AdvancedManagerImpl(AdvancedService advancedService, CommonCache commonCache)
    {
        this.commonCache = commonCache;
        this.advancedService = advancedService;
    }

    @Override
    public String getAllParamsFromCache()
    {
        return commonCache.getCachedConfigByType("ADVANCED_ALL_PARAMS");
    }

    @Override
    public String getSdParamsFromCache()
    {
       return commonCache.getCachedConfigByType("ADVANCED_SD_PARAMS");
    }

    /**
     * A stored value wins over a default. If the cached map has paramName, its value is returned
     * even when a default exists; otherwise the answer comes from the defaults map, which may have
     * no entry either.
     */
    @Override
    public String getParamFromCache(String paramName)
    {
        Map<String, String> params = getAllParamsMapFromCache();
        
        if (params.containsKey(paramName))
        {
            return params.get(paramName);
        }
        else
        {
            return AdvancedUtils.Defaults.getDefaultParamsMap().get(paramName);
        }
    }

    @Override
    public Map<String, String> getAllParamsMapFromCache()
    {
        String paramsJson = getAllParamsFromCache();
        
        // Only the exact text "{}" skips the converter and gives a new, modifiable empty map; any
        // other text, such as "{ }", goes to jsonToMap.
        if (paramsJson.equals("{}"))
        {
            return new HashMap<>();
        }
        else
        {
            return AdvancedUtils.Convertors.jsonToMap(paramsJson);
        }
    }

    @Override
    public Map<String, String> getSdParamsMapFromCache()
    {
        String paramsJson = getSdParamsFromCache();
        
        if (paramsJson.equals("{}"))
        {
            return new HashMap<>();
        }
        else
        {
            return AdvancedUtils.Convertors.jsonToMap(paramsJson);
        }
    }
    
    @Override
    public void setParam(String paramName, String paramValue)
    {
        if (isParamNameValuePairValid(paramName, paramValue))
        {
            // The write comes before the cache resets, because resetting first could let a read in
            // between cache the old JSON again. Both keys are reset since this name may belong to
            // either set.
            advancedService.setAdvancedParam(paramName, paramValue);
            
            //Invalidate Cache
            commonCache.resetOne("ADVANCED_ALL_PARAMS");
            commonCache.resetOne("ADVANCED_SD_PARAMS");
        }
        else
        {
            log.warn("JEDITOR Advanced Parameters Manager: unable to create a new parameter; name/value pair failed validation");
            log.warn("JEDITOR Advanced Parameters Manager: NAME must be non-null, non-empty, less than 256 chars; provided input: " + paramName);
            log.warn("JEDITOR Advanced Parameters Manager: VALUE must be non-empty, less than 256 chars; provided input: " + paramValue);
        }
    }

    @Override
    public boolean isParamNameValuePairValid(String paramName, String paramValue)
    {
        // The name must be 1 to 255 characters, so both "" and a 256-character name are rejected
        // before the value is checked.
        if (paramName == null || paramName.isEmpty() || paramName.length() > 255)
            return false;
        
        // Value must be non-null and 1 to 255 characters long.
        if (paramValue != null && !paramValue.isEmpty() && paramValue.length() <= 255)
            return true;
        else
            return false;
    }

    @Override
    public void restoreDefaults()
    {
        //SD Advanced parameters are kept here; see restoreSdDefaults()
        advancedService.deleteNonSdParams();

        // Only the all-params key is reset; the SD key stays valid because no SD rows were
        // deleted.
        commonCache.resetOne("ADVANCED_ALL_PARAMS");
    }

    @Override
    public void restoreSdDefaults()
    {
        advancedService.deleteSdParams();
        
        commonCache.resetOne("ADVANCED_SD_PARAMS");
        // The all-params entry holds the SD parameters too.
        commonCache.resetOne("ADVANCED_ALL_PARAMS");
    }
    
}
