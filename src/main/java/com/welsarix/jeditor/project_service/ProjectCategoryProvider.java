/*
 * Lists projects with their category ids and lets callers ask for that list to be rebuilt.
 */
package com.welsarix.jeditor.project_service;

import java.util.List;

public interface ProjectCategoryProvider {

    List<ProjectBean> getAllCategories();

    void updateCategories();

}
