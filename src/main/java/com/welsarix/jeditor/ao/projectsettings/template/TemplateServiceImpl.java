/*
 * Stores project-level templates through ActiveObjects. create and update share one validator,
 * paramsAreInvalid, and both then set every column and save; update and remove first resolve the
 * string id through getById. Lookups catch exceptions, log them and return null, so callers get
 * null both for a missing row and for a failure. getManyByProjectId returns null on failure but an
 * empty list when no template matches. The shared flag is never validated.
 */
package com.welsarix.jeditor.ao.projectsettings.template;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class TemplateServiceImpl implements TemplateService {
	private final ActiveObjects activeObjects;
	
    private static final Logger log = LoggerFactory.getLogger(TemplateServiceImpl.class);
	
	public TemplateServiceImpl(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
	
	@Override
	public Template create(String name, String description, String body, String projectId, String visibilityTypes, String visibilityFields, String visibilityUserGroups, String prepopulationTypes, String prepopulationFields, boolean shared) {
		// Validate input params
		if (paramsAreInvalid(name, description, body, projectId, visibilityTypes, visibilityFields, visibilityUserGroups, prepopulationTypes, prepopulationFields)) {
			// A null from create means validation failed; the reason is only in the log.
			return null;
		}

		// The row is inserted with no initial values, and the setters below only change the entity
		// until save() writes them.
		Template template = activeObjects.create(Template.class, new DBParam[0]);
		
		template.setName(name);
		template.setDescription(description);
		template.setBody(body);
		template.setProjectId(projectId);
		template.setVisibilityTypes(visibilityTypes);
		template.setVisibilityFields(visibilityFields);
		template.setVisibilityUserGroups(visibilityUserGroups);
		template.setPrepopulationTypes(prepopulationTypes);
		template.setPrepopulationFields(prepopulationFields);
		template.setShared(shared);
		
		template.save();

		return template;
	}

	@Override
	public Template update(String id, String name, String description, String body, String projectId, String visibilityTypes, String visibilityFields, String visibilityUserGroups, String prepopulationTypes, String prepopulationFields, boolean shared) {
		// Validate input params
		if (paramsAreInvalid(name, description, body, projectId, visibilityTypes, visibilityFields, visibilityUserGroups, prepopulationTypes, prepopulationFields)) {
			// Validation runs before the lookup, so invalid input returns null even for an id that
			// exists.
			return null;
		}
		
		// getById also returns null for a null id, a non-numeric id such as "4x2" (parseInt fails)
		// or a failed load, and each of these ends in the else branch.
		Template template = getById(id);

		if (template != null) {
    		template.setName(name);
    		template.setDescription(description);
    		template.setBody(body);
    		template.setProjectId(projectId);
    		template.setVisibilityTypes(visibilityTypes);
    		template.setVisibilityFields(visibilityFields);
    		template.setVisibilityUserGroups(visibilityUserGroups);
    		template.setPrepopulationTypes(prepopulationTypes);
    		template.setPrepopulationFields(prepopulationFields);
    		template.setShared(shared);
    		
    		template.save();
			
			return template;
		} else {
			return null;
		}
	}
	
	@Override
	public List<Template> getAll() {
		List<Template> templates = Lists.newArrayList();
		
		// stream feeds each row to templates::add one at a time; the list starts empty, so no rows
		// gives an empty list.
		activeObjects.stream(Template.class, templates::add);
		
		return templates;
	}
	
	@Override
	public List<Template> getManyByProjectId(String projectId) {
		List<Template> templatesByProjectId = null;
		
		try {
			Template[] templatesByProjectIdSinglets;
			// Matches PROJECT_ID by exact string equality through a bound parameter, the column
			// covered by the getProjectId index.
			templatesByProjectIdSinglets = activeObjects.find(
				Template.class, 
				Query.select().where("PROJECT_ID = ?", projectId)
			);
		
			if (templatesByProjectIdSinglets != null) {
				templatesByProjectId = Lists.newArrayList(templatesByProjectIdSinglets);
			} else {
				// If templates are not found - return empty list
				templatesByProjectId = Lists.newArrayList();
			}
		} catch (Exception e) {
			log.error("JEDITOR: failed to retrieve project-level templates by project id; id = " + projectId, e);
			
			// Null here signals a failed query, as distinct from the empty list returned when
			// nothing matches.
			templatesByProjectId = null;
		}
		
		return templatesByProjectId;
	}
	
	@Override
	public Template getById(String id) {
		if (id == null) {
			log.error("JEDITOR: failed to retrieve a project-level template by id. Cause: parameter id is NULL");	
			
			return null;
		}
		
		Template template = null;
		
		try {
			// The id must parse as a decimal int: "42" loads row 42, while "4x2" throws
			// NumberFormatException, which is caught below and logged.
			template = activeObjects.get(Template.class, Integer.parseInt(id));
		} catch (Exception e) {
			log.error("JEDITOR: failed to retrieve a project-level template by id; id = " + id, e);
			
			template = null;
		}
		
		return template;
	}
	
	@Override
	public boolean remove(String id) {
		// Any null from getById, whether for a bad id or a missing row, leads to the else branch
		// and returns false.
		Template template = getById(id);
		
		if (template != null) {
			try {
				// A failure in delete is logged and reported as false rather than propagated.
				activeObjects.delete(template);
				
				return true;
			} catch (Exception e) {
				log.error("JEDITOR: failed to delete a project-level template by id; id = " + id, e);
				
				return false;
			}
		} else {
			log.error("JEDITOR: failed to delete a project-level template by id; id = " + id);	
			
			return false;
		}
	}
	
	/**
	 * Checks the arguments in a fixed order and stops at the first failure, so each call logs only
	 * one cause. Name, description and projectId must be 1 to 255 characters: a 255-character name
	 * passes, but a 256-character one fails. The body and the five visibility and prepopulation
	 * strings only need to be non-null and non-empty, with no upper bound.
	 */
	private boolean paramsAreInvalid(String name, String description, String body, String projectId, String visibilityTypes, String visibilityFields, String visibilityUserGroups, String prepopulationTypes, String prepopulationFields) {
		if (name == null || name.isEmpty() || name.length() > 255) {
			log.error("JEDITOR: failed to create a project-level template. Cause: template name is invalid or too long (255).");
			
			return true;
		}
		
		if (description == null || description.isEmpty() || description.length() > 255) {
			log.error("JEDITOR: failed to create a project-level template. Cause: template description is invalid or too long (255).");
			
			return true;
		}
		
		if (body == null || body.isEmpty()) {
			log.error("JEDITOR: failed to create a project-level template. Cause: template body is empty.");
			
			return true;
		}
		
		if (projectId == null || projectId.isEmpty() || projectId.length() > 255) {
			log.error("JEDITOR: failed to create a project-level template. Cause: project id is empty or too long (255).");
			
			return true;
		}
		
		if (visibilityTypes == null || visibilityTypes.isEmpty()) {
			log.error("JEDITOR: failed to create a project-level template. Cause: visibility[types] cannot be empty.");
			
			return true;
		}
		
		if (visibilityFields == null || visibilityFields.isEmpty()) {
			log.error("JEDITOR: failed to create a project-level template. Cause: visibility[fields] cannot be empty.");
			
			return true;
		}
		
		if (visibilityUserGroups == null || visibilityUserGroups.isEmpty()) {
			log.error("JEDITOR: failed to create a project-level template. Cause: visibility[user-groups] cannot be empty.");
			
			return true;
		}
		
		if (prepopulationTypes == null || prepopulationTypes.isEmpty()) {
			log.error("JEDITOR: failed to create a project-level template. Cause: prepopulation[types] cannot be empty.");
			
			return true;
		}
		
		if (prepopulationFields == null || prepopulationFields.isEmpty()) {
			log.error("JEDITOR: failed to create a project-level template. Cause: prepopulation[fields] cannot be empty.");
			
			return true;
		}

		return false;
	}
}
