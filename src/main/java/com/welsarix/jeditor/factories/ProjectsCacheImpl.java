/*
 * Caches a sorted list of Jira project keys under "project-keys", reading all projects from the
 * project manager on a miss. Any other type caches an empty list. In a cluster, changes are
 * replicated by invalidation, so other nodes drop the entry instead of copying it. Entries also
 * expire two hours after loading, and reset clears them all.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class ProjectsCacheImpl implements ProjectsCache {

    private final ProjectManager projectManager;

    private final Cache<String, ArrayList<String>> projectsCache;

    public ProjectsCacheImpl(ProjectManager projectManager) {

        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);

        // The cache is flushable, and replication by invalidation makes other nodes reload from
        // their own project manager; each entry lives at most 2 hours after it was written.
        this.projectsCache = cacheManager.getCache(this.getClass().getName() + ".projectsCache",
                new ProjectsCacheLoader(),
                new CacheSettingsBuilder().
                        remote().
                        flushable().
                        replicateViaInvalidation().
                        expireAfterWrite(2, TimeUnit.HOURS)
                        .build()
        );

        this.projectManager = projectManager;
    }

    private class ProjectsCacheLoader implements CacheLoader<String, ArrayList<String>> {
        @Nonnull
        @Override
        public ArrayList<String> load(@Nonnull final String type) {
            return loadConfigByType(type);
        }
    }

    /**
     * Unrecognised types return an empty list, which is cached under that type.
     */
    private ArrayList<String> loadConfigByType(String type) {
        if (type.equals("project-keys")) {
            return getSortedKeys();
        } else {
            return new ArrayList<>();
        }
    }

    private ArrayList<String> getSortedKeys() {
        List<Project> projects = projectManager.getProjects();
        ArrayList<String> keys = new ArrayList<>();

        for (Project project : projects) {
            String key = project.getKey();
            String originalKey = project.getOriginalKey();

            // A renamed project contributes both its current key and its original key, so a lookup
            // by either can match.
            if (key.equals(originalKey)) {
                keys.add(key);
            } else {
                //include both
                keys.add(key);
                keys.add(originalKey);
            }
        }
        // Natural order is case-sensitive lexicographic order on strings, for example a renamed
        // "NEW" (formerly "OLD") plus "ABC" gives ABC, NEW, OLD.
        keys.sort(Comparator.naturalOrder());

        return keys;
    }

    @Override
    public ArrayList<String> getCachedConfigByType(String type) {
        return projectsCache.get(type);
    }

    @Override
    public void reset() {
        // Clears every type, so the next read rebuilds the key list from the current projects.
        this.projectsCache.removeAll();
    }
}
