/*
 * Checks whether users are already direct members of a team under a given role and turns the
 * answer into a ValidationResult whose error text is a localized message from I18nHelper. There is
 * a single-user and a list form for each direction, must-not-exist and must-exist, and all four
 * ask TeamMemberUserService.isMemberAlreadyExists once per user with the same team and role. Users
 * reaching a team through a group are checked only as far as that service's answer covers them;
 * nothing is changed here.
 */
package pl.com.tt.apdc.vacationmanager.team.validator;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.validator.ValidationResult;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberUserService;

@Named
public class TeamMemberUserValidator {

    private final I18nHelper i18nHelper;

    private final TeamMemberUserService teamMemberUserService;

    @Inject
    public TeamMemberUserValidator(@ComponentImport I18nHelper i18nHelper,
                                   TeamMemberUserService teamMemberUserService) {
        this.i18nHelper = i18nHelper;
        this.teamMemberUserService = teamMemberUserService;
    }

    /**
     * An error carries the user name, the role and the team name as message arguments.
     */
    public ValidationResult validateUserNotExistInTeam(ApplicationUser user, TeamRole teamRole, TeamModel team) {
        if (teamMemberUserService.isMemberAlreadyExists(team, teamRole, user)) {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.user.already.exists.in.team",
                            user.getName(), teamRole, team.getName()
                    )
            );
        }
        return ValidationResult.valid();
    }

    /**
     * Three outcomes: no listed user is a member, giving valid; every listed user is a member,
     * giving a short message with only role and team; or a mix, whose message names the existing
     * members and the others, each joined with ", ". For users ann and ben with only ann present,
     * the arguments are "ann", role, team name, "ben". An empty list is valid.
     */
    public ValidationResult validateUsersNotExistInTeam(List<ApplicationUser> users, TeamRole teamRole, TeamModel team) {
        List<String> usersAlreadyInTeam = users
                .stream()
                .filter(
                        user -> teamMemberUserService.isMemberAlreadyExists(team, teamRole, user)
                )
                .map(ApplicationUser::getName)
                .collect(Collectors.toList());
        if (usersAlreadyInTeam.isEmpty()) {
            return ValidationResult.valid();
        }
        // Reached only when at least one user is already a member, so the valid case costs one
        // lookup per user and nothing more.
        List<String> usersNotInTeam = users
                .stream()
                .map(ApplicationUser::getName)
                .filter(
                        userName -> !usersAlreadyInTeam.contains(userName)
                )
                .collect(Collectors.toList());
        if (usersNotInTeam.isEmpty()) {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.all.users.already.exists.in.team",
                            teamRole.toString(), team.getName()
                    )
            );
        } else {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.users.already.exists.in.team",
                            String.join(", ", usersAlreadyInTeam), teamRole, team.getName(),
                            String.join(", ", usersNotInTeam)
                    )
            );
        }
    }

    /**
     * The reverse of validateUserNotExistInTeam: an error when the user is not a member of the
     * team under that role.
     */
    public ValidationResult validateUserExistInTeam(ApplicationUser user, TeamRole teamRole, TeamModel team) {
        if (!teamMemberUserService.isMemberAlreadyExists(team, teamRole, user)) {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.user.not.exists.in.team",
                            user.getName(),
                            teamRole,
                            team.getName())
            );
        }
        return ValidationResult.valid();
    }

    /**
     * Collects every missing user instead of stopping at the first, so one message names them all;
     * an empty list, or a list whose users are all members, is valid.
     */
    public ValidationResult validateUsersExistInTeam(List<ApplicationUser> users, TeamRole teamRole, TeamModel team) {
        List<String> usersNotInTeam = users
                .stream()
                .filter(
                        user -> !teamMemberUserService.isMemberAlreadyExists(team, teamRole, user)
                )
                .map(ApplicationUser::getName)
                .collect(Collectors.toList());
        if (usersNotInTeam.isEmpty()) {
            return ValidationResult.valid();
        }
        return ValidationResult.withError(
                i18nHelper.getText(
                        "vacationmanager.validator.team.teammember.users.not.exists.in.team",
                        String.join(", ", usersNotInTeam),
                        teamRole,
                        team.getName()
                )
        );
    }

}
