/*
 * Reads and writes Advanced parameter rows through ActiveObjects, treating the table as a
 * name-to-value map. Every bulk method starts from getAllParams and splits rows by whether the
 * name begins with SD_, so that group and the rest can be read or cleared independently.
 * setAdvancedParam is an upsert: it looks the name up and either updates the value in place or
 * hands off to createAdvancedParam, which checks lengths before inserting and only logs warnings
 * when the pair is rejected.
 */
package com.welsarix.jeditor.ao.configuration.advanced;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedServiceImpl implements AdvancedService
{
    private final ActiveObjects activeObjects;
    private static final Logger log = LoggerFactory.getLogger(AdvancedServiceImpl.class);

    public AdvancedServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public Advanced getAdvancedParam(String name)
    {
        // The name column is unique, so at most one row is expected; no match gives null.
        Advanced [] queryResults = activeObjects.find(Advanced.class, Query.select().where("NAME = ?",  name));

        if (queryResults == null || queryResults.length == 0)
        {
            return null;
        }

        return queryResults[0];
    }

    @Override
    public Advanced[] getAllParams()
    {
        return activeObjects.find(Advanced.class);
    }

    @Override
    public Map<String, String> getAllParamsMap()
    {
        Advanced [] params = getAllParams();

        HashMap<String, String> map = new HashMap<>();
        for (Advanced param : params)
        {
            // Each row becomes an entry keyed by its name; an empty table gives an empty map.
            map.put(param.getName(), param.getValue());
        }

        return map;
    }

    @Override
    public Map<String, String> getSdParamsMap()
    {
        Advanced [] params = getAllParams();

        HashMap<String, String> map = new HashMap<>();
        for (Advanced param : params)
        {
            // The prefix test is case-sensitive, so a name such as sd_x is left out of this map
            // and counts as a non-SD parameter.
            if (param.getName().startsWith("SD_"))
                map.put(param.getName(), param.getValue());
        }

        return map;
    }

    @Override
    public void setAdvancedParam(String name, String value)
    {
        Advanced param = getAdvancedParam(name);

        if (param == null)
        {
            createAdvancedParam(name, value);
            return;
        }
        // An existing row gets the new value without the length checks that creation applies.
        param.setValue(value);
        param.save();
    }

    @Override
    public void deleteNonSdParams()
    {
        Advanced [] params = getAllParams();
        // All rows whose name does not begin with SD_ are removed in a single delete call; the SD_
        // rows stay.
        Advanced [] nonSdParams = Arrays.stream(params).filter(param -> !param.getName().startsWith("SD_")).toArray(Advanced[]::new);
        activeObjects.delete(nonSdParams);
    }

    @Override
    public void deleteSdParams()
    {
        Advanced [] params = getAllParams();
        Advanced [] sdParams = Arrays.stream(params).filter(param -> param.getName().startsWith("SD_")).toArray(Advanced[]::new);
        activeObjects.delete(sdParams);
    }

    private void createAdvancedParam(String name, String value)
    {
        // The limits match the 255-character columns; for example a 255-character name passes,
        // while a 256-character one is refused with warnings and no row is written.
        if (name != null && !name.isEmpty() && name.length() <= 255 && !value.isEmpty() && value.length() <= 255)
        {
            // Columns are set by their database names at creation, so both non-null columns are
            // filled on insert.
            activeObjects.create(Advanced.class, ImmutableMap.of("NAME", name, "VALUE", value));
        }
        else
        {
            log.warn("JEDITOR Advanced Parameters Service: unable to create a new parameter; name/value pair failed validation");
            log.warn("JEDITOR Advanced Parameters Service: NAME must be non-null, non-empty, less than 256 chars; provided input: " + name);
            log.warn("JEDITOR Advanced Parameters Service: VALUE must be non-empty, less than 256 chars; provided input: " + value);
        }
    }
}
