/*
 * Declares the stored operations on project templates: create and update take every template
 * column as a separate string plus the shared flag, reads go by template id, by project id or over
 * all templates, and remove works by id.
 */
package com.welsarix.jeditor.ao.projectsettings.template;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

/**
 * Project-level templates. Every method runs in an Active Objects transaction.
 */
@Transactional
public interface TemplateService {
	Template create(String name, String description, String body, String projectId, String visibilityTypes, String visibilityFields, String visibilityUserGroups, String prepopulationTypes, String prepopulationFields, boolean shared);
	Template update(String id, String name, String description, String body, String projectId, String visibilityTypes, String visibilityFields, String visibilityUserGroups, String prepopulationTypes, String prepopulationFields, boolean shared);
	List<Template> getAll();
	List<Template> getManyByProjectId(String projectId);
	Template getById(String id);
	boolean remove(String id);
}
