/*
 * Active Objects upgrade task that moves the plugin's data model to version 1 by migrating the
 * tables for the two form entities.
 */
package com.welsarix.jeditor.ao.updates.v1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV1 implements ActiveObjectsUpgradeTask {
    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("1");
    }

    @Override
    public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
        // migrate aligns the tables of the listed entities with their interface definitions.
        ao.migrate(
                DynamicForm.class,
                DynamicFormValue.class
        );
    }
}
