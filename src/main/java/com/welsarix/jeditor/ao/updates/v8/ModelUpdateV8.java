/*
 * Upgrade task for model version 8, which migrates SdToolbar and SecuritySettings in a single
 * call. Each toolbar's JSON config gains a disabled Maximize entry at the end of its list unless
 * the config already holds one. Every security row then gets InsertImagesAsLinks set to false.
 */
package com.welsarix.jeditor.ao.updates.v8;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV8 implements ActiveObjectsUpgradeTask {
    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("8");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        ao.migrate(Toolbar.class, SecuritySettings.class);

        final Toolbar[] allToolbars = ao.find(Toolbar.class);

        for (Toolbar itemToolbar : allToolbars) {
            String config = itemToolbar.getConfig();

            // Matched as a literal substring, so running the step again skips toolbars that
            // already received the added entry.
            if (!config.contains("\"name\":\"Maximize\"")) {
                // Only the closing "]" of the list is replaced, and an empty list takes no comma;
                // [{"name":"Bold"}] becomes [{"name":"Bold"},{"enabled":false, "name":"Maximize"}].
                String newConfig = config.replaceFirst("\\]\\s*$", ",{\"enabled\":false, \"name\":\"Maximize\"}]");
                // Handles the empty list: "[]" first becomes "[,{...}]", and this second replace
                // strips the leading comma. A config that does not end in "]" passes through
                // unchanged but is still saved.
                itemToolbar.setConfig(newConfig.replaceFirst("^\\s*\\[\\s*,", "["));
                itemToolbar.save();
            }
        }

        final SecuritySettings[] allSecuritySettings = ao.find(SecuritySettings.class);

        for (SecuritySettings itemSecuritySettings : allSecuritySettings) {
            itemSecuritySettings.setInsertImagesAsLinks(false);
            itemSecuritySettings.save();
        }
    }
}
