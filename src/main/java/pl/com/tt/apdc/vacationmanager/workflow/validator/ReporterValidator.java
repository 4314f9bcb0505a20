/*
 * Workflow validator that lets a transition through only when the plugin license is valid and the
 * issue's reporter holds the USER team role. The checks run in that order, so an invalid license
 * is reported before any issue data is read.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

@Named
public class ReporterValidator implements Validator {
    private final ConfigurationService configurationService;
    private final TeamService teamService;
    private final I18nHelper i18nHelper;
    private final LicenseService licenseService;

    @Inject
    public ReporterValidator(ConfigurationService configurationService,
                             LicenseService licenseService,
                             TeamService teamService,
                             @ComponentImport I18nHelper i18nHelper) {
        this.configurationService = configurationService;
        this.i18nHelper = i18nHelper;
        this.licenseService = licenseService;
        this.teamService = teamService;
    }


    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        // This license message is a fixed English string, unlike the role error, which goes
        // through i18nHelper.
        if (!licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }
        // The issue stored under the issue key of transientVars supplies the reporter whose team
        // role is checked.
        Issue issue = (Issue) transientVars.get("issue");
        // A reporter without the USER role is rejected with the localized not-in-user-group
        // message.
        if (!teamService.isUserHasTeamRole(issue.getReporter(), TeamRole.USER)) {
            throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.reporter.not.in.user.group"));
        }
    }
}
