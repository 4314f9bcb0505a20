/*
 * Registers model version 5 with Active Objects. The upgrade callback has an empty body, so the
 * task makes no data changes of its own.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v5;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

@Scanned
public class UpgradeTaskV5 implements ActiveObjectsUpgradeTask {
    /**
     * Active Objects compares this version with the stored model version to decide whether to run
     * the task.
     */
    private final static ModelVersion modelVersion = ModelVersion.valueOf("5");

    public UpgradeTaskV5() {
    }

    @Override
    public ModelVersion getModelVersion() {
        return modelVersion;
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
    }
}
