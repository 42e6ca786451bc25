/*
 * Stores and edits AgentComment rows through an injected ActiveObjects handle. create and update
 * first pass their input through paramsAreInvalid and report a rejection as null or false rather
 * than throwing. update and remove find the row with getById, which parses the string id and turns
 * any failure into null. Each write sets all four columns and then calls save so the values reach
 * the database.
 */
package com.welsarix.jeditor.ao.servicedesk.agentcomment;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import java.util.List;

import net.java.ao.DBParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentCommentServiceImpl implements AgentCommentService {
    private final ActiveObjects activeObjects;

    private static final Logger log = LoggerFactory.getLogger(AgentCommentServiceImpl.class);

    public AgentCommentServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public AgentComment create(String portalId, String projectId, boolean allTypes, String types){
        if (paramsAreInvalid(portalId, projectId, allTypes, types)) {
            return null;
        }

        // The empty DBParam array inserts a row with no initial values; the setters and save below
        // fill it in.
        AgentComment agentComment = activeObjects.create(AgentComment.class, new DBParam[0]);

        agentComment.setPortalId(portalId);
        agentComment.setProjectId(projectId);
        agentComment.setAllTypes(allTypes);
        agentComment.setTypes(types);
        agentComment.save();

        return agentComment;
    }

    @Override
    public boolean update(String id, String portalId, String projectId, boolean allTypes, String types) {
        if (paramsAreInvalid(portalId, projectId, allTypes, types)) {
            return false;
        }

        AgentComment agentComment = getById(id);

        if (agentComment != null) {
            agentComment.setPortalId(portalId);
            agentComment.setProjectId(projectId);
            agentComment.setAllTypes(allTypes);
            agentComment.setTypes(types);
            agentComment.save();

            return true;
        }

        return false;
    }

    @Override
    public List<AgentComment> getAll() {
        AgentComment[] records = activeObjects.find(AgentComment.class);

        if (records != null) {
            return Lists.newArrayList(records);
        }

        return Lists.newArrayList();
    }

    @Override
    public AgentComment getById(String id) {
        try {
            // Integer.parseInt throws for null or non-numeric input such as "abc", and the catch
            // logs it and returns null, which update and remove treat as not found.
            return activeObjects.get(AgentComment.class, Integer.parseInt(id));
        } catch (Exception exception) {
            log.error("JEDITOR: failed to retrieve SD scheme with id " +  id, exception);
            return null;
        }
    }

    @Override
    public boolean remove(String id) {
        AgentComment agentComment = getById(id);

        if (agentComment != null) {
            try {
                // A failed delete is logged and returned as false, just as an unresolved id is, so
                // callers cannot tell the two apart.
                activeObjects.delete(agentComment);
                return true;
            } catch (Exception exception) {
                log.error("JEDITOR: failed to delete SD scheme with id " +  id, exception);
                return false;
            }
        }

        return false;
    }

    /**
     * Returns true, after logging the first rule broken: both ids must be 1 to 255 characters,
     * types may be null but not empty, and a null types passes only when allTypes is true. For
     * example allTypes=false with types=null is rejected, allTypes=true with types=null passes,
     * and types="" fails either way.
     */
    private boolean paramsAreInvalid(String portalId, String projectId, boolean allTypes, String types) {
        if (portalId == null || portalId.isEmpty() || portalId.length() > 255) {
            log.error("JEDITOR: failed to create a SD agent comment record. Cause: Portal Id property is invalid.");
            return true;
        }
        if (projectId == null || projectId.isEmpty() || projectId.length() > 255) {
            log.error("JEDITOR: failed to create a SD agent comment record. Cause: Request Type Id is invalid.");
            return true;
        }

        if (types != null && types.isEmpty()) {
            log.error("JEDITOR: failed to create a SD agent comment record. Cause: types (values) argument cannot be empty.");
            return true;   
        }

        if (!allTypes && types == null) {
            log.error("JEDITOR: failed to create a SD agent comment record. Cause: invalid Request Types configuration.");
            return true;
        }
        
        return false;
    }
}
