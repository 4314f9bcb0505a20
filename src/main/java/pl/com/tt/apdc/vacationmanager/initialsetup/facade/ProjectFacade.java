/*
 * Creates a Jira project from a name, key, description, lead and project type key. It first
 * validates the data with ProjectService as the logged-in user. If validation fails, it logs the
 * general messages, logs each field error as a warning, and throws ProjectCreateException with the
 * field error values. Otherwise ProjectManager creates the project from the same data and user.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.type.ProjectTypeKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.initialsetup.exception.ProjectCreateException;

@Named
public class ProjectFacade {
    private static final Logger log = LoggerFactory.getLogger(ProjectFacade.class);

    private final ProjectService projectService;
    private final ProjectManager projectManager;

    @Inject
    public ProjectFacade(@ComponentImport ProjectService projectService,
                         @ComponentImport ProjectManager projectManager) {
        this.projectService = projectService;
        this.projectManager = projectManager;
    }

    public Project createProject(String name, String key, String description,
                                        ApplicationUser lead, String projectType) throws ProjectCreateException {

        // The type string is wrapped as a ProjectTypeKey, and a type the platform does not know
        // shows up as a validation error below.
        ProjectCreationData.Builder pcdBuilder  = new ProjectCreationData.Builder();
        pcdBuilder.withLead(lead)
                .withName(name)
                .withKey(key)
                .withDescription(description)
                .withType(new ProjectTypeKey(projectType));

        ProjectCreationData data = pcdBuilder.build();
        ProjectService.CreateProjectValidationResult result =
                projectService.validateCreateProject(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), data);
        if (!result.isValid()) {
            ErrorCollection errorCollection = result.getErrorCollection();
            log.error("Project cannot be created due to errors: {}", errorCollection.getErrorMessages());
            for (String error : errorCollection.getErrors().values()) {
                log.warn(error);
            }
            // The exception carries only the field error values; the general messages appear only
            // in the log above.
            throw new ProjectCreateException(errorCollection.getErrors().values());
        }
        // Creation goes through ProjectManager with the same data that passed validation, and the
        // logged-in user is read again for the call.
        return projectManager.createProject(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), data);
    }
}
