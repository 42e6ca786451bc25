/*
 * Transactional service to add, list, look up and remove SdPrep rows, where lookup and removal use
 * the entity ID column passed as a string.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

@Transactional
public interface SdPrepService
{
    SdPrep add(String portalStr, String templateId);

    List<SdPrep> getAll();

    SdPrep getById(String id);

    boolean removeById(String id);

}
