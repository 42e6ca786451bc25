/*
 * Transactional contract for toolbar records: create, change, look up and remove toolbars by
 * numeric id passed as a string or by name, with a separate Default toolbar.
 */
package com.welsarix.jeditor.ao.servicedesk.toolbar;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

@Transactional
public interface SdToolbarService {
    SdToolbar create(String name, String config);
    SdToolbar createDefault();
    boolean update(String toolbarId, String name, String config);
    boolean updateDefault(String config);
    List<SdToolbar> getAll();
    SdToolbar getById(String toolbarId);
    SdToolbar getByName(String name);
    boolean remove(String toolbarId);
}
