/*
 * Moves the stored model to version 11 by adding two disabled buttons, BidiLtr and BidiRtl, to
 * each toolbar's JSON config. It migrates SdToolbar, then edits each row's config as plain text
 * and saves only the rows it changed.
 */
package com.welsarix.jeditor.ao.updates.v11;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV11 implements ActiveObjectsUpgradeTask {

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("11");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        ao.migrate(SdToolbar.class);

        SdToolbar[] allToolbars = ao.find(SdToolbar.class);
        for(SdToolbar oldToolbar: allToolbars) {
            String oldConfig = oldToolbar.getConfig();
            // Toolbars whose config already names BidiLtr are skipped, so running the task again
            // adds no second pair of buttons.
            if (!oldConfig.contains("\"name\":\"BidiLtr\"")) {
                String bidiButtons = "{\"enabled\":false, \"name\":\"BidiLtr\"},{\"enabled\":false, \"name\":\"BidiRtl\"}";

                // Inserts the two disabled buttons before the closing bracket of the list; an empty
                // list takes no comma.
                String newConfig = oldConfig.replaceFirst("\\]\\s*$", "," + bidiButtons + "]");
                // For "[]" the first replace gives "[," plus the buttons plus "]", and this step
                // drops the stray comma. If the text does not end in "]", neither replace matches
                // and the config is saved unchanged.
                oldToolbar.setConfig(newConfig.replaceFirst("^\\s*\\[\\s*,", "["));
                oldToolbar.save();
            }
        }
    }
}
