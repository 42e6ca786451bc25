/*
 * Active Objects upgrade task for model version 4. It brings the SdSettings table up to the v4
 * Settings shape, then inserts a row with agent comments turned off.
 */
package com.welsarix.jeditor.ao.updates.v4;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV4 implements ActiveObjectsUpgradeTask {
    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("4");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        ao.migrate(Settings.class);

        // Runs after migrate so that the EnableAllAgentComments column exists before the row is
        // written.
        final Settings settings = ao.create(Settings.class);
        settings.setEnableAllAgentComments(false);
        settings.save();
    }
}
