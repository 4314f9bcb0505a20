/*
 * Creates, updates and deletes vacation types, keeping the stored vacation kinds, the Jira issue
 * type set-up and the audit log in step. Creation either links a new vacation type to an existing
 * issue type id, or first creates a Jira issue type and attaches it to the schemes named in the
 * plugin configuration. Updates read the current stored state before writing, so the audit log can
 * record both sides. Cascading deletion clears dependent user vacation definitions before the type
 * itself.
 */
package pl.com.tt.apdc.vacationmanager.meta.service;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.IssueTypeFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.ScreenFacade;
import pl.com.tt.apdc.vacationmanager.meta.audit.VacationTypeAuditLog;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.dao.VacationTypeDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance.AvailableTimeUpdateStrategy;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@ExportAsService
@Named
public class VacationTypeManager {

    private final VacationTypeDAO vacationKindDAO;
    private final IssueTypeFacade issueTypesService;
    private final ScreenFacade screenService;
    private final ConfigurationService configurationService;
    private final UserVacationDefinitionService userVacationDefinitionService;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final IssueTypeManager issueTypeManager;
    private final VacationTypeAuditLog vacationTypeAuditLog;
    /**
     * Used here only to fetch the stored state of a type before an update, so the audit entry can
     * show the old values.
     */
    private final VacationTypeFinder vacationTypeFinder;

    @Inject
    public VacationTypeManager(VacationTypeDAO vacationKindDAO, IssueTypeFacade issueTypesService,
                               ScreenFacade screenService, ConfigurationService configurationService,
                               UserVacationDefinitionService userVacationDefinitionService,
                               @ComponentImport FieldScreenSchemeManager fieldScreenSchemeManager,
                               @ComponentImport IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
                               @ComponentImport FieldConfigSchemeManager fieldConfigSchemeManager,
                               UserVacationInstanceDAO userVacationInstanceDAO,
                               @ComponentImport IssueTypeManager issueTypeManager, VacationTypeAuditLog vacationTypeAuditLog, VacationTypeFinder vacationTypeFinder) {
        this.vacationKindDAO = vacationKindDAO;
        this.issueTypesService = issueTypesService;
        this.screenService = screenService;
        this.configurationService = configurationService;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.issueTypeManager = issueTypeManager;
		this.vacationTypeAuditLog = vacationTypeAuditLog;
        this.vacationTypeFinder = vacationTypeFinder;
    }

    /**
     * Builds the model from the bean and persists it, then wraps the entity returned by the DAO
     * rather than the built model, so the result and the audit entry carry what was stored.
     */
    public VacationTypeModel create(VacationTypeCreateBean vacationTypeBean, String issueTypeId) {
        VacationKindEntity entity = vacationKindDAO.create(createVacationKindModel(vacationTypeBean, issueTypeId));
        VacationTypeModel vacationTypeModel = new VacationTypeModel(entity, issueTypeManager);
        vacationTypeAuditLog.logVacationTypeCreated(vacationTypeModel);
        return vacationTypeModel;
    }

    public VacationTypeModel createAndAddToScreen(VacationTypeCreateBean vacationTypeBean) {
        // The issue type must exist before the vacation type, since create stores its id; it takes
        // the bean's name and description.
        IssueType issueType = issueTypesService.createNewIssueType(vacationTypeBean.getName(), vacationTypeBean.getDescription(), null);
        // Scheme ids come from the plugin configuration, read afresh for each of the three
        // lookups; the issue type is added to the configured issue type screen scheme with its
        // field screen scheme, then to the field config scheme.
        screenService.addSchemeAndIssueTypeToIssueTypeScreenScheme(
                fieldScreenSchemeManager.getFieldScreenScheme(configurationService.getConfiguration().getSchemeId(VmScheme.FIELD_SCREEN_SCHEME)),
                issueTypeScreenSchemeManager.getIssueTypeScreenScheme(configurationService.getConfiguration().getSchemeId(VmScheme.ISSUE_TYPE_SCREEN_SCHEME)),
                issueType
        );
        issueTypesService.addIssueTypeToScheme(
                fieldConfigSchemeManager.getFieldConfigScheme(configurationService.getConfiguration().getSchemeId(VmScheme.FIELD_CONFIG_SCHEME)),
                issueType
        );
        return create(vacationTypeBean, issueType.getId());
    }

    /**
     * Copies the bean into a model builder, then overrides fields according to the kind type so
     * the stored settings stay consistent.
     */
    private VacationTypeModel createVacationKindModel(VacationTypeCreateBean vacationTypeBean, String issueTypeId) {
        VacationTypeModel.VacationTypeModelBuilder builder = new VacationTypeModel.VacationTypeModelBuilder()
                .setIssueTypeId(issueTypeId)
                .setHasCarryOver(vacationTypeBean.getHasCarryOver())
                .setDefaultDayLimit(vacationTypeBean.getDefaultDayLimit())
                .setHasDayLimit(vacationTypeBean.getHasDayLimit())
                .setName(vacationTypeBean.getName())
                .setKindType(vacationTypeBean.getKindType())
                .setHasEndDate(vacationTypeBean.getHasEndDate())
                .setUseWorklog(vacationTypeBean.getUseWorklog())
                .setVacationDocumentPeriodType(vacationTypeBean.getVacationDocumentPeriodType());
        // Recurring kinds get a period counted in months from the bean's period value and parsed
        // start date string, and always have a day limit and never an end date, whatever the bean
        // says.
        if (vacationTypeBean.getKindType() == VacationKindType.RECURRING) {
            builder.setPeriod(
                    PeriodDefinitionValueType.MONTHS, vacationTypeBean.getPeriodDefinition().getValue(), DateConverter.stringToLocalDate(vacationTypeBean.getPeriodDefinition().getStartDate())
            );
            builder.setHasDayLimit(true);
            builder.setHasEndDate(false);
        } else {
            // Other kinds never carry over, and a default limit is kept only when the bean enables
            // a day limit, so a bean with no day limit and a default of 20 is stored with a null
            // default.
            builder.setHasCarryOver(false);
            if (!vacationTypeBean.getHasDayLimit()) {
                builder.setDefaultDayLimit(null);
            }
        }
        return builder.build();
    }

    /**
     * True when the definition service returns at least one user vacation definition for this
     * kind.
     */
    public boolean hasDefinitions(VacationTypeModel vacationKind) {
        return userVacationDefinitionService.getAllByVacationKind(vacationKind).size() > 0;
    }

    /**
     * Re-reads the entity by the model's id; when none is stored it returns false and writes no
     * audit entry, otherwise it deletes and logs the model passed in.
     */
    public boolean delete(VacationTypeModel vacationKind) {
        VacationKindEntity entity = vacationKindDAO.getById(vacationKind.getId());
        if (entity == null) {
            return false;
        }
        vacationKindDAO.delete(entity);
		vacationTypeAuditLog.logVacationTypeDeleted(vacationKind);
        return true;
    }

    /**
     * Removes every user vacation definition of the type through the definition service's own
     * cascade first, then the type; the definitions go even when the type itself is no longer
     * stored, in which case false is returned.
     */
    public boolean deleteCascade(VacationTypeModel vacationKind) {
        List<UserVacationDefinitionModel> definitions = userVacationDefinitionService.getAllByVacationKind(vacationKind);
        definitions.stream()
                .forEach(userVacationDefinitionService::deleteCascade);
        return delete(vacationKind);
    }

    /**
     * Removes all stored vacation kinds in one DAO call, without writing audit entries.
     */
    public void deleteAll() {
        vacationKindDAO.deleteAll();
    }

    /**
     * The old state is fetched before the DAO write; reading it afterwards would give the audit
     * log the new values on both sides.
     */
    public void update(VacationTypeModel updatedVacationKind) {
        VacationTypeModel oldVacationType = vacationTypeFinder.getById(updatedVacationKind.getId());
        vacationKindDAO.update(updatedVacationKind);
		vacationTypeAuditLog.logVacationTypeUpdated(oldVacationType, updatedVacationKind);

    }

    /**
     * Same as the single-argument update, but after saving the type it has the instance DAO
     * recompute available time for instances of this kind using the given strategy, before the
     * audit entry is written.
     */
    public void update(VacationTypeModel updatedVacationKind, AvailableTimeUpdateStrategy updateStrategy) {
        VacationTypeModel oldVacationType = vacationTypeFinder.getById(updatedVacationKind.getId());
        vacationKindDAO.update(updatedVacationKind);
        userVacationInstanceDAO.updateAvailableTimeForVacationKind(updatedVacationKind.getId(), updateStrategy);
		vacationTypeAuditLog.logVacationTypeUpdated(oldVacationType, updatedVacationKind);
    }
}
