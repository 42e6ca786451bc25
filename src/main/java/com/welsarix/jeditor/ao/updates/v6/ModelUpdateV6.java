/*
 * Upgrade task for model version 6. It adds the XssAllowIframe column to SecuritySettings and
 * writes false into it for every existing row.
 */
package com.welsarix.jeditor.ao.updates.v6;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV6 implements ActiveObjectsUpgradeTask {
    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("6");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        ao.migrate(SecuritySettings.class);

        // Use default for XssAllowIframe of false for each record
        final SecuritySettings[] settings = ao.find(SecuritySettings.class);

        // On an empty table this loop does nothing; otherwise each row is saved on its own, giving
        // one write per row.
        for (final SecuritySettings setting : settings) {
            setting.setXssAllowIframe(false);
            setting.save();
        }
    }
}
