/*
 * Moves the stored model to version 10. It first migrates the Settings table, then reads every
 * existing row, sets DirAuto to true on each and saves it one by one.
 */
package com.welsarix.jeditor.ao.updates.v10;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV10 implements ActiveObjectsUpgradeTask {

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("10");
    }

    @Override
    public void upgrade(ModelVersion modelVersion,ActiveObjects ao) {
        // The migrate call comes first so the table matches this Settings shape, DirAuto included,
        // before any row is written.
        ao.migrate(Settings.class);

        Settings[] allSettings = ao.find(Settings.class);
        for(Settings s: allSettings) {
            s.setDirAuto(true);
            s.save();
        }
    }
}
