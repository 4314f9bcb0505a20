/*
 * Deletes one vacation type chosen by vacationKindId. It loads the type, removes it through
 * VacationTypeManager.deleteCascade, then detaches the linked Jira issue type from the plugin's
 * field configuration scheme and redirects to the type list. The issue type is looked up by the id
 * held on the already loaded model, so this lookup still works after the cascade delete.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.IssueTypeFacade;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeManager;

/**
 * This class deletes a vacation type.
 */
@Scanned
public class DeleteVacationType extends ActionSupport {

  private final VacationTypeFinder vacationKindFinder;
  private final VacationTypeManager vacationKindManager;
  private final IssueTypeManager issueTypeManager;
  private final IssueTypeFacade issueTypesService;
  private final FieldConfigSchemeManager fieldConfigSchemeManager;

  /**
   * Id of the type to delete, passed to VacationTypeFinder.getById.
   */
  private Integer vacationKindId;


  /**
   * Instantiates a new Delete vacation type.
   *
   * @param vacationKindFinder the vacation kind finder
   */
  @Inject
  public DeleteVacationType(final VacationTypeFinder vacationKindFinder,
                            final VacationTypeManager vacationKindManager,
                            @ComponentImport final IssueTypeManager issueTypeManager,
                            final IssueTypeFacade issueTypesService,
                            @ComponentImport final FieldConfigSchemeManager fieldConfigSchemeManager) {
    this.vacationKindFinder = vacationKindFinder;
    this.vacationKindManager = vacationKindManager;
    this.issueTypeManager = issueTypeManager;
    this.issueTypesService = issueTypesService;
    this.fieldConfigSchemeManager = fieldConfigSchemeManager;
  }

  @Override
  public boolean hasPermissionsToView() {
    return isAdmin();
  }

  @Override
  public String doExecute() throws Exception {
    final VacationTypeModel vacationKind = vacationKindFinder.getById(vacationKindId);
    vacationKindManager.deleteCascade(vacationKind);

    // The issue type id is read from the model loaded before the delete, so it is still available
    // here.
    final IssueType issueType = issueTypeManager.getIssueType(vacationKind.getIssueTypeId());
    // When the issue type no longer exists, the scheme update is skipped and the request still
    // ends with the redirect.
    if (issueType != null) {
      // The scheme id comes from the stored plugin configuration under the FIELD_CONFIG_SCHEME
      // key. configurationService is not declared in this class, so it is a member inherited from
      // ActionSupport.
      final FieldConfigScheme fieldConfigScheme = fieldConfigSchemeManager.getFieldConfigScheme(
          configurationService.getConfiguration().getSchemeId(VmScheme.FIELD_CONFIG_SCHEME));
      issueTypesService.removeIssueTypeFromScheme(fieldConfigScheme, issueType);
    }
    // Sends the admin back to the vacation type list page.
    return getRedirect("VacationManager.ManageVacationTypes.jspa");
  }

  /**
   * Gets vacation kind id.
   *
   * @return the vacation kind id
   */
  public Integer getVacationKindId() {
    return vacationKindId;
  }

  /**
   * Sets vacation kind id.
   *
   * @param vacationKindId the vacation kind id
   */
  public void setVacationKindId(Integer vacationKindId) {
    this.vacationKindId = vacationKindId;
  }
}
