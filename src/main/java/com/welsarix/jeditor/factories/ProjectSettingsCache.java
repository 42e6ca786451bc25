/*
 * Contract for reading project settings JSON by type and invalidating chosen entries.
 */
package com.welsarix.jeditor.factories;

public interface ProjectSettingsCache {

    String getCachedConfigByType(String type);

    void reset();

    void resetTemplates();

    void resetTemplatesOrderToken();

    void resetTemplatesOrder(String projectId);
}
