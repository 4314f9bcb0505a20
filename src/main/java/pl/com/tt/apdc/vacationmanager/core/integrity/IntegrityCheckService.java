/*
 * Runs integrity checks over every injected IntegrityCheckTask. One call lists the info of each
 * task; the other runs checkAndFixIntegrityIssues on the tasks whose info key appears in the
 * requested list and gathers their results. Both calls keep the order of the injected list.
 */
package pl.com.tt.apdc.vacationmanager.core.integrity;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckAndFixResponseBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResponseBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResultBean;

@Named
public class IntegrityCheckService {

    private final List<IntegrityCheckTask> integrityCheckers;

    @Inject
    public IntegrityCheckService(List<IntegrityCheckTask> integrityCheckers) {
        this.integrityCheckers = integrityCheckers;

    }

    public IntegrityCheckResponseBean getAllIntegrityCheckTasks() {
        List<IntegrityCheckInfoBean> result = integrityCheckers.stream()
                .map(IntegrityCheckTask::getIntegrityCheckInfo)
                .collect(Collectors.toList());

        return new IntegrityCheckResponseBean(result);
    }

    /**
     * Keys that match no task are ignored, and a key given twice still runs its task once. An
     * empty list runs nothing and returns an empty result.
     */
    public IntegrityCheckAndFixResponseBean checkAndFixIntegrityIssues(List<String> tasks) {
        List<IntegrityCheckResultBean> integrityCheckResultBeans =
                integrityCheckers.stream()
                        .filter(checker -> tasks.contains(checker.getIntegrityCheckInfo().getKey()))
                        .map(IntegrityCheckTask::checkAndFixIntegrityIssues)
                        .collect(Collectors.toList());
        return new IntegrityCheckAndFixResponseBean(integrityCheckResultBeans);
    }

}
