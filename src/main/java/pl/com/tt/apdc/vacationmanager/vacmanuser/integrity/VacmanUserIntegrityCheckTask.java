/*
 * Removes VacmanUser rows whose stored user id no longer resolves to a Jira user.
 * checkAndFixIntegrityIssues runs the cleanup and wraps the resulting messages, together with this
 * task's info, in a result bean, so detection, deletion and reporting happen in one pass.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.integrity;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.extern.slf4j.Slf4j;

import pl.com.tt.apdc.vacationmanager.core.integrity.IntegrityCheckTask;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResultBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.dao.VacmanUserDAO;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;

@Named
@Slf4j
public class VacmanUserIntegrityCheckTask implements IntegrityCheckTask {

    private final UserManager userManager;
    private final VacmanUserDAO vacmanUserDAO;

    @Inject
    public VacmanUserIntegrityCheckTask(@ComponentImport UserManager userManager, VacmanUserDAO vacmanUserDAO) {
        this.userManager = userManager;
        this.vacmanUserDAO = vacmanUserDAO;
    }

    @Override
    public IntegrityCheckInfoBean getIntegrityCheckInfo() {
        // Fixed code and display name that identify this check; the same info is placed in every
        // result it returns.
        return new IntegrityCheckInfoBean("VM_CHECK_USER", "Vacman User Integrity Check Task");
    }

    @Override
    public IntegrityCheckResultBean checkAndFixIntegrityIssues() {
        return new IntegrityCheckResultBean(getIntegrityCheckInfo(), removeVacmanUsersNotExistingInJira());
    }

    /**
     * Deletion happens inside the stream's map step, so each row whose getUserById Optional is
     * empty is removed as soon as it is met. The returned list has one message per removed row and
     * is empty when every user exists.
     */
    protected List<String> removeVacmanUsersNotExistingInJira() {
        return Arrays.stream(vacmanUserDAO.getAll())
                .filter(entity -> !userManager.getUserById(entity.getUserId()).isPresent())
                .map(this::removeInvalidUser)
                .collect(Collectors.toList());
    }

    /**
     * Builds and logs the message before deleting by the row's primary key, then returns the
     * message for the result.
     */
    protected String removeInvalidUser(VacmanUserEntity invalidEntity) {
        String message = String.format("Removing VacmanUser (id: %d, UserId: %d) that not exists in Jira",
                invalidEntity.getID(), invalidEntity.getUserId());
        log.error(message);
        vacmanUserDAO.delete(invalidEntity.getID());
        return message;
    }

}
