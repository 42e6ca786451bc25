/*
 * Keeps the project category data current: Spring's afterPropertiesSet registers the bean with the
 * event publisher and destroy unregisters it. Between the two, each project category change
 * refreshes the categories and then the cache-control flag in PropertyUtils.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.ProjectCategoryChangeEvent;
import com.welsarix.jeditor.project_service.ProjectCategoryProvider;
import com.welsarix.jeditor.utils.PropertyUtils;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class CacheListener implements InitializingBean, DisposableBean {
    private final EventPublisher eventPublisher;
    private final ProjectCategoryProvider projectCategoryProvider;

    public CacheListener(EventPublisher eventPublisher, ProjectCategoryProvider projectCategoryProvider) {
        this.eventPublisher = eventPublisher;
        this.projectCategoryProvider = projectCategoryProvider;
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering on destroy stops the publisher from calling a disposed bean.
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }

    @EventListener
    public void onProjectCategoryChange(ProjectCategoryChangeEvent event) {
        projectCategoryProvider.updateCategories();
        PropertyUtils.updateCacheControlFlag();
    }
}
