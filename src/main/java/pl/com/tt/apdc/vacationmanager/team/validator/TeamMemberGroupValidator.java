/*
 * Checks whether Jira groups are already attached to a team under a given role and turns the
 * answer into a ValidationResult whose error text is a localized message from I18nHelper. There is
 * a single-group and a list form for each direction, must-not-exist and must-exist, and all four
 * ask TeamMemberGroupService.isMemberAlreadyExists once per group with the same team and role.
 * Nothing is changed by these checks; they only report.
 */
package pl.com.tt.apdc.vacationmanager.team.validator;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.validator.ValidationResult;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberGroupService;

@Named
public class TeamMemberGroupValidator {

    private final I18nHelper i18nHelper;

    private final TeamMemberGroupService teamMemberGroupService;

    @Inject
    public TeamMemberGroupValidator(
            @ComponentImport I18nHelper i18nHelper, TeamMemberGroupService teamMemberGroupService
    ) {
        this.i18nHelper = i18nHelper;

        this.teamMemberGroupService = teamMemberGroupService;
    }

    /**
     * An error carries the group name, the role and the team name as message arguments.
     */
    public ValidationResult validateGroupNotExistInTeam(Group group, TeamRole teamRole, TeamModel team) {
        if (teamMemberGroupService.isMemberAlreadyExists(team, teamRole, group)) {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.group.already.exists.in.team",
                            group.getName(), teamRole, team.getName()
                    )
            );
        }
        return ValidationResult.valid();
    }

    /**
     * Three outcomes: no listed group is attached, giving valid; every listed group is attached,
     * giving a short message with only role and team; or a mix, whose message names the attached
     * groups and the others, each joined with ", ". For groups a and b with only a attached, the
     * arguments are "a", role, team name, "b". An empty list is valid.
     */
    public ValidationResult validateGroupsNotExistInTeam(List<Group> groups, TeamRole teamRole, TeamModel team) {
        List<String> groupsAlreadyInTeam = groups
                .stream()
                .filter(
                        group -> teamMemberGroupService.isMemberAlreadyExists(team, teamRole, group)
                )
                .map(Group::getName)
                .collect(Collectors.toList());
        if (groupsAlreadyInTeam.isEmpty()) {
            return ValidationResult.valid();
        }
        // Reached only when at least one group is attached, so the valid case costs one lookup per
        // group and nothing more.
        List<String> groupsNotInTeam = groups
                .stream()
                .map(Group::getName)
                .filter(
                        groupName -> !groupsAlreadyInTeam.contains(groupName)
                )
                .collect(Collectors.toList());
        if (groupsNotInTeam.isEmpty()) {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.all.groups.already.exists.in.team",
                            teamRole.toString(), team.getName()
                    )
            );
        } else {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.groups.already.exists.in.team",
                            String.join(", ", groupsAlreadyInTeam), teamRole, team.getName(),
                            String.join(", ", groupsNotInTeam)
                    )
            );
        }
    }

    /**
     * The reverse of validateGroupNotExistInTeam: an error when the group is not attached to the
     * team under that role.
     */
    public ValidationResult validateGroupExistInTeam(Group group, TeamRole teamRole, TeamModel team) {
        if (!teamMemberGroupService.isMemberAlreadyExists(team, teamRole, group)) {
            return ValidationResult.withError(
                    i18nHelper.getText(
                            "vacationmanager.validator.team.teammember.group.not.exists.in.team",
                            group.getName(),
                            teamRole,
                            team.getName())
            );
        }
        return ValidationResult.valid();
    }

    /**
     * Collects every missing group instead of stopping at the first, so one message names them
     * all; an empty list, or a list whose groups are all attached, is valid.
     */
    public ValidationResult validateGroupsExistInTeam(List<Group> groups, TeamRole teamRole, TeamModel team) {
        List<String> groupsNotInTeam = groups
                .stream()
                .filter(
                        group -> !teamMemberGroupService.isMemberAlreadyExists(team, teamRole, group)
                )
                .map(Group::getName)
                .collect(Collectors.toList());
        if (groupsNotInTeam.isEmpty()) {
            return ValidationResult.valid();
        }
        return ValidationResult.withError(
                i18nHelper.getText(
                        "vacationmanager.validator.team.teammember.groups.not.exists.in.team",
                        String.join(", ", groupsNotInTeam),
                        teamRole,
                        team.getName()
                )
        );
    }

}
