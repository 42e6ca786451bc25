/*
 * Transactional access to Advanced name/value parameters: read one or all, upsert by name, and
 * read or delete either the SD_ prefixed group or all the others.
 */
package com.welsarix.jeditor.ao.configuration.advanced;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.Map;

@Transactional
public interface AdvancedService
{
    Advanced getAdvancedParam(String name);
    Advanced[] getAllParams();
    Map<String, String> getAllParamsMap();
    Map<String, String> getSdParamsMap();
    void setAdvancedParam(String name, String value);
    void deleteNonSdParams();
    void deleteSdParams();
}
