/*
 * Contract for seeding, reading and editing the settings row, with each call run in an Active
 * Objects transaction.
 */
package com.welsarix.jeditor.ao.servicedesk.security;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface SdSecuritySettingsService {
    SdSecuritySettings createDefault();

    SdSecuritySettings editSettings(boolean insertImagesAsLinks, boolean customersCanSeeEmbeds);

    SdSecuritySettings getSettings();
}
