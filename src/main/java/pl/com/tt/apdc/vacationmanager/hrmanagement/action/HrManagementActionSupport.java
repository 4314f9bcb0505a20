/*
 * A base class for HR-management actions that adds a check on whether the logged-in user may see
 * statistics. HR members and supervisors may. Members of the users group may when either of two
 * configuration flags is on.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;

public class HrManagementActionSupport extends ActionSupport {

    public boolean canLoggedUserViewStatistics() {
        boolean isHR = isLoggedUserInGroup(VmGroup.HR);
        boolean isSupervisor = isLoggedUserInGroup(VmGroup.SUPERVISORS);

        return isHR || isSupervisor || isLoggedAsUserAndCanViewStatistics();
    }

    private boolean isLoggedAsUserAndCanViewStatistics() {

        boolean isUser = isLoggedUserInGroup(VmGroup.USERS);
        // Either flag is enough for users to see statistics; the result still needs USERS group
        // membership.
        boolean canUserViewStatistics = configurationService.getConfiguration().getAllowHrChangeStatisticsVisible()
                || configurationService.getConfiguration().getAllowUsersToViewStatistics();
        return isUser && canUserViewStatistics;
    }
}
