/*
 * One update step, identified by the version that orders and gates it.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade;

public interface JiraConfigUpdateTask {
    int getJiraConfigUpdateVersion();
    void execute();
}
