/*
 * Checks the project part of the initial setup without creating anything. It builds
 * ProjectCreationData from the bean and asks Jira's ProjectService to validate creation for the
 * logged-in user, then adds the existence check for the HR group. Errors from both sources are
 * gathered into one ErrorContainerBean before anything is thrown, so one response can list every
 * problem found.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest.validator;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.project.type.ProjectTypeKey;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.GroupRestValidator;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.ProjectBean;

@Named
public class ProjectStepRestValidator {

    /**
     * Spring fills this field from the property after construction, so it is still null inside the
     * constructor. It is only read later, in getProjectErrors.
     */
    @Value("${vacationmanager.property.projectTypeKey}")
    private String projectTypeKey;
    private final UserManager userManager;
    private final ProjectService projectService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final GroupRestValidator groupRestValidator;

    @Inject
    public ProjectStepRestValidator (@ComponentImport final I18nHelper i18nHelper,
                                     @ComponentImport final UserManager userManager,
                                     @ComponentImport final ProjectService projectService,
                                     @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
                                     final GroupRestValidator groupRestValidator){
        this.userManager = userManager;
        this.projectService = projectService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.groupRestValidator = groupRestValidator;
    }

    public void validateProjectStep(final ProjectBean projectBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        // Both sources are added unconditionally, so group errors are reported even when the
        // project fields already failed.
        errors.addAll(getProjectErrors(projectBean));
        errors.addAll(groupRestValidator.getGroupExistsErrors
                ("groupHr", projectBean.getGroupHr()));

        // The exception is thrown only when at least one error was gathered. Otherwise the method
        // returns normally, which callers treat as success.
        if (errors.containsErrors()) {
            throw new BadRequestRestException(errors);
        }
    }

    private Collection<ErrorInfoBean> getProjectErrors(final ProjectBean bean) {
        final List<ErrorInfoBean> errors = new LinkedList<>();
        // A lead name with no matching user yields null here. That null goes into the creation
        // data unchecked, so any complaint about the lead must come from the service's validation.
        final ApplicationUser leadUser = userManager.getUserByName(bean.getLead());
        // The project type comes from the configured property, not from the bean, so the request
        // cannot choose it.
        final ProjectCreationData projectData = new ProjectCreationData.Builder()
                .withName(bean.getName())
                .withKey(bean.getKey())
                .withDescription(bean.getDescription())
                .withLead(leadUser)
                .withType(new ProjectTypeKey(projectTypeKey))
                .build();
        // Only validates. The result is inspected for errors and never used to create the project
        // here.
        final ProjectService.CreateProjectValidationResult result = projectService.validateCreateProject(
                jiraAuthenticationContext.getLoggedInUser(), projectData);

        // Each field error keeps its key as both the first and third argument. For example, a map
        // entry for "name" becomes ErrorInfoBean("name", message, "name").
        errors.addAll(result.getErrorCollection().getErrors().entrySet().stream()
                .map(error -> new ErrorInfoBean(error.getKey(), error.getValue(), error.getKey()))
                .collect(Collectors.toList()));
        // General (non-field) messages are reported without a field name.
        errors.addAll(result.getErrorCollection().getErrorMessages().stream()
                .map(message -> new ErrorInfoBean(null, message, null))
                .collect(Collectors.toList()));
        return errors;
    }

}
