/*
 * Caches project template data as strings in one cluster cache keyed by type. "templates" holds
 * the JSON for all templates, "templates-order-<id>" holds one project's template order, and the
 * two token keys hold random five-letter values. The loader fills a key on a miss. The reset
 * methods drop matching keys, which makes the next read rebuild them and produce a new token.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.jira.component.ComponentAccessor;
import com.welsarix.jeditor.ao.projectsettings.template.Template;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateService;
import com.welsarix.jeditor.ao.projectsettings.templateorder.TemplateOrderService;
import com.welsarix.jeditor.utils.json.ProjectTemplateUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ProjectSettingsCacheImpl implements ProjectSettingsCache {

    private final Cache<String, String> projectSettingsCache;
    private final TemplateService templateService;
    private final TemplateOrderService templateOrderService;

    public ProjectSettingsCacheImpl(TemplateService templateService,
                                    TemplateOrderService templateOrderService) {

        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);

        // The loader reads the services only when a get misses, so the fields can be assigned
        // after the cache is created. Settings match the common cache: copied across the cluster
        // and evicted after one week without access.
        this.projectSettingsCache = cacheManager.getCache(this.getClass().getName() + ".projectSettingsCache",
                new ProjectSettingsCacheLoader(),
                new CacheSettingsBuilder().
                        remote().
                        replicateViaCopy().
                        // 1 week
                        expireAfterAccess(168, TimeUnit.HOURS)
                        .build()
        );

        this.templateService = templateService;
        this.templateOrderService = templateOrderService;

    }

    private class ProjectSettingsCacheLoader implements CacheLoader<String, String> {
        @Nonnull
        @Override
        public String load(@Nonnull final String type) {
            return loadConfigByType(type);
        }
    }

    /**
     * Keys are compared exactly, and the prefix test comes last. Any key that matches no branch,
     * or a project key that cannot be parsed, returns "[]".
     */
    private String loadConfigByType(String type) {
        if (type.equals("templates")) {
            List<Template> templates = templateService.getAll();
            return ProjectTemplateUtils.buildJsonFromTemplates(templates);
        } else if (type.equals("templates-token")) {
            // A fresh random value is made only when this key is reloaded, so a changed token
            // shows that resetTemplates ran or the entry expired.
            return RandomStringUtils.randomAlphabetic(5);
        } else if (type.equals("templates-order-token")) {
            // This exact match must come before the "templates-order-" prefix test; otherwise
            // "token" would be parsed as a project id and the key would return "[]".
            return RandomStringUtils.randomAlphabetic(5);
        } else if (type.startsWith("templates-order-")) {
            // For "templates-order-10100" this gives 10100, and the order for project 10100 is
            // serialised.
            Integer projectId = parseProjectId(type);
            if (projectId != null) {
                return ProjectTemplateUtils.buildJsonFromTemplateOrder(templateOrderService.getTemplateOrderByProjectId(projectId));
            }
        }

        return "[]";
    }

    @Override
    public String getCachedConfigByType(String type) {
        return projectSettingsCache.get(type);
    }

    @Override
    public void reset() {
        this.projectSettingsCache.removeAll();
    }

    @Override
    public void resetTemplates() {
        // The templates JSON and its token are dropped together, so the next reads return the
        // rebuilt JSON and a new token.
        this.projectSettingsCache.remove("templates");
        this.projectSettingsCache.remove("templates-token");
    }

    @Override
    public void resetTemplatesOrderToken() {
        this.projectSettingsCache.remove("templates-order-token");
    }

    @Override
    public void resetTemplatesOrder(String projectId) {
        // A null id is ignored; otherwise only that project's order entry is dropped.
        if (projectId != null) {
            this.projectSettingsCache.remove("templates-order-" + projectId);
        }
    }

    // strips the "templates-order-" prefix
    private Integer parseProjectId(String prefixedProjectId) {
        // The prefix "templates-order-" is 16 characters long. isDigits is false for an empty or
        // non-numeric rest, so "templates-order-" alone or "templates-order-abc" gives null.
        String projectId = prefixedProjectId.substring(16);
        if (!NumberUtils.isDigits(projectId)) {
            return null;
        }
        return NumberUtils.createInteger(projectId);
    }
}
