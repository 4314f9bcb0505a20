/*
 * Workflow validator that checks who a vacation document names as supervisor and substitute. After
 * a license check, it reads both users from custom fields resolved through the plugin
 * configuration. It rejects a reporter who names themself in either role, and then requires the
 * supervisor to be among the reporter's supervisors from TeamService. The first failing check
 * throws InvalidInputException with a localized message.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

@Named
public class SupervisorValidator implements Validator {
    private final ConfigurationService configurationService;
    private final I18nHelper i18nHelper;
    private final LicenseService licenseService;
    private final TeamService teamService;

    @Inject
    public SupervisorValidator(ConfigurationService configurationService,
                               LicenseService licenseService,
                               @ComponentImport I18nHelper i18nHelper,
                               TeamService teamService) {
        this.configurationService = configurationService;
        this.i18nHelper = i18nHelper;
        this.licenseService = licenseService;
        this.teamService = teamService;
    }

    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        if (!licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }
        Issue issue = (Issue) transientVars.get("issue");
        final CustomField supervisorCf = configurationService.getConfiguration().getField(VmField.SUPERVISOR);
        final ApplicationUser supervisor = (ApplicationUser) issue.getCustomFieldValue(supervisorCf);
        // This runs before the team lookup, so a reporter who names themself as supervisor gets
        // the specific self-assignment message rather than the not-in-team one.
        if (issue.getReporter().equals(supervisor))
            throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.add.document.assign.to.myself"));
        final CustomField covererCf = configurationService.getConfiguration().getField(VmField.SUBSTITUTE);
        // The substitute field may be absent from the configuration. In that case the coverer
        // check is skipped entirely.
        if (covererCf!=null) {
            final ApplicationUser coverer = (ApplicationUser) issue.getCustomFieldValue(covererCf);
            if (issue.getReporter().equals(coverer))
                throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.add.document.coverer.to.myself"));
        }
        // The supervisor must appear in the collection TeamService returns for the reporter.
        // Membership is decided by that collection's contains.
        if (!teamService.getSupervisorsForUser(issue.getReporter()).contains(supervisor))
            throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.supervisor.not.in.reporter.user.team"));
    }
}
