/*
 * Reads and writes the settings entity through Active Objects. getSettings returns the first row
 * found and creates a default row when there is none, so each update method creates the defaults
 * on first use before applying its change. Any exception during the lookup is logged and turned
 * into null, which both update methods then report as false.
 */
package com.welsarix.jeditor.ao.servicedesk.settings;

import com.atlassian.activeobjects.external.ActiveObjects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdSettingsServiceImpl implements SdSettingsService {
    private final ActiveObjects activeObjects;
    private static final Logger log = LoggerFactory.getLogger(SdSettingsServiceImpl.class);

    public SdSettingsServiceImpl(ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public boolean updateEnableAll(boolean value) {
        SdSettings settings = getSettings();
        if (settings != null) {
            settings.setEnableAllAgentComments(value);
            settings.save();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean updateAutoInit(boolean value) {
        SdSettings settings = getSettings();
        if (settings != null) {
            settings.setAutoInit(value);
            settings.save();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public SdSettings createDefault() {
        SdSettings settings = activeObjects.create(SdSettings.class);
        settings.setEnableAllAgentComments(false);
        settings.setAutoInit(true);
        settings.save();
        return settings;
    }

    @Override
    public SdSettings getSettings() {
        try {
            SdSettings[] settings = activeObjects.find(SdSettings.class);
            if (settings != null && settings.length > 0) {
                // Only the first row is used, so any extra rows are ignored and the find order
                // decides which one that is.
                return settings[0];
            } else {
                log.warn("JEDITOR SD: no default settings record exists. Creating one now...");
                return createDefault();
            }
        } catch (Exception e) {
            // A failure inside createDefault also ends up here, so callers get null rather than an
            // exception.
            log.error("JEDITOR SD: failed to extract a settings record from the Jira DB", e);
            return null;
        }
    }
}
