// Stand-in for Active Objects' com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask: only the members this plug-in implements.
package com.atlassian.activeobjects.external;

public interface ActiveObjectsUpgradeTask {
    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects ao);
}
