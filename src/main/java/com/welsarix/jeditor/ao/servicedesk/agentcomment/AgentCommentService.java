/*
 * Contract for creating, updating, listing, fetching and removing AgentComment rows by string id.
 * @Transactional asks Active Objects to run each call in a transaction.
 */
package com.welsarix.jeditor.ao.servicedesk.agentcomment;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

@Transactional
public interface AgentCommentService {
    AgentComment create(String portalId, String projectId, boolean allTypes, String types);

    boolean update(String id, String portalId, String projectId, boolean allTypes, String types);

    List<AgentComment> getAll();

    AgentComment getById(String id);

    boolean remove(String id);
}
