/*
 * Creates, edits, lists and deletes Scheme rows through an injected ActiveObjects handle. Writes
 * are gated by paramsAreInvalid, which demands all five ids, and report a rejection as null or
 * false. update and remove reach rows through getById, which converts the string id and turns
 * lookup errors into null. getAllTemplateIds builds on getAll, so it reads every row in the table.
 */
package com.welsarix.jeditor.ao.servicedesk.scheme;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import java.util.List;

import net.java.ao.DBParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemeServiceImpl implements SchemeService {
    private final ActiveObjects activeObjects;

    private static final Logger log = LoggerFactory.getLogger(SchemeServiceImpl.class);

    public SchemeServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public Scheme create(String portalId, String requestTypeId, String fieldId, String toolbarId, String templateId){
        if (paramsAreInvalid(portalId, requestTypeId, fieldId, toolbarId, templateId)) {
            return null;
        }

        // The row is inserted empty and holds its values only once the setters run and save writes
        // them.
        Scheme scheme = activeObjects.create(Scheme.class, new DBParam[0]);

        scheme.setPortalId(portalId);
        scheme.setRequestTypeId(requestTypeId);
        scheme.setFieldId(fieldId);
        scheme.setToolbarId(toolbarId);
        scheme.setTemplateId(templateId);
        scheme.save();

        return scheme;
    }

    @Override
    public boolean update(String id, String portalId, String requestTypeId, String fieldId, String toolbarId, String templateId) {
        if (paramsAreInvalid(portalId, requestTypeId, fieldId, toolbarId, templateId)) {
            return false;
        }

        // Validation runs before the lookup, so an invalid payload returns false without reading
        // the database, even for an id that does not exist.
        Scheme scheme = getById(id);

        if (scheme != null) {
            scheme.setPortalId(portalId);
            scheme.setRequestTypeId(requestTypeId);
            scheme.setFieldId(fieldId);
            scheme.setToolbarId(toolbarId);
            scheme.setTemplateId(templateId);
            scheme.save();

            return true;
        }

        return false;
    }

    @Override
    public List<Scheme> getAll() {
        Scheme[] schemes = activeObjects.find(Scheme.class);

        // A null result from find becomes an empty list, so callers can iterate without a null
        // check.
        if (schemes != null) {
            return Lists.newArrayList(schemes);
        }

        return Lists.newArrayList();
    }

    @Override
    public List<String> getAllTemplateIds() {
        List<Scheme> schemes = getAll();

        List<String> templateIds = Lists.newArrayList();

        // One entry per row with duplicates kept: two schemes sharing a template id add that id
        // twice.
        for (Scheme scheme : schemes) {
            templateIds.add(scheme.getTemplateId());
        }

        return templateIds;
    }

    @Override
    public Scheme getById(String id) {
        try {
            // A null or non-numeric id such as "12a" makes parseInt throw; the catch logs it and
            // returns null, which update and remove treat as not found.
            return activeObjects.get(Scheme.class, Integer.parseInt(id));
        } catch (Exception exception) {
            log.error("JEDITOR: failed to retrieve SD scheme with id " +  id, exception);
            return null;
        }
    }

    @Override
    public boolean remove(String id) {
        Scheme scheme = getById(id);

        if (scheme != null) {
            try {
                // Any exception from the delete is logged and mapped to false rather than thrown.
                activeObjects.delete(scheme);
                return true;
            } catch (Exception exception) {
                log.error("JEDITOR: failed to delete SD scheme with id " +  id, exception);
                return false;
            }
        }

        return false;
    }

    /**
     * Checks the five ids in parameter order and stops at the first that is null, empty or over
     * 255 characters, logging that id's message. For example, a 256-character toolbarId with valid
     * portal, request type and field ids fails at the toolbar check.
     */
    private boolean paramsAreInvalid(String portalId, String requestTypeId, String fieldId, String toolbarId, String templateId) {
        if (portalId == null || portalId.isEmpty() || portalId.length() > 255) {
            log.error("JEDITOR: failed to create a SD scheme. Cause: Portal Id property is invalid.");
            return true;
        }
        if (requestTypeId == null || requestTypeId.isEmpty() || requestTypeId.length() > 255) {
            log.error("JEDITOR: failed to create a SD scheme. Cause: Request Type Id is invalid.");
            return true;
        }
        if (fieldId == null || fieldId.isEmpty() || fieldId.length() > 255) {
            log.error("JEDITOR: failed to create a SD scheme. Cause: Field Id is invalid.");
            return true;
        }
        if (toolbarId == null || toolbarId.isEmpty() || toolbarId.length() > 255) {
            log.error("JEDITOR: failed to create a SD scheme. Cause: Toolbar Id is invalid.");
            return true;
        }
        if (templateId == null || templateId.isEmpty() || templateId.length() > 255) {
            log.error("JEDITOR: failed to create a SD scheme. Cause: Template Id is invalid.");
            return true;
        }
        
        return false;
    }
}
