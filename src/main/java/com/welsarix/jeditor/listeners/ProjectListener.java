/*
 * Keeps project-derived data current across the cluster. The bean registers itself with the event
 * publisher once Spring has set it up and unregisters on destroy, so it only receives events
 * between those two calls. Each project event then refreshes the category provider, clears the
 * local projects cache, tells the other cluster nodes to reset their categories and updates the
 * cache-control flag.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.AbstractProjectEvent;
import com.welsarix.jeditor.factories.ProjectsCache;
import com.welsarix.jeditor.messenger.ClusterMessenger;
import com.welsarix.jeditor.project_service.ProjectCategoryProvider;
import com.welsarix.jeditor.utils.PropertyUtils;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class ProjectListener implements InitializingBean, DisposableBean {
    private final EventPublisher eventPublisher;
    private final ProjectCategoryProvider projectCategoryProvider;
    private final ProjectsCache projectsCache;
    private final ClusterMessenger clusterMessenger;

    public ProjectListener(EventPublisher eventPublisher, ProjectCategoryProvider projectCategoryProvider, ProjectsCache projectsCache, ClusterMessenger clusterMessenger) {
        this.eventPublisher = eventPublisher;
        this.projectCategoryProvider = projectCategoryProvider;
        this.projectsCache = projectsCache;
        this.clusterMessenger = clusterMessenger;
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering on destroy stops the publisher from calling into a bean that Spring has
        // already torn down.
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }

    @EventListener
    public void onIssueEvent(AbstractProjectEvent event) {
        projectCategoryProvider.updateCategories();
        projectsCache.reset();
        clusterMessenger.sendResetCategoriesMessage();
        PropertyUtils.updateCacheControlFlag();
    }
}
