/*
 * Serves the /team REST resource: creating, listing, reading, partially updating and deleting
 * teams, and adding or removing a user or a group as a team member in a given role. Each endpoint
 * runs its validators first. It then normalises the request bean by trimming names and filling in
 * defaults or stored values, and hands writes to TeamManagerService, while reads go through
 * TeamService and the member services. The private helpers look teams up with Optional.get(), so
 * they depend on validateTeamExist having been called beforehand. Models are wrapped in bean
 * classes for the JSON responses.
 */
package pl.com.tt.apdc.vacationmanager.team.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.rest.httpmethod.PATCH;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.PermissionsRestValidator;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.UserRestValidator;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHrOrUserOrSupervisor;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamInfoBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberGroupBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberManagementBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberUserBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMembersInfoBean;
import pl.com.tt.apdc.vacationmanager.team.rest.enums.TeamRestMemberType;
import pl.com.tt.apdc.vacationmanager.team.rest.validator.TeamRestValidator;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberGroupService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberUserService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.usermanagement.rest.validator.UserManagmentRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;

/**
 * Root resource at /team, marked with Atlassian's PublicApi annotation. Most endpoints pair a
 * license filter with a role filter, while getTeams checks roles inside the method, depending on
 * the query.
 */
@Path("/team")
@PublicApi
public class TeamRest {

    /**
     * Used both as the query parameter name and as the first argument to
     * userRestValidator.validateUserExists.
     */
    private static final String QUERY_PARAM_USER_NAME = "userName";

    private final TeamManagerService teamManagerService;
    private final TeamService teamService;
    private final TeamRestValidator teamRestValidator;
    private final TeamMemberGroupService teamMemberGroupService;
    private final GroupManager groupManager;
    private final TeamMemberUserService teamMemberUserService;
    private final UserManager userManager;
    private final UserManagmentRestValidator userManagmentRestValidator;
    private final VacmanUserService vacmanUserService;
    private final PermissionsRestValidator permissionsRestValidator;
    private final UserRestValidator userRestValidator;
    private final ConfigurationService configurationService;

    /**
     * Constructor injection; GroupManager and UserManager carry ComponentImport because they are
     * imported as OSGi services from outside this plugin.
     */
    @Inject
    public TeamRest(TeamManagerService teamManagerService,
                    TeamService teamService,
                    TeamRestValidator teamRestValidator,
                    TeamMemberGroupService teamMemberGroupService,
                    @ComponentImport GroupManager groupManager,
                    TeamMemberUserService teamMemberUserService,
                    @ComponentImport UserManager userManager,
                    UserManagmentRestValidator userManagmentRestValidator,
                    VacmanUserService vacmanUserService,
                    PermissionsRestValidator permissionsRestValidator,
                    UserRestValidator userRestValidator,
                    ConfigurationService configurationService
                    ) {
        this.teamManagerService = teamManagerService;
        this.teamService = teamService;
        this.teamRestValidator = teamRestValidator;
        this.teamMemberGroupService = teamMemberGroupService;
        this.groupManager = groupManager;
        this.teamMemberUserService = teamMemberUserService;
        this.userManager = userManager;
        this.userManagmentRestValidator = userManagmentRestValidator;
        this.vacmanUserService = vacmanUserService;
        this.permissionsRestValidator = permissionsRestValidator;
        this.userRestValidator = userRestValidator;
        this.configurationService = configurationService;
    }


    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response createNewTeam(TeamBean teamBean) {
        // Name and description length are validated on the raw bean, before the trimming below.
        teamRestValidator.validateCreatingTeamName(teamBean);
        teamRestValidator.validateTeamDescriptionNotTooLong(teamBean);
        // A null or whitespace-only description is stored as an empty string, so this path never
        // passes a null description on; otherwise surrounding spaces are removed.
        if(StringUtils.isBlank(teamBean.getDescription()) ) {
            teamBean.setDescription("");
        } else {
            teamBean.setDescription(teamBean.getDescription().trim());
        }
        // When the client omits the statistics flag, the global configuration's
        // allowUsersToViewStatistics value is used, so the validation on the next line always sees
        // a filled-in flag.
        if (teamBean.getAllowUsersViewStatistics() == null) {
            teamBean.setAllowUsersViewStatistics(configurationService.getConfiguration().getAllowUsersToViewStatistics());
        }
        teamRestValidator.validateAllowUsersViewStatisticsField(teamBean);
        // Trimming comes after validateCreatingTeamName, so that check receives the name as sent.
        teamBean.setName(teamBean.getName().trim());

        TeamModel createdTeam = teamManagerService.create(teamBean);
        // Responds 201 with a bean rebuilt from the persisted model, not the request bean.
        return Response.status(Response.Status.CREATED).entity(new TeamBean(createdTeam)).build();
    }



    @POST
    @Path("/{teamId}/member")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response addMemberToTeam(@PathParam("teamId") Integer teamId,
                                    TeamMemberManagementBean teamMemberManagementBean) {
        // Team existence must be checked first, because addUserToTeam and addGroupToTeam call
        // get() on the Optional team lookup.
        teamRestValidator.validateTeamExist(teamId);
        teamRestValidator.validateTeamMemberBean(teamMemberManagementBean);

        // Only GROUP takes the group path; every other type value is handled as a user. Example:
        // type GROUP with name ' devs ' validates and adds the group 'devs'.
        if (teamMemberManagementBean.getType() == TeamRestMemberType.GROUP) {
            teamRestValidator.validateGroupExist(teamMemberManagementBean.getName().trim());
            teamRestValidator.validateGroupNotExistInTeam(teamId, teamMemberManagementBean);

            return addGroupToTeam(teamId, teamMemberManagementBean.getName().trim(), teamMemberManagementBean.getRole());
        } else {
            // A user name is checked by the user-management validator, not the team validator.
            userManagmentRestValidator.validateUserExistByUserNameField(teamMemberManagementBean.getName().trim());
            teamRestValidator.validateUserNotExistInTeam(teamId, teamMemberManagementBean);

            // The raw name is passed on; addUserToTeam trims it before the user lookup.
            return addUserToTeam(teamId, teamMemberManagementBean.getName(), teamMemberManagementBean.getRole());
        }
    }


    /**
     * Responds 200 with the new membership, unlike createNewTeam's 201.
     */
    private Response addUserToTeam(Integer teamId, String userName, TeamRole teamRole) {
        TeamModel team = teamService.getById(teamId).get();
        ApplicationUser user = userManager.getUserByName(userName.trim());
        TeamMemberUserModel addedUser = teamManagerService.addUserToTeam(team, teamRole, user);

        return Response.ok(new TeamMemberUserBean(addedUser)).build();
    }

    /**
     * Expects groupName already trimmed by the caller; the group lookup uses it as given.
     */
    private Response addGroupToTeam(Integer teamId, String groupName, TeamRole teamRole) {
        TeamModel team = teamService.getById(teamId).get();
        Group userGroup = groupManager.getGroup(groupName);
        TeamMemberGroupModel addedGroup = teamManagerService.addGroupToTeam(team, teamRole, userGroup);

        return Response.ok(new TeamMemberGroupBean(addedGroup)).build();
    }




    /**
     * Only the license filter runs at the resource level; role checks happen in whichever branch
     * the query selects.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters(LicenseRestValidation.class)
    public Response getTeams(@QueryParam(QUERY_PARAM_USER_NAME) String userName) {
        // Any supplied userName, even an empty one, selects the per-user list; only an absent
        // parameter lists every team.
        if(Objects.nonNull(userName)) {
            return getTeamsForUser(userName);
        } else {
            return getAllTeams();
        }
    }

    private Response getAllTeams() {

        // Listing every team is limited to ADMIN or HR.
        permissionsRestValidator.validatePermissions(VmGroup.ADMIN, VmGroup.HR);
        List<TeamBean> teamBeans = teamService.getAll().stream()
                .map(TeamBean::new)
                .collect(Collectors.toList());
        return Response.ok(teamBeans).build();
    }

    /**
     * Invoked by getTeams; it has no HTTP method annotation, so JAX-RS does not expose it as an
     * endpoint on its own. The permission check on userName runs before the existence check, and
     * then the teams the user has access to are returned.
     */
    public Response getTeamsForUser(@QueryParam(QUERY_PARAM_USER_NAME) String userName) {
        permissionsRestValidator.validateUserIsHrAdminOrCurrentlyLogged(userName);
        userRestValidator.validateUserExists(QUERY_PARAM_USER_NAME, userName);
        ApplicationUser user = userManager.getUserByName(userName);

        List<TeamBean> teamBeans = teamService.getAllTeamsUserHasAccessTo(user).stream()
                .map(TeamBean::new)
                .collect(Collectors.toList());

        return Response.ok(teamBeans).build();
    }


    @GET
    @Path("/{teamId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHrOrUserOrSupervisor.class})
    public Response getTeamInfo(@PathParam("teamId") Integer teamId) {
        // Access is checked per team on top of the resource filter's role check, so both must
        // pass.
        teamRestValidator.validateTeamExist(teamId);
        teamRestValidator.validateLoggedUserCanGetAccessToTeam(teamId);
        TeamModel teamModel = teamService.getById(teamId).get();

        // Members are split by role into two lists, each passed through
        // vacmanUserService.getByUsers and mapped to UserBean.
        List<ApplicationUser> teamMembers = teamService.getApplicationUsersForTeam(teamModel, TeamRole.USER);
        List<ApplicationUser> teamSupervisors = teamService.getApplicationUsersForTeam(teamModel, TeamRole.SUPERVISOR);
        List<UserBean> userBeans = vacmanUserService.getByUsers(teamMembers).stream()
                .map(UserBean::new)
                .collect(Collectors.toList());
        List<UserBean> supervisorsBeans = vacmanUserService.getByUsers(teamSupervisors).stream()
                .map(UserBean::new)
                .collect(Collectors.toList());

        // Responds 200 with the team details plus the member and supervisor lists.
        return Response.status(Response.Status.OK).entity(new TeamInfoBean(teamModel, userBeans, supervisorsBeans)).build();
    }


    @GET
    @Path("/{teamId}/member")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHrOrUserOrSupervisor.class})
    public Response getTeamMembersInfo(@PathParam("teamId") Integer teamId) {
        teamRestValidator.validateTeamExist(teamId);
        teamRestValidator.validateLoggedUserCanGetAccessToTeam(teamId);

        // Unlike getTeamInfo, this returns the stored membership entries themselves: direct users
        // and groups, each split into USER and SUPERVISOR roles, giving four lists.
        TeamModel team = teamService.getById(teamId).get();

        List<TeamMemberUserBean> users = teamMemberUserService.getByTeam(team, TeamRole.USER).stream()
                .map(TeamMemberUserBean::new)
                .collect(Collectors.toList());

        List<TeamMemberUserBean> supervisors = teamMemberUserService.getByTeam(team,TeamRole.SUPERVISOR).stream()
                .map(TeamMemberUserBean::new)
                .collect(Collectors.toList());

        List<TeamMemberGroupBean> groupsUsers = teamMemberGroupService.getByTeam(team, TeamRole.USER).stream()
                .map(TeamMemberGroupBean::new)
                .collect(Collectors.toList());

        List<TeamMemberGroupBean> groupsSupervisors = teamMemberGroupService.getByTeam(team,TeamRole.SUPERVISOR).stream()
                .map(TeamMemberGroupBean::new)
                .collect(Collectors.toList());

        return Response.status(Response.Status.OK).entity(new TeamMembersInfoBean(team, users, supervisors, groupsUsers,
                groupsSupervisors)).build();
    }


    @PATCH
    @Path("/{teamId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response updateTeam(@PathParam("teamId") Integer teamId, TeamBean teamBean) {
        // Partial update: fields left null in the body keep the team's current values. The
        // name-not-empty check runs on the raw body, before populateMissingFieldsFromExistingTeam
        // fills anything in.
        teamRestValidator.validateTeamExist(teamId);
        teamRestValidator.validateUpdatedTeamNameNotEmpty(teamBean);
        // The path id overrides any id in the body, and populateMissingFieldsFromExistingTeam
        // reads the stored team by that id.
        teamBean.setId(teamId);
        // The bean is filled in place, so the returned reference is not needed.
        populateMissingFieldsFromExistingTeam(teamBean);
        teamBean.setName(teamBean.getName().trim());
        teamBean.setDescription(teamBean.getDescription().trim());
        // The flag, name and description-length checks run only after merging and trimming, so
        // they see the final values.
        teamRestValidator.validateAllowUsersViewStatisticsField(teamBean);
        teamRestValidator.validateUpdatedTeamName(teamBean);
        teamRestValidator.validateTeamDescriptionNotTooLong(teamBean);

        TeamModel teamModel = teamManagerService.update(teamBean);
        return Response.ok(new TeamBean(teamModel)).build();
    }

    /**
     * Merges the stored team into the request bean. Example: stored name 'Dev', description
     * 'Backend', flag false; a body with description '  ' and allowUsersViewStatistics true gives
     * name 'Dev', description '' and flag true.
     */
    private TeamBean populateMissingFieldsFromExistingTeam(TeamBean teamBean) {
        TeamModel oldTeamModel = teamService.getById(teamBean.getId()).get();
        // Null means keep the stored description; whitespace-only means clear it.
        if(Objects.isNull(teamBean.getDescription())) {
            teamBean.setDescription(oldTeamModel.getDescription());
        } else if (StringUtils.isBlank(teamBean.getDescription())){
            teamBean.setDescription("");
        }

        // A blank name, unlike a blank description, falls back to the stored name rather than
        // being cleared.
        if(StringUtils.isBlank(teamBean.getName())) {
            teamBean.setName(oldTeamModel.getName());
        } else {
            teamBean.setName(teamBean.getName().trim());
        }

        if(Objects.isNull(teamBean.getAllowUsersViewStatistics())) {
            teamBean.setAllowUsersViewStatistics(oldTeamModel.getAllowUsersViewStatistics());
        }

        return teamBean;
    }



    @DELETE
    @Path("/{teamId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response deleteTeam(@PathParam("teamId") Integer teamId) {

        // Existence is validated first; the lookup then deletes the team if it is found, and the
        // response is 204 with no body.
        teamRestValidator.validateTeamExist(teamId);

        teamService.getById(teamId).ifPresent(teamManagerService::delete);

        return Response.noContent().build();
    }

    @DELETE
    @Path("/{teamId}/member")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response removeMemberFromTeam(@PathParam("teamId") Integer teamId,
                                         TeamMemberManagementBean teamMemberManagementBean) {
        // The team and the request body are checked here; the user or group is checked in the branch below.
        teamRestValidator.validateTeamExist(teamId);
        teamRestValidator.validateTeamMemberBean(teamMemberManagementBean);

        // Mirror of addMemberToTeam, but here only USER takes the user path and every other type
        // is treated as a group.
        if (teamMemberManagementBean.getType() == TeamRestMemberType.USER) {
            userManagmentRestValidator.validateUserExistByUserNameField(teamMemberManagementBean.getName().trim());
            teamRestValidator.validateUserExistInTeam(teamId, teamMemberManagementBean);

            // The untrimmed name is passed; removeUserFromTeam trims it.
            return removeUserFromTeam(teamId, teamMemberManagementBean.getName(), teamMemberManagementBean.getRole());
        } else {
            teamRestValidator.validateGroupExist(teamMemberManagementBean.getName().trim());
            teamRestValidator.validateGroupExistInTeam(teamId, teamMemberManagementBean);

            return removeGroupFromTeam(teamId, teamMemberManagementBean.getName().trim(), teamMemberManagementBean.getRole());

        }
    }

    /**
     * Resolves the user before the team; both lookups rely on the validations in
     * removeMemberFromTeam. Answers 204.
     */
    private Response removeUserFromTeam(Integer teamId, String userName, TeamRole teamRole) {
        ApplicationUser user = userManager.getUserByName(userName.trim());
        TeamModel team = teamService.getById(teamId).get();

        teamManagerService.removeUserFromTeam(team, teamRole, user);
        return Response.noContent().build();
    }

    /**
     * Expects a trimmed group name and a team already validated to exist; answers 204 with no
     * body.
     */
    private Response removeGroupFromTeam(Integer teamId, String groupName, TeamRole teamRole) {
        TeamModel team = teamService.getById(teamId).get();
        Group group = groupManager.getGroup(groupName);

        teamManagerService.removeGroupFromTeam(team, teamRole, group);
        return Response.noContent().build();
    }



}
