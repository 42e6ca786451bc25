/*
 * Transactional contract for reading the settings record, creating its defaults and changing
 * either flag, with success reported as a boolean.
 */
package com.welsarix.jeditor.ao.servicedesk.settings;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface SdSettingsService {
    boolean updateEnableAll(boolean value);
    boolean updateAutoInit(boolean value);

    SdSettings createDefault();
    SdSettings getSettings();
}
