package pl.com.tt.apdc.vacationmanager.core.integrity;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResultBean;

/**
 * Every implementation is injected into IntegrityCheckService. Its info key is what clients send
 * to select it for execution.
 */
public interface IntegrityCheckTask {

    /**
     * Gets the information about the integrity check task.
     * @return instance of {@link IntegrityCheckInfoBean}, which contains fields describing integrity task
     */
    IntegrityCheckInfoBean getIntegrityCheckInfo();

    /**
     * Called only when this task's info key appears in the requested task list.
     */
    IntegrityCheckResultBean checkAndFixIntegrityIssues();
}
