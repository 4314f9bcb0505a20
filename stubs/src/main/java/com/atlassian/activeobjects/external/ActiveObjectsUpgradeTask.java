// Stand-in for Active Objects' ActiveObjectsUpgradeTask: one step of the plug-in's data model upgrade,
// run when the stored model version is older than getModelVersion(). Written from the plug-in's calls.
package com.atlassian.activeobjects.external;

public interface ActiveObjectsUpgradeTask {

    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects ao);
}
