/*
 * Creates the project through ProjectFacade, adding a project type key taken from configuration,
 * and logs the start and end. A ProjectCreateException is not caught here but passed on to the
 * caller.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.initialsetup.exception.ProjectCreateException;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.ProjectFacade;

@Named
public class JiraProjectService {
	private static final Logger log = LoggerFactory.getLogger(JiraProjectService.class);
	/**
	 * Spring injects this from the vacationmanager.property.projectTypeKey property after
	 * construction, so it is not yet set inside the constructor.
	 */
	@Value("${vacationmanager.property.projectTypeKey}")
	private String projectTypeKey;

	private final ProjectFacade projectFacade;

	@Inject
	public JiraProjectService(ProjectFacade projectFacade) {
		this.projectFacade = projectFacade;
	}

	public Project createProject(String name, String key, String description, ApplicationUser lead) throws ProjectCreateException {
		log.info("Started creating Vacation Manager project");
		final Project p =  projectFacade.createProject(name, key, description, lead, projectTypeKey);
		log.info("Done creating Vacation Manager project");
		return p;
	}

}
