/*
 * Contract for managing Scheme rows by string id, plus a list of every row's template id.
 * @Transactional asks Active Objects to wrap each call in a transaction.
 */
package com.welsarix.jeditor.ao.servicedesk.scheme;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

@Transactional
public interface SchemeService {
    Scheme create(String portalId, String requestTypeId, String fieldId, String toolbarId, String templateId);

    boolean update(String id, String portalId, String requestTypeId, String fieldId, String toolbarId, String templateId);

    List<Scheme> getAll();

    List<String> getAllTemplateIds();

    Scheme getById(String id);

    boolean remove(String id);
}
