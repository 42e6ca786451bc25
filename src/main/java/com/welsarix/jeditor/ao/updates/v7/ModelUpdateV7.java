/*
 * Upgrade task for model version 7. It adds the AutoInit column to SdSettings and turns it on for
 * every settings row that already exists.
 */
package com.welsarix.jeditor.ao.updates.v7;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV7 implements ActiveObjectsUpgradeTask {
    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("7");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        ao.migrate(Settings.class);

        // Only rows present at upgrade time are set to true here; rows created later are not
        // touched by this task.
        final Settings[] allSettings = ao.find(Settings.class);

        for (Settings itemSettings : allSettings) {
            itemSettings.setAutoInit(true);
            itemSettings.save();
        }
    }
}
