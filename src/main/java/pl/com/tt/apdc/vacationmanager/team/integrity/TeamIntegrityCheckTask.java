/*
 * Finds team member rows whose user or group no longer exists in Jira, deletes them, and reports
 * each deletion. checkAndFixIntegrityIssues runs the user pass and then the group pass, and joins
 * their messages into one result under this task's info. Each pass loads every row from its DAO
 * and keeps those whose lookup in UserManager or GroupManager fails. It then maps each orphan
 * through a method that logs it, deletes it and returns its message, so the deletions happen
 * inside the stream.
 */
package pl.com.tt.apdc.vacationmanager.team.integrity;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.core.integrity.IntegrityCheckTask;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResultBean;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberGroupDAO;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberUserDAO;
import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberGroupEntity;
import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberUserEntity;

@Named
public class TeamIntegrityCheckTask implements IntegrityCheckTask {
    private static final Logger log = LoggerFactory.getLogger(TeamIntegrityCheckTask.class);
    private final TeamMemberUserDAO teamMemberUserDAO;
    private final TeamMemberGroupDAO teamMemberGroupDAO;
    private final UserManager userManager;
    private final GroupManager groupManager;

    @Inject
    public TeamIntegrityCheckTask(TeamMemberUserDAO teamMemberUserDAO,
                                  TeamMemberGroupDAO teamMemberGroupDAO,
                                  @ComponentImport UserManager userManager,
                                  @ComponentImport GroupManager groupManager) {
        this.teamMemberUserDAO = teamMemberUserDAO;
        this.teamMemberGroupDAO = teamMemberGroupDAO;
        this.userManager = userManager;
        this.groupManager = groupManager;
    }

    @Override
    public IntegrityCheckInfoBean getIntegrityCheckInfo() {
        // This key and title identify the check, and they are reused in the result bean.
        return new IntegrityCheckInfoBean("VM_CHECK_TEAM", "Team Integrity Check Task");
    }

    @Override
    public IntegrityCheckResultBean checkAndFixIntegrityIssues() {
        // Both arguments are evaluated left to right and each collects eagerly, so all user rows
        // are deleted before the group rows are read. When nothing is orphaned, the message list
        // is empty.
        final List<String> resultMessages = Stream.concat(
                this.removeAllNonExistingUsers().stream(),
                this.removeAllNonExistingGroups().stream()
        ).collect(Collectors.toList());
        return new IntegrityCheckResultBean(this.getIntegrityCheckInfo(), resultMessages);
    }

    /**
     * A user row counts as orphaned when getUserById returns an empty Optional. Rows from every
     * team and role are checked.
     */
    protected List<String> removeAllNonExistingUsers() {
        return teamMemberUserDAO.getAll().stream()
                .filter(member -> !userManager.getUserById(member.getUserId()).isPresent())
                .map(this::removeNonExistingUserMemberFromTeam)
                .collect(Collectors.toList());
    }

    /**
     * GroupManager signals a missing group with null rather than with an Optional.
     */
    protected List<String> removeAllNonExistingGroups() {
        return teamMemberGroupDAO.getAll().stream()
                .filter(member -> groupManager.getGroup(member.getGroupName()) == null)
                .map(this::removeNonExistingGroupMemberFromTeam)
                .collect(Collectors.toList());
    }


    /**
     * The message is built before the delete so that the role and the team name are still read
     * from the entity. %d needs getUserId to return a number. The message is logged at error level
     * and returned for the result.
     */
    protected String removeNonExistingUserMemberFromTeam(TeamMemberUserEntity nonExistingMember) {
        final String message = String.format(
                "Removing non existing team member user (userId: %d) member (role: %s) from team: %s",
                nonExistingMember.getUserId(),
                nonExistingMember.getRole(),
                nonExistingMember.getTeam().getName());
        log.error(message);
        teamMemberUserDAO.delete(nonExistingMember.getID());
        return message;
    }

    /**
     * Mirrors the user variant: the entity's fields are read into the message first, the row is
     * then deleted by its ID, and the same text is returned.
     */
    protected String removeNonExistingGroupMemberFromTeam(TeamMemberGroupEntity nonExistingMember) {
        final String message = String.format(
                "Removing non existing team member group (groupName: %s) member (role: %s) from team: %s",
                nonExistingMember.getGroupName(),
                nonExistingMember.getRole(),
                nonExistingMember.getTeam().getName());
        log.error(message);
        teamMemberGroupDAO.delete(nonExistingMember.getID());
        return message;
    }

}
