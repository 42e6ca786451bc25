/*
 * Treats the SdSecuritySettings table as holding one row. getSettings returns the first row found
 * and calls createDefault when the table is empty. editSettings writes through whatever
 * getSettings returns, so reading or editing an empty table first seeds the default row.
 */
package com.welsarix.jeditor.ao.servicedesk.security;

import com.atlassian.activeobjects.external.ActiveObjects;

import net.java.ao.DBParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdSecuritySettingsServiceImpl implements SdSecuritySettingsService {
    private final ActiveObjects activeObjects;

    private static final Logger log = LoggerFactory.getLogger(SdSecuritySettingsServiceImpl.class);

    public SdSecuritySettingsServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public SdSecuritySettings createDefault() {
        //verify if a default SD_SECURITY_SETTINGS record already exists.
        SdSecuritySettings[] existingSdSecurityRecords = activeObjects.find(SdSecuritySettings.class);

        // Returns the existing row instead of inserting, so a second call does not add another
        // row.
        if (existingSdSecurityRecords.length > 0) {
            log.warn("JEDITOR: unable to create the default SD_SECURITY_SETTINGS record; Cause: entry already exists");
            return existingSdSecurityRecords[0];
        }

        // The column names follow Active Objects' upper-case underscore form of the accessor
        // names. A new row starts with images not inserted as links (false) and embeds visible to
        // customers (true).
        return activeObjects.create(SdSecuritySettings.class, new DBParam("INSERT_IMAGES_AS_LINKS", false), new DBParam("CUSTOMERS_CAN_SEE_EMBEDS", true));
    }

    @Override
    public SdSecuritySettings editSettings(boolean insertImagesAsLinks, boolean customersCanSeeEmbeds) {
        SdSecuritySettings defaultSdSecuritySettingsRecord = getSettings();

        if (defaultSdSecuritySettingsRecord == null) {
            log.error("JEDITOR: unable to edit the default SD_SECURITY_SETTINGS record; Cause: the entry is null");
            return null;
        }

        defaultSdSecuritySettingsRecord.setInsertImagesAsLinks(insertImagesAsLinks);
        defaultSdSecuritySettingsRecord.setCustomersCanSeeEmbeds(customersCanSeeEmbeds);

        defaultSdSecuritySettingsRecord.save();

        return defaultSdSecuritySettingsRecord;
    }

    @Override
    public SdSecuritySettings getSettings() {
        SdSecuritySettings[] existingSdSecurityRecords = activeObjects.find(SdSecuritySettings.class);

        // Extra rows only cause a warning; the first element of the array is the one used.
        if (existingSdSecurityRecords.length > 1) {
            log.warn("JEDITOR: multiple security configurations exist in SD_SECURITY_SETTINGS;");
        }

        if (existingSdSecurityRecords.length > 0) {
            return existingSdSecurityRecords[0];
        }

        return createDefault();
    }
}
