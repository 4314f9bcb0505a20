/*
 * Plugin groups, each with a label message key and a configurable flag; users and supervisors also
 * carry the TeamRole they correspond to.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

public enum VmGroup {
    USERS("vacationmanager.text.user.group", false, TeamRole.USER),
    SUPERVISORS("vacationmanager.text.supervisors.group", false, TeamRole.SUPERVISOR),
    /**
     * HR is the only configurable group; HR and ADMIN use the two-argument constructor and so have
     * no TeamRole.
     */
    HR("vacationmanager.text.hr.group", true),
    ADMIN("vacationmanager.text.admin.group", false);

    String i18nKey;
    Boolean configurable;
    TeamRole teamRole;

    VmGroup(String i18nKey, Boolean configurable) {
        this.i18nKey = i18nKey;
        this.configurable = configurable;
        this.teamRole = null;
    }

    VmGroup (String i18nKey, Boolean configurable, TeamRole teamRole) {
        this.i18nKey = i18nKey;
        this.configurable = configurable;
        this.teamRole = teamRole;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public Boolean isConfigurable() {
        return configurable;
    }

    /**
     * True only for USERS and SUPERVISORS; check it before getTeamRole, which returns null for HR
     * and ADMIN.
     */
    public Boolean hasTeamRole(){
        return teamRole != null;
    }

    public TeamRole getTeamRole() {
        return teamRole;
    }
}
