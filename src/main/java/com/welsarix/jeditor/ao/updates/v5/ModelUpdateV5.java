/*
 * Upgrade task for model version 5. It creates the SecuritySettings table from the v5 entity and
 * seeds the table with one default row.
 */
package com.welsarix.jeditor.ao.updates.v5;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV5 implements ActiveObjectsUpgradeTask {
    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("5");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        ao.migrate(SecuritySettings.class);

        final SecuritySettings settings = ao.create(SecuritySettings.class);

        // The row is stored under the literal project id "ALL_UNMAPPED". All six flags are set
        // explicitly, so the seeded row does not rely on column defaults.
        settings.setProjectId("ALL_UNMAPPED");
        settings.setCorsAllowed(false);
        settings.setUploadsRequireAuth(true);
        settings.setUploadsRequirePermission(false);
        settings.setEditorFilesRequireAuth(true);
        settings.setUserFilesRequireAuth(true);
        settings.setXssFilterEnabled(true);
        // A single save writes the project id and all six flags together.
        settings.save();
    }
}
