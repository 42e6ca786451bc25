/*
 * Upgrades the plugin's Active Objects data to model version 9: it migrates the Settings table,
 * then resets the two quote-related columns on every existing row and saves each one.
 */
package com.welsarix.jeditor.ao.updates.v9;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV9 implements ActiveObjectsUpgradeTask {

    /** {@inheritDoc} */
    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("9");
    }

    /** {@inheritDoc} */
    @Override
    public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {
        // Migration must run first so that the RemoveQuotes and QuoteRegexp columns exist before
        // any row is written to.
        activeObjects.migrate(Settings.class);

        Settings[] recs = activeObjects.find(Settings.class);
        for (Settings rec : recs) {
            rec.setRemoveQuotes(false);
            rec.setQuoteRegexp(null);
            rec.save();
        }
    }
}
