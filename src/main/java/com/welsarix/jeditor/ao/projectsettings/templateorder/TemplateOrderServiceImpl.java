/*
 * Keeps one template-order string per project in ActiveObjects, looked up by PROJECT_ID. Reads and
 * writes use only the first row the query returns, so any extra rows for the same project are
 * ignored. A read returns an empty string when no row exists and null on failure. A write updates
 * the first row or creates one, and it returns false only when an exception is caught.
 */
package com.welsarix.jeditor.ao.projectsettings.templateorder;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.ImmutableMap;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class TemplateOrderServiceImpl implements TemplateOrderService {
	private final ActiveObjects activeObjects;
	
    private static final Logger log = LoggerFactory.getLogger(TemplateOrderServiceImpl.class);
	
	public TemplateOrderServiceImpl(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
	
	@Override
	public String getTemplateOrderByProjectId(Integer projectId) {
		String templateOrder = null;
		
		try {
			TemplateOrder[] templateOrderResults;
			templateOrderResults = activeObjects.find(
				TemplateOrder.class, 
				Query.select().where("PROJECT_ID = ?", projectId)
			);
		
			if (templateOrderResults != null && templateOrderResults.length > 0) {
				templateOrder = templateOrderResults[0].getTemplateOrder();
			} else {
				// If template order info is not found - return empty string
				templateOrder = "";
			}
		} catch (Exception e) {
			log.error("JEDITOR: failed to retrieve project-level templates order info for project with id = " + projectId, e);
			
			templateOrder = null;
		}
		
		return templateOrder;
	}
	
	@Override
	public boolean editOrCreateTemplateOrder(Integer projectId, String commaSeparatedTemplateIds) {
		boolean operationResultSuccess = false;
		TemplateOrder[] templateOrderResults;
		
		try {
			templateOrderResults = activeObjects.find(
				TemplateOrder.class, 
				Query.select().where("PROJECT_ID = ?", projectId)
			);
		
			// Updating in place keeps the existing row; without this check, each save would add
			// another row for the project.
			if (templateOrderResults != null && templateOrderResults.length > 0) {
				TemplateOrder templateOrder = templateOrderResults[0];
				templateOrder.setTemplateOrder(commaSeparatedTemplateIds);
				templateOrder.save();
				
				operationResultSuccess = true;
			} else {
				// The row is inserted in one call with both columns. A null projectId or a null id
				// string makes ImmutableMap.of throw, and the catch below turns that into false.
				activeObjects.create(TemplateOrder.class, ImmutableMap.of(
					"PROJECT_ID", projectId,
					"TEMPLATE_ORDER", commaSeparatedTemplateIds
				));
				
				operationResultSuccess = true;
			}
		} catch (Exception e) {
			log.error("JEDITOR: failed to update project-level templates order info for project with id = " + projectId, e);
		}
		
		return operationResultSuccess;
	}
}
