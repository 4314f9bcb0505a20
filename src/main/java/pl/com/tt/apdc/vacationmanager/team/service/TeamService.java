/*
 * Answers team-membership questions for the vacation manager by combining two kinds of membership:
 * users added to a team directly, read through TeamMemberUserService, and Jira groups attached to
 * a team, read through TeamMemberGroupService and expanded into users by GroupManager. Most member
 * queries merge both sources and drop duplicates, by user name in the map-building methods and by
 * equality in the stream-based ones. Team rows come from TeamDAO and become TeamModel objects
 * through the model's builder. Administrators and members of the configured HR group see every
 * team. All fields are final and set once by the constructor.
 */
package pl.com.tt.apdc.vacationmanager.team.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamDAO;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberBean;

@Named
public class TeamService {

    private final TeamDAO teamDAO;

    /**
     * Used in both directions: to list the users of a group and to list the groups of a user.
     */
    private final GroupManager groupManager;

    private final TeamMemberUserService teamMemberUserService;

    private final TeamMemberGroupService teamMemberGroupService;

    /**
     * Supplies the HR group and the two statistics-visibility flags read in
     * canUsersViewStatistics.
     */
    private final ConfigurationService configurationService;

    /**
     * Only used to test the Jira ADMINISTER permission in getAllTeamsUserHasAccessTo.
     */
    private final GlobalPermissionManager globalPermissionManager;

    @Inject
    public TeamService(TeamDAO teamDAO, @ComponentImport GroupManager groupManager,
                       TeamMemberUserService teamMemberUserService, TeamMemberGroupService teamMemberGroupService,
                       ConfigurationService configurationService,
                       @ComponentImport GlobalPermissionManager globalPermissionManager) {
        this.teamDAO = teamDAO;
        this.groupManager = groupManager;
        this.teamMemberUserService = teamMemberUserService;
        this.teamMemberGroupService = teamMemberGroupService;
        this.configurationService = configurationService;
        this.globalPermissionManager = globalPermissionManager;
    }

    /**
     * Maps every stored team to a model with no filtering; getAllTeamsUserHasAccessTo repeats the
     * same conversion for admins and HR.
     */
    public List<TeamModel> getAll() {
        return teamDAO
                .getAll()
                .stream()
                .map(
                        entity -> TeamModel
                                .builder(entity)
                                .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Returns empty when the DAO gives null for the id, so callers can use the Optional to test
     * whether a team still exists.
     */
    public Optional<TeamModel> getById(Integer id) {
        return Optional
                .ofNullable(teamDAO.getById(id))
                .map(entity -> TeamModel
                        .builder(entity)
                        .build()
                );
    }

    /**
     * Names match after trimming both sides and ignoring case, so a stored "  Sales " matches a
     * request for "sales". A null name throws NullPointerException from trim. Every team is loaded
     * and scanned, so the cost grows with the number of teams.
     */
    public boolean isAlreadyExistsWithName(String name) {
        return teamDAO
                .getAll()
                .stream()
                .anyMatch(
                        team -> team
                                .getName()
                                .trim()
                                .compareToIgnoreCase(name.trim()) == 0
                );
    }

    /**
     * Supervisors of one team, both direct and through groups; called once per team by
     * getSupervisorsForUser.
     */
    private Collection<ApplicationUser> getSupervisorsForTeam(TeamModel team) {
        return getApplicationUsersForTeam(team, TeamRole.SUPERVISOR);
    }

    /**
     * Re-reads the team by id first, so a model whose team no longer exists yields an empty list.
     * Users are keyed by name, so someone added directly and also through a group, or through two
     * groups, appears once. The order follows the HashMap and is not stable.
     */
    public List<ApplicationUser> getApplicationUsersForTeam(TeamModel team, TeamRole role) {
        Map<String, ApplicationUser> users = new HashMap<>();
        this.getById(team.getId())
                .ifPresent(model -> {
                    teamMemberUserService
                            .getByTeam(team, role)
                            .forEach(memberUser -> users.put(memberUser.getUser().getName(),
                                        memberUser.getUser()));
                    // Group members are expanded to their current users; a name already present
                    // from the direct pass is simply replaced under the same key.
                    teamMemberGroupService
                            .getByTeam(team, role)
                            .forEach(
                                    memberGroup -> groupManager.getUsersInGroup(memberGroup.getGroup())
                                            .stream()
                                            .forEach(user -> users.put(user.getName(), user))
                            );
                });
        return new ArrayList<>(users.values());
    }

    /**
     * Builds one member record per user name that records how the user belongs: each direct role
     * through putAddedManually and each group role through putGroup. For example, if alice is
     * added directly as USER and is also in a group attached as SUPERVISOR, she yields one bean
     * carrying both entries. Members of every role are included, and a team that no longer exists
     * by id yields an empty list.
     */
    public List<TeamMemberModel> getTeamMembersForTeam(TeamModel team) {
        Map<String, TeamMemberBean> users = new HashMap<>();
        // The reloaded model, not the argument, is stored on each bean, so it reflects the team as
        // currently stored.
        TeamModel teamModel = this.getById(team.getId()).orElse(null);
        if (teamModel != null) {
            teamMemberUserService
                    .getByTeam(team)
                    .forEach(memberUser -> {
                        TeamMemberBean teamMember = users.get(memberUser.getUser().getName());
                        if (teamMember == null) {
                            teamMember = new TeamMemberBean();
                            teamMember.setUser(memberUser.getUser());
                            teamMember.setTeam(teamModel);
                            users.put(memberUser.getUser().getName(), teamMember);
                        }
                        teamMember.putAddedManually(memberUser.getRole());
                    });

            // Runs after the direct pass, so a user met again through a group reuses the bean
            // created above and keeps the manual roles already recorded.
            teamMemberGroupService
                    .getByTeam(team)
                    .forEach(
                            memberGroup -> groupManager.getUsersInGroup(memberGroup.getGroup())
                                    .forEach(userInGroup -> {
                                        TeamMemberBean teamMember = users.get(userInGroup.getName());
                                        if (teamMember == null) {
                                            teamMember = new TeamMemberBean();
                                            teamMember.setUser(userInGroup);
                                            teamMember.setTeam(teamModel);
                                            users.put(userInGroup.getName(), teamMember);
                                        }
                                        teamMember.putGroup(memberGroup.getRole(), memberGroup.getGroup());
                                    })
                    );
        }
        return users
                .entrySet()
                .stream()
                .map(
                        entry -> TeamMemberModel
                                .builder(entry.getValue())
                                .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Teams where the user holds the role directly, plus teams where any group the user belongs to
     * holds it. distinct relies on TeamModel equality to drop a team reached both ways or through
     * several groups.
     */
    public List<TeamModel> getAllTeamsUserIsMemberOf(ApplicationUser user, TeamRole role) {
        List<TeamModel> teams = teamMemberUserService.getTeamsForUser(role, user);
        groupManager
                .getGroupsForUser(user)
                .forEach(
                        userGroup -> teams.addAll(teamMemberGroupService.getTeamsForGroup(role, userGroup))
                );
        return teams
                .stream()
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Union of the teams where the user is USER or SUPERVISOR, so a team where the user holds both
     * roles appears once.
     */
    public List<TeamModel> getAllTeamsUserIsMemberOf(ApplicationUser user) {
        return Stream
                .concat(
                        getAllTeamsUserIsMemberOf(user, TeamRole.USER).stream(),
                        getAllTeamsUserIsMemberOf(user, TeamRole.SUPERVISOR).stream()
                )
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * @param user user
     * @return all teams that selected user has access to.
     * For administrators and HR it will return all teams.
     */
    public List<TeamModel> getAllTeamsUserHasAccessTo(ApplicationUser user) {
        // Either the global ADMINISTER permission or membership in the group configured as HR is
        // enough; both checks run before either result is used.
        boolean userIsAdmin = globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
        boolean userIsHr = groupManager.isUserInGroup(
                user,
                configurationService.getConfiguration().getGroup(VmGroup.HR)
        );
        if (userIsAdmin || userIsHr) {
            return teamDAO
                    .getAll()
                    .stream()
                    .map(
                            entity -> TeamModel
                                    .builder(entity)
                                    .build()
                    )
                    .collect(Collectors.toList());
        }
        // Everyone else sees only teams where they are USER or SUPERVISOR, directly or through a
        // group.
        return getAllTeamsUserIsMemberOf(user);
    }

    /**
     * Finds the teams where the user is an ordinary USER and gathers each team's supervisors; a
     * supervisor of several such teams is returned once. Teams where the user is only SUPERVISOR
     * are not counted, so their co-supervisors are not included.
     */
    public Collection<ApplicationUser> getSupervisorsForUser(ApplicationUser user) {
        return getAllTeamsUserIsMemberOf(user, TeamRole.USER)
                .stream()
                .map(this::getSupervisorsForTeam)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Stops at the first hit: direct membership is checked before any group, and groups are
     * checked one at a time, so the answer is true as soon as one team holds the user in the role.
     * A null user gives false without any lookup.
     */
    public boolean isUserHasTeamRole(ApplicationUser user, TeamRole role) {
        if (user == null) {
            return false;
        }
        if (teamMemberUserService.getTeamsForUser(role, user).size() > 0) {
            return true;
        }
        for (Group group : groupManager.getGroupsForUser(user)) {
            if (teamMemberGroupService.getTeamsForGroup(role, group).size() > 0) {
                return true;
            }
        }
        return false;
    }

    public Collection<ApplicationUser> getAllUsersWithRole(TeamRole role) {
        // Scans every direct and every group membership across all teams and keeps those whose
        // role is the given one, compared by identity; group memberships expand to the group's
        // current users.
        Collection<ApplicationUser> users = teamMemberUserService
                .getAll()
                .stream()
                .filter(teamMemberUser -> teamMemberUser.getRole() == role)
                .map(
                        teamMemberUser -> teamMemberUser.getUser()
                )
                .collect(Collectors.toList());

        teamMemberGroupService
                .getAll()
                .stream()
                .filter(teamMemberGroup -> teamMemberGroup.getRole() == role)
                .forEach(
                        teamMemberGroup -> users.addAll(
                                groupManager.getUsersInGroup(teamMemberGroup.getGroup())
                        )
                );

        // A user found directly and through a group, or in several teams, is kept once.
        return users
                .stream()
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Team mates are the members, in any role, of every team the user can access, so an
     * administrator or HR member gets the users of all teams, and the user is included whenever
     * they are a member.
     */
    public List<ApplicationUser> getAllTeamMates(ApplicationUser user) {
        return getAllTeamsUserHasAccessTo(user)
                .stream()
                .map(this::getTeamMembersForTeam)
                .flatMap(Collection::stream)
                .map(TeamMemberModel::getUser)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Members of the listed teams in any role; an id with no memberships adds nothing. Group
     * members come first in the concatenated stream, then direct members, and distinct keeps the
     * first occurrence of each user.
     */
    public List<ApplicationUser> getUsersInTeams(List<Integer> teamIds) {
        Stream<ApplicationUser> usersInGroupsStream = teamMemberGroupService
                .getByTeamIds(teamIds)
                .stream()
                .map(TeamMemberGroupModel::getGroup)
                .map(groupManager::getUsersInGroup)
                .flatMap(Collection::stream);

        Stream<ApplicationUser> usersStream = teamMemberUserService
                .getByTeamIds(teamIds)
                .stream()
                .map(TeamMemberUserModel::getUser);

        return Stream
                .concat(usersInGroupsStream, usersStream)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Only USER-role members of the teams where the given user is SUPERVISOR; supervisors of those
     * teams are left out unless they are also USER there.
     */
    public List<ApplicationUser> getAllUsersSupervisedBy(ApplicationUser supervisor) {
        return getAllTeamsUserIsMemberOf(supervisor, TeamRole.SUPERVISOR)
                .stream()
                .map(team -> getApplicationUsersForTeam(team, TeamRole.USER))
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Inverts all memberships into a map from each user to the set of teams they belong to in any
     * role. Only teams with at least one user or group membership appear, and a group with no
     * users adds nobody.
     */
    public Map<ApplicationUser, Set<TeamModel>> getAllGroupedByUsers() {
        List<TeamMemberUserModel> teamMembers = teamMemberUserService.getAll();
        List<TeamMemberGroupModel> teamGroups = teamMemberGroupService.getAll();

        // Unique collection of teams that have any user or group
        Set<TeamModel> teams = teamMembers
                .stream()
                .map(TeamMemberUserModel::getTeam)
                .collect(Collectors.toSet());

        teamGroups
                .stream()
                .map(TeamMemberGroupModel::getTeam)
                .forEach(teams::add);

        // Map that contains all users in all groups
        Map<Group, Collection<ApplicationUser>> usersInGroups = new HashMap<>();
        // A group attached to several teams is looked up once per attachment but stored under one
        // key, and the team loop below reads this map instead of calling groupManager again.
        for (TeamMemberGroupModel teamGroup :
                teamGroups) {
            Group group = teamGroup.getGroup();
            usersInGroups.put(
                    group,
                    groupManager.getUsersInGroup(group)
            );
        }

        // Each team pass filters the full membership lists again, so the work grows with the
        // number of teams times the number of memberships.
        Map<ApplicationUser, Set<TeamModel>> teamsGroupedByUsers = new HashMap<>();
        // Iterating thru all teams to collect all users of each team
        for (TeamModel team :
                teams) {
            // Users from direct assign
            Set<ApplicationUser> users = teamMembers
                    .stream()
                    .filter(teamMember -> teamMember.getTeam().equals(team))
                    .map(TeamMemberUserModel::getUser)
                    .collect(Collectors.toSet());

            // Users from group
            // First filter all "teamGroup" that are bound to current team
            teamGroups
                    .stream()
                    .filter(teamGroup -> teamGroup.getTeam().equals(team))
                    // Then collect list of assigned groups
                    .map(TeamMemberGroupModel::getGroup)
                    // Then find all assigned users to that group
                    .map(usersInGroups::get)
                    // Collect all assigned users to one collection
                    .flatMap(Collection::stream)
                    // And push it at the end
                    .forEach(users::add);

            // Putting collected users from direct assign and groups to translation map
            for (ApplicationUser user :
                    users) {
                // Creates a user's set the first time they are seen; a user in several teams ends
                // with one set holding all of them, e.g. bob directly in team A and through a
                // group in team B maps to {A, B}.
                if (!teamsGroupedByUsers.containsKey(user)) {
                    teamsGroupedByUsers.put(
                            user,
                            new HashSet<>()
                    );
                }
                teamsGroupedByUsers
                        .get(user)
                        .add(team);
            }
        }

        return teamsGroupedByUsers;
    }

    /**
     * Unlike getAllUsersSupervisedBy, this keeps members of every role, because
     * getTeamMembersForTeam does not filter by role, so the supervisor and co-supervisors of those
     * teams are included. Ids in teamIds that are not among the supervisor's teams are ignored.
     */
    public List<ApplicationUser> getAllUsersSupervisedByInTeams(ApplicationUser supervisor, List<Integer> teamIds) {
        List<TeamModel> supervisorTeams = getAllTeamsUserIsMemberOf(supervisor, TeamRole.SUPERVISOR);

        return supervisorTeams
                .stream()
                .filter(team -> teamIds.contains(team.getId()))
                .map(this::getTeamMembersForTeam)
                .flatMap(Collection::stream)
                .map(TeamMemberModel::getUser)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * How names are matched, including case and whitespace, is decided by TeamDAO.getByNames.
     */
    public List<TeamModel> getTeamsByNames(Set<String> teamsNames) {
        return teamDAO
                .getByNames(teamsNames)
                .stream()
                .map(TeamModel::builder)
                .map(TeamModel.TeamModelBuilder::build)
                .collect(Collectors.toList());
    }

    /**
     * Check if users can view statistics
     *
     * @param team Team to be checked
     * @return boolean if users can see team statistics
     */
    public boolean canUsersViewStatistics(TeamModel team) {
        boolean globalSettingAllowHrChangeViewStatistics = configurationService.getConfiguration()
                .getAllowHrChangeStatisticsVisible();
        boolean globalSettingAllowUsersToViewStatistics = configurationService.getConfiguration()
                .getAllowUsersToViewStatistics();
        // When HR may change visibility, the team's own flag decides; otherwise the global users
        // flag applies to every team. Example: HR flag true and team flag false gives false even
        // when the global users flag is true, and the team flag is read only in that first case.
        return globalSettingAllowHrChangeViewStatistics ?
                team.getAllowUsersViewStatistics().booleanValue() :
                globalSettingAllowUsersToViewStatistics;
    }
}
