/*
 * Transactional contract for reading the stored template-order string of one project, and for
 * updating it or creating it.
 */
package com.welsarix.jeditor.ao.projectsettings.templateorder;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface TemplateOrderService {
	String getTemplateOrderByProjectId(Integer projectId);
	boolean editOrCreateTemplateOrder(Integer projectId, String commaSeparatedTemplateIds);
}
