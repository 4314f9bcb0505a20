/*
 * Web action whose commands each redirect to a Jira page derived from the vacation configuration.
 * The targets are the create-issue form for the configured project, issue searches built from JQL,
 * or a setup page.
 */
package pl.com.tt.apdc.vacationmanager.core.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class Redirect extends JiraWebActionSupport {

  private static final Logger log = LoggerFactory.getLogger(Redirect.class);

  private final ConfigurationService configurationService;

  public Redirect(ConfigurationService configurationService) {
    this.configurationService = configurationService;
  }

  public String doCreateNewDocument() {
    return getRedirect("/secure/CreateIssue.jspa?pid=" + configurationService.getConfiguration()
        .getProjectId() + "&createVacationDocument=true");
  }

  public String doMyVacationRequests() {
    String url = null;
    try {
      // The whole query is URL-encoded; for project key VAC it reads reporter = currentUser() AND
      // project = 'VAC' order by created DESC, with spaces encoded as plus signs.
      url = "/issues/?jql="
          + URLEncoder.encode(
          "reporter = currentUser() AND project = '" + configurationService.getConfiguration()
              .getProjectKey() + "' order by created DESC", "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      log.error("Error redirecting to my vacation requests", ex);
    }
    return getRedirect(url);
  }

  public String doRequestsToApprove() {
    String url = null;
    try {
      ConfigurationModel config = configurationService.getConfiguration();
      // Lists documents assigned to, but not reported by, the current user and not in an approved
      // or closed status. With approved ID 10001 and closed ID 10002, the clause becomes status
      // not in (10001,10002).
      url = "/issues/?jql=" + URLEncoder.encode(
          "reporter != currentUser() AND assignee = currentUser() AND project = '" + config
              .getProjectKey() + "' AND status not in (" + config
              .getDocumentStatusesApprovedIdsString() + "," + config
              .getDocumentStatusesClosedIdsString() + ") order by created DESC", "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      log.error("Error redirecting to requests to approve", ex);
    }
    return getRedirect(url);
  }

  public String doGetStarted() {
    // A finished configuration sends the user to the configure page, otherwise to initial setup.
    if (configurationService.getConfiguration().isDone()) {
      return getRedirect("/secure/VacationManager.ConfigureVacationManager.jspa");
    } else {
      return getRedirect("/secure/VacationManager.InitialSetup.jspa");
    }
  }
}
