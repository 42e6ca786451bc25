/*
 * Applies the settings migrations needed when moving up from an older version. The old version
 * string is reduced to a number, and each step whose target number is higher is run in ascending
 * order, each on a fresh instance that shares the same property service. The new version string is
 * stored but plays no part in choosing steps.
 */
package com.welsarix.jeditor.settings.Updates;

import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

public class Updater {

    PropertyService propertyService;
    private String oldVersion;
    private String newVersion;

    public Updater(PropertyService propertyService, String oldVersion, String newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.propertyService = propertyService;
    }

    public void runUpdate() {
        int oldVersionNum;
        // Only strings of the form digit, point, two digits are parsed, and only the two digits
        // count: "1.35" gives 35, so steps 39, 40 and 41 run. Any other form, such as "1.5",
        // counts as 1 and runs every step.
        if (oldVersion.length() == 4 && oldVersion.matches("\\d\\.\\d\\d")) {
            oldVersionNum = Integer.parseInt(oldVersion.substring(2));
        } else {
            oldVersionNum = 1;
        }

        // The checks are cumulative, so an old installation passes through every later step in
        // order; order matters because, for example, step 40 blanks names in the project entries
        // that step 39 writes.
        if (oldVersionNum < 16) {
            new FromAnyTo16(propertyService).run();
        }

        if (oldVersionNum < 18) {
            new FromAnyTo18(propertyService).run();
        }

        if (oldVersionNum < 25) {
            new FromAnyTo25(propertyService).run();
        }

        if (oldVersionNum < 28) {
            new FromAnyTo28(propertyService).run();
        }

        if (oldVersionNum < 30) {
            new FromAnyTo30(propertyService).run();
        }

        if (oldVersionNum < 33) {
            new FromAnyTo33(propertyService).run();
        }

        if (oldVersionNum < 35) {
            new FromAnyTo35(propertyService).run();
        }

        if (oldVersionNum < 39) {
            new FromAnyTo39(propertyService).run();
        }

        if (oldVersionNum < 40) {
            new FromAnyTo40(propertyService).run();
        }

        if (oldVersionNum < 41) {
            new FromAnyTo41(propertyService).run();
        }
    }
}
