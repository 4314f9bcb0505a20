/*
 * Builds four screens for a project, view, create, edit and comment, into one ScreenDefinition and
 * has ScreenFacade create them along with their schemes. It then assigns the resulting issue type
 * screen scheme to the project and returns the facade's result to the caller. Screen field lists
 * come from getScreenFieldConfiguration, which surrounds an ordered list of custom fields with
 * fixed system fields. The edit layout lists nine VmField entries, and the view layout reuses them
 * and appends three more.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.issue.IssueFieldConstants;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.ScreenFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.ScreenDefinition;

@Named
public class ScreenService {

    private static final Logger log = LoggerFactory.getLogger(ScreenService.class);
    private final I18nHelper i18nHelper;
    private final ScreenFacade screenFacade;

    @Inject
    public ScreenService(@ComponentImport I18nHelper i18nHelper,
                         ScreenFacade screenFacade) {

        this.i18nHelper = i18nHelper;
        this.screenFacade = screenFacade;
    }

    /**
     * Create the Screen configuration.
     *
     * @param project      - the project we want to create a configuration
     * @param issueType    - an issue type used in the issue type screen scheme
     * @param customFields - custom fields from a custom fields configuration
     * @return an object describing the created scheme configuration
     */
    public ScreenDefinition.ScreenDescriptionResult createScreenConfiguration(final Project project,
                                                                              final IssueType issueType,
                                                                              final Map<VmField, CustomField> customFields) {
        log.info("Started creating Screen configuration");

        // Names take the project key as text argument so they differ per project; descriptions
        // take none.
        String screenFieldSchemeName = i18nHelper.getText("vacationmanager.initialsetup.screen.field.scheme.name", project.getKey());
        String screenFieldSchemeDescription = i18nHelper.getText("vacationmanager.initialsetup.screen.field.scheme.description");
        String issueTypeSchemeName = i18nHelper.getText("vacationmanager.initialsetup.issue.type.scheme.name", project.getKey());
        String issueTypeSchemeDescription = i18nHelper.getText("vacationmanager.initialsetup.issue.type.scheme.description");
        String viewScreenName = i18nHelper.getText("vacationmanager.initialsetup.view.screen.name", project.getKey());
        String viewScreenDescription = i18nHelper.getText("vacationmanager.initialsetup.view.screen.description");
        String viewFieldTabName = i18nHelper.getText("vacationmanager.initialsetup.view.field.tab.name", project.getKey());
        String screenFieldName = i18nHelper.getText("vacationmanager.initialsetup.screen.field.name", project.getKey());
        String screenFieldDescription = i18nHelper.getText("vacationmanager.initialsetup.screen.field.description");
        String screenFieldTabName = i18nHelper.getText("vacationmanager.initialsetup.screen.field.tab.name", project.getKey());
        String editScreenName = i18nHelper.getText("vacationmanager.initialsetup.edit.screen.name", project.getKey());
        String editScreenDescription = i18nHelper.getText("vacationmanager.initialsetup.edit.screen.description");
        String editFieldTabName = i18nHelper.getText("vacationmanager.initialsetup.edit.field.tab.name", project.getKey());
        String commentScreenName = i18nHelper.getText("vacationmanager.initialsetup.comment.screen.name", project.getKey());
        String commentScreenDescription = i18nHelper.getText("vacationmanager.initialsetup.comment.screen.description");
        String commentFieldTabName = i18nHelper.getText("vacationmanager.initialsetup.comment.field.tab.name", project.getKey());

        // The view screen gets the longer view layout and is tied only to the view issue
        // operation; add() closes each screen description and returns the definition so further
        // screens can be chained.
        ScreenDefinition screenDefinition = new ScreenDefinition(
                screenFieldSchemeName,
                screenFieldSchemeDescription,
                issueTypeSchemeName,
                issueTypeSchemeDescription,
                issueType)
                .addScreenDescription(viewScreenName,
                        viewScreenDescription,
                        viewFieldTabName,
                        getScreenFieldConfiguration(getCustomFieldsViewLayout(customFields)),
                        Arrays.asList(new ScreenableIssueOperation[]{IssueOperations.VIEW_ISSUE_OPERATION}))
                .add();

        // The create screen is described through the step-by-step builder form, the edit screen
        // through the one-call form; both get the edit layout, each built as a separate list by
        // its own call.
        screenDefinition.addScreenDescription(screenFieldName,
                        screenFieldDescription)
                .setTabName(screenFieldTabName)
                .setFieldNamesList(getScreenFieldConfiguration(getCustomFieldsEditLayout(customFields)))
                .addIssueOperation(IssueOperations.CREATE_ISSUE_OPERATION)
                .add()
                .addScreenDescription(editScreenName,
                        editScreenDescription,
                        editFieldTabName,
                        getScreenFieldConfiguration(getCustomFieldsEditLayout(customFields)),
                        Arrays.asList(new ScreenableIssueOperation[]{IssueOperations.EDIT_ISSUE_OPERATION}))
                .add()
                .addScreenDescription(commentScreenName,
                        commentScreenDescription,
                        commentFieldTabName,
                        Arrays.asList(new String[0]),
                        Arrays.asList(new ScreenableIssueOperation[0]))
                .add();

        // The scheme has to be created first, because the assignment uses the issue type screen
        // scheme from the facade's result.
        ScreenDefinition.ScreenDescriptionResult result = screenFacade.createFromBuilder(screenDefinition);

        screenFacade.assignSchemeToProject(project, result.getIssueTypeScreenScheme());

        log.info("Done creating Screen configuration");

        return result;
    }

    /**
     * Creates fields configuration for a screen.
     *
     * @return list of field names ready to use in a screen definition
     */
    public List<String> getScreenFieldConfiguration(final List<CustomField> customFields) {
        // Order is issue type, summary, reporter and security, then the custom field ids in the
        // given order, then attachment and description. For example, the nine edit-layout fields
        // give 15 entries and the twelve view-layout fields give 18.
        List<String> fieldList = new LinkedList<>();

        fieldList.add(IssueFieldConstants.ISSUE_TYPE);
        fieldList.add(IssueFieldConstants.SUMMARY);
        fieldList.add(IssueFieldConstants.REPORTER);
        fieldList.add(IssueFieldConstants.SECURITY);

        for (CustomField cf : customFields) {
            // The layout methods add map.get results without checking, so every VmField they list
            // must be present in the map; a missing one arrives here as null and getId throws
            // NullPointerException.
            fieldList.add(cf.getId());
        }

        fieldList.add(IssueFieldConstants.ATTACHMENT);
        fieldList.add(IssueFieldConstants.DESCRIPTION);

        return fieldList;
    }

    /**
     * Get a list of custom fields and prepare it in a way we want the custom fields to appear in the issue layout
     *
     * @param customFields - all custom fields
     * @return a prepared list of custom field
     */
    public List<CustomField> getCustomFieldsEditLayout(final Map<VmField, CustomField> customFields) {
        // A new list is built on every call, which lets getCustomFieldsViewLayout append to it
        // without changing the list another screen received.
        List<CustomField> customFieldsLayout = new LinkedList<>();

        customFieldsLayout.add(customFields.get(VmField.SUPERVISOR));
        customFieldsLayout.add(customFields.get(VmField.SUBSTITUTE));
        customFieldsLayout.add(customFields.get(VmField.CHART));
        customFieldsLayout.add(customFields.get(VmField.PERIOD_TYPE));
        customFieldsLayout.add(customFields.get(VmField.START_DATE));
        customFieldsLayout.add(customFields.get(VmField.END_DATE));
        customFieldsLayout.add(customFields.get(VmField.START_DATE_TIME));
        customFieldsLayout.add(customFields.get(VmField.END_TIME_MINUTES));
        customFieldsLayout.add(customFields.get(VmField.HALF_DAY));

        return customFieldsLayout;
    }

    /**
     * Get a list of custom fields and prepare it in a way we want the custom fields to appear in the issue layout
     *
     * @param customFields - all custom fields
     * @return a prepared list of custom field
     */
    public List<CustomField> getCustomFieldsViewLayout(final Map<VmField, CustomField> customFields) {
        // Starts from a fresh copy of the nine edit fields, so the view layout shows them in the
        // same order followed by the three extra fields.
        List<CustomField> customFieldsLayout = getCustomFieldsEditLayout(customFields);

        // In addition to the 'edit' fields
        customFieldsLayout.add(customFields.get(VmField.USED_VACATION_DAYS));
        customFieldsLayout.add(customFields.get(VmField.USED_VACATION_MINUTES));
        customFieldsLayout.add(customFields.get(VmField.TEAMS));

        return customFieldsLayout;
    }
}
