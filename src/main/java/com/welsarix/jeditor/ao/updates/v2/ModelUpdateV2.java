/*
 * Moves the stored model to version 2 by migrating the DynamicForm and DynamicFormValue tables. No
 * rows are changed.
 */
package com.welsarix.jeditor.ao.updates.v2;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV2 implements ActiveObjectsUpgradeTask {

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("2");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
    	// Both entities go in one call, so the value table's reference to DynamicForm is migrated
    	// along with the table it points at.
    	ao.migrate(DynamicForm.class, DynamicFormValue.class);
    }

}
