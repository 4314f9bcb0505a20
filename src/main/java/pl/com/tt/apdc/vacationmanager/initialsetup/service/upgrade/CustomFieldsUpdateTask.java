/*
 * Reports version 2 and creates any configurable custom fields the stored configuration lacks. It
 * records their field ids and option ids in the configuration and places them on the create, edit
 * and view screens of the configured field screen scheme. A field counts as missing when its
 * VmField is configurable and its configuration entry is null; the test rereads the configuration
 * on every call, so it sees whatever the configuration service returns at that moment. Creation
 * runs only when some field is missing. The second half of execute always runs: it takes the used
 * vacation days field off the first tab of the create and edit screens and marks the start and end
 * date fields optional in the configured field layout.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.CustomFieldFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldDefinition.CustomFieldResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.CustomFieldService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.ScreenService;

/**
 * Creates missing {@link CustomField}s, adds them to the screens and stores their ids in {@link ConfigurationModel}.
 * Also removes the used vacation days field from the create and edit screens and makes start and end dates optional.
 */
@Named
public class CustomFieldsUpdateTask implements JiraConfigUpdateTask {

    private static final Logger log = LoggerFactory.getLogger(CustomFieldsUpdateTask.class);
    private static final int VERSION = 2;
    /**
     * Only the first tab of each screen is ever read or changed, so fields placed on later tabs
     * are neither positioned nor removed by this task.
     */
    private static final int SCREEN_FIRST_TAB_INDEX = 0;

    private final CustomFieldFacade customFieldFacade;
    private final CustomFieldService customFieldService;
    private final CustomFieldManager customFieldManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final FieldScreenManager fieldScreenManager;
    private final ConfigurationService configurationService;
    private final ConfigurationManagerService configurationManagerService;
    private final ScreenService screenService;

    @Inject
    public CustomFieldsUpdateTask(CustomFieldFacade customFieldFacade, CustomFieldService customFieldService,
            @ComponentImport CustomFieldManager customFieldManager,
            @ComponentImport FieldLayoutManager fieldLayoutManager,
            @ComponentImport FieldScreenSchemeManager fieldScreenSchemeManager,
            @ComponentImport FieldScreenManager fieldScreenManager,
            ConfigurationService configurationService,
            ConfigurationManagerService configurationManagerService,
            ScreenService screenService) {
        this.customFieldFacade = customFieldFacade;
        this.customFieldService = customFieldService;
        this.customFieldManager = customFieldManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.fieldScreenManager = fieldScreenManager;
        this.configurationService = configurationService;
        this.configurationManagerService = configurationManagerService;
        this.screenService = screenService;
    }

    @Override
    public int getJiraConfigUpdateVersion() {
        return VERSION;
    }

    @Override
    public void execute() {
        // The check covers every VmField value, not only those in the project's definition list,
        // while the creation path below works from the definition list alone.
        if (anyCustomFieldIsMissingInJiraInstance()) {
            createMissingCustomFieldsAndUpdateScreens();
        }
        // These two steps run on every execution, whether or not anything was created, and they
        // read the used vacation days, start and end date fields from the configuration, so those
        // must be present there.
        removeUsedVacationDaysCustomFieldFromCreateAndUpdateScreens();
        makeStartAndEndDateCustomFieldsOptional();
    }

    private boolean anyCustomFieldIsMissingInJiraInstance() {
        return Arrays.stream(VmField.values())
                .anyMatch(this::isFieldMissing);
    }

    private void createMissingCustomFieldsAndUpdateScreens() {
        // Order matters: fields are created first, their ids are then written to the
        // configuration, and only then are the created CustomField objects put on the screens.
        List<CustomFieldDefinition> missingCustomFields = findMissingCustomFields();

        Map<VmField, CustomFieldResult> createdCustomFields = createMissingCustomFields(missingCustomFields);
        updateConfigurationByCreatedCustomFields(createdCustomFields);
        addCreatedFieldsToScreens(createdCustomFields);
    }

    /**
     * Filters the configured project's field definitions down to those whose configuration entry
     * is missing; an empty result means no creation calls, but the configuration is still
     * rewritten afterwards.
     */
    private List<CustomFieldDefinition> findMissingCustomFields() {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Project project = configuration.getProject();

        return customFieldService.getFieldDefinition(project).getCustomFieldDefinitionList().stream()
                .filter(this::isFieldMissing)
                .collect(Collectors.toList());
    }

    /**
     * The field map is the existing ids plus the newly created ones, with created ids winning on
     * the same key. The option map is the current option ids plus the first option id of each
     * created option. Both are set on a bean copied from the current configuration and saved
     * through the manager service. The existing-ids lookup runs before the put below, so the new
     * fields are still reported missing there and reach the map only through createdCustomFields.
     */
    private void updateConfigurationByCreatedCustomFields(Map<VmField, CustomFieldResult> createdCustomFields) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Project project = configuration.getProject();

        Map<VmField, Long> customFieldIds = getIdsOfExistingCustomFields(configuration, project);
        customFieldIds.putAll(getIdsOfCreatedCustomFields(createdCustomFields));
        // putAll goes into a new HashMap rather than into the map returned by getOptionIds.
        Map<VmOption, Long> customFieldOptions = new HashMap<>(configuration.getOptionIds());
        customFieldOptions.putAll(getIdsOfAllCreatedOptions(createdCustomFields));
        ConfigurationBean configurationBean = new ConfigurationBean(configuration);
        configurationBean.setFields(customFieldIds);
        configurationBean.setOptions(customFieldOptions);
        configurationManagerService.put(configurationBean);
    }

    /**
     * Only fields in the project's definition list enter this map. Non-configurable fields never
     * count as missing, so they are looked up by their stored id as well, and the id kept is the
     * one read back from the resolved CustomField.
     */
    private Map<VmField, Long> getIdsOfExistingCustomFields(ConfigurationModel configuration, Project project) {
        Map<VmField, Long> customFieldIds = new HashMap<>();
        customFieldService.getFieldDefinition(project).getCustomFieldDefinitionList()
                .stream()
                .filter(definition -> !isFieldMissing(definition))
                .map(CustomFieldsDefinition.CustomFieldDefinition::getVmFieldType)
                .forEach(vmField -> {
                    Long fieldId = configuration.getFieldId(vmField);
                    CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
                    customFieldIds.put(vmField, customField.getIdAsLong());
                });
        return customFieldIds;
    }

    private Map<VmField, Long> getIdsOfCreatedCustomFields(Map<VmField, CustomFieldResult> createdCustomFields) {
        // toMap cannot meet duplicate keys here, because the source is the entry set of a map.
        return createdCustomFields.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getCustomField().getIdAsLong()));
    }

    private Map<VmOption, Long> getIdsOfAllCreatedOptions(Map<VmField, CustomFieldResult> createdCustomFields) {
        Map<VmOption, Long> createdOptions = new HashMap<>();
        // Per-field option maps are merged with putAll; if two created fields report the same
        // VmOption, the one iterated later in this HashMap wins, and that order is not defined.
        createdCustomFields.values().stream()
                .map(this::getIdsOfCreatedOptionsForSingleField)
                .forEach(createdOptions::putAll);
        return createdOptions;
    }

    private Map<VmOption, Long> getIdsOfCreatedOptionsForSingleField(CustomFieldResult createdField) {
        // Each VmOption maps to a list of created options and only the first entry's id is kept;
        // an empty list makes get(0) throw IndexOutOfBoundsException.
        return createdField.getOptions().entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().get(0).getOptionId()));
    }

    private Map<VmField, CustomFieldResult> createMissingCustomFields(List<CustomFieldDefinition> missingCustomFields) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Project project = configuration.getProject();
        Map<VmField, CustomFieldResult> createdCustomFields = new HashMap<>();

        // One prepareCustomField call per missing definition, keyed by its VmField; a second
        // definition with the same VmField would replace the earlier result in the map.
        for (CustomFieldDefinition missingCustomField : missingCustomFields) {
            VmField vmField = missingCustomField.getVmFieldType();
            CustomFieldResult customFieldResult = customFieldFacade.prepareCustomField(project, missingCustomField);
            createdCustomFields.put(vmField, customFieldResult);
        }

        return createdCustomFields;
    }

    private void addCreatedFieldsToScreens(Map<VmField, CustomFieldResult> createdCustomFields) {
        // Gathers every field in the project's definition list, because the screen service needs
        // the full set to compute the ordered layout that decides where the new fields go.
        Map<VmField, CustomField> allCustomFields = new HashMap<>();
        ConfigurationModel configuration = configurationService.getConfiguration();
        Project project = configuration.getProject();
        List<CustomFieldDefinition> customFieldDefinitions = customFieldService.getFieldDefinition(project).getCustomFieldDefinitionList();
        // Definitions the configuration still reports as missing are resolved through
        // prepareCustomField; the rest are loaded by their stored ids.
        customFieldDefinitions.stream()
                .filter(this::isFieldMissing)
                .forEach(definition -> {
                    CustomFieldResult result = customFieldFacade.prepareCustomField(project, definition);
                    allCustomFields.put(definition.getVmFieldType(), result.getCustomField());
                });
        customFieldDefinitions.stream()
                .filter(definition -> !isFieldMissing(definition))
                .map(CustomFieldDefinition::getVmFieldType)
                .forEach(field -> {
                    Long fieldId = configuration.getFieldId(field);
                    CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
                    allCustomFields.put(field, customField);
                });
        Long fieldScreenSchemeId = configuration.getSchemeId(VmScheme.FIELD_SCREEN_SCHEME);
        FieldScreenScheme fieldScreenScheme = fieldScreenSchemeManager.getFieldScreenScheme(fieldScreenSchemeId);
        // Only the fields created in this run are inserted; the rest of allCustomFields serves
        // only to work out their positions.
        List<CustomField> missingCustomFields = createdCustomFields.values().stream()
                .map(CustomFieldResult::getCustomField)
                .collect(Collectors.toList());
        assignMissingFieldsToCreateScreen(fieldScreenScheme, allCustomFields, missingCustomFields);
        assignMissingFieldsToEditScreen(fieldScreenScheme, allCustomFields, missingCustomFields);
        assignMissingFieldsToViewScreen(fieldScreenScheme, allCustomFields, missingCustomFields);
    }

    private void assignMissingFieldsToCreateScreen(FieldScreenScheme fieldScreenScheme,
            Map<VmField, CustomField> customFieldsMap, List<CustomField> missingFields) {

        FieldScreen createScreen = fieldScreenScheme.getFieldScreen(IssueOperations.CREATE_ISSUE_OPERATION);
        // The create screen is ordered by the same edit layout as the edit screen, while the view
        // screen uses the view layout.
        List<String> createScreenFields =
                screenService.getScreenFieldConfiguration(screenService.getCustomFieldsEditLayout(customFieldsMap));
        assignMissingFieldsToScreenInProperPositions(missingFields, createScreen, createScreenFields);
        fieldScreenManager.updateFieldScreen(createScreen);
    }

    private void assignMissingFieldsToEditScreen(FieldScreenScheme fieldScreenScheme,
            Map<VmField, CustomField> customFieldsMap, List<CustomField> missingFields) {

        FieldScreen editScreen = fieldScreenScheme.getFieldScreen(IssueOperations.EDIT_ISSUE_OPERATION);
        List<String> editScreenFields =
                screenService.getScreenFieldConfiguration(screenService.getCustomFieldsEditLayout(customFieldsMap));
        assignMissingFieldsToScreenInProperPositions(missingFields, editScreen, editScreenFields);
        fieldScreenManager.updateFieldScreen(editScreen);
    }

    private void assignMissingFieldsToViewScreen(FieldScreenScheme fieldScreenScheme,
            Map<VmField, CustomField> customFieldsMap, List<CustomField> missingFields) {

        FieldScreen viewScreen = fieldScreenScheme.getFieldScreen(IssueOperations.VIEW_ISSUE_OPERATION);
        List<String> viewScreenFields =
                screenService.getScreenFieldConfiguration(screenService.getCustomFieldsViewLayout(customFieldsMap));
        assignMissingFieldsToScreenInProperPositions(missingFields, viewScreen, viewScreenFields);
        fieldScreenManager.updateFieldScreen(viewScreen);
    }

    private void assignMissingFieldsToScreenInProperPositions(List<CustomField> missingFields, FieldScreen fieldScreen,
            List<String> screenFieldIdsOrdered) {

        // Walks the ordered layout ids and inserts each created field at its index, in ascending
        // order; for example, with layout ids [a, b, c] and only c created, c goes to position 2
        // on the first tab. A created field whose id is absent from the layout is not placed, and
        // ids are matched by the string from CustomField.getId.
        for (int fieldIndex = 0; fieldIndex < screenFieldIdsOrdered.size(); fieldIndex++) {
            String screenFieldId = screenFieldIdsOrdered.get(fieldIndex);
            Optional<CustomField> missingCustomField =
                    missingFields.stream()
                            .filter(field -> field.getId().equals(screenFieldId))
                            .findFirst();

            if (missingCustomField.isPresent()) {
                fieldScreen.getTab(SCREEN_FIRST_TAB_INDEX).addFieldScreenLayoutItem(missingCustomField.get().getId(), fieldIndex);
            }
        }
    }

    private boolean isFieldMissing(CustomFieldDefinition definition) {
        return isFieldMissing(definition.getVmFieldType());
    }

    private boolean isFieldMissing(VmField field) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        // Non-configurable fields are never reported missing; because the configuration is reread
        // here, results follow the latest state the configuration service returns.
        return field.isConfigurable() && configuration.getField(field) == null;
    }

    private void removeUsedVacationDaysCustomFieldFromCreateAndUpdateScreens() {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Long fieldScreenSchemeId = configuration.getSchemeId(VmScheme.FIELD_SCREEN_SCHEME);
        FieldScreenScheme fieldScreenScheme = fieldScreenSchemeManager.getFieldScreenScheme(fieldScreenSchemeId);
        // getField must return a field here or getId throws NullPointerException, and this runs
        // even when no creation took place.
        String usedVacationDaysCustomFieldId = configuration.getField(VmField.USED_VACATION_DAYS).getId();

        FieldScreen createScreen = fieldScreenScheme.getFieldScreen(IssueOperations.CREATE_ISSUE_OPERATION);
        // Each screen is saved and logged only when the field was actually found on its first tab.
        if (removeCustomFieldFromScreen(usedVacationDaysCustomFieldId, createScreen)) {
            log.info("removed used vacation days custom field from create screen");
        }

        FieldScreen editScreen = fieldScreenScheme.getFieldScreen(IssueOperations.EDIT_ISSUE_OPERATION);
        if (removeCustomFieldFromScreen(usedVacationDaysCustomFieldId, editScreen)) {
            log.info("removed used vacation days custom field from edit screen");
        }
    }

    private boolean removeCustomFieldFromScreen(String customFieldId, FieldScreen screen) {
        // The field is looked up on the first tab only; a field elsewhere counts as absent, and
        // false is returned without saving the screen.
        FieldScreenLayoutItem fieldLayoutItem =
                screen.getTab(SCREEN_FIRST_TAB_INDEX).getFieldScreenLayoutItem(customFieldId);
        if (fieldLayoutItem == null) {
            return false;
        }

        // Removal goes by the item's position, then the screen is saved, and the true result tells
        // the caller that something changed.
        screen.getTab(SCREEN_FIRST_TAB_INDEX).removeFieldScreenLayoutItem(fieldLayoutItem.getPosition());
        fieldScreenManager.updateFieldScreen(screen);
        return true;
    }

    private void makeStartAndEndDateCustomFieldsOptional() {
        EditableFieldLayout fieldLayout = getFieldLayout();

        // Both changes go to the same layout object, which is stored once afterwards, so neither
        // change is kept unless the store call is reached.
        makeFieldOptional(VmField.START_DATE, fieldLayout);
        makeFieldOptional(VmField.END_DATE, fieldLayout);

        fieldLayoutManager.storeEditableFieldLayout(fieldLayout);
    }

    private EditableFieldLayout getFieldLayout() {
        ConfigurationModel configuration = configurationService.getConfiguration();
        // The layout id comes from the FIELD_LAYOUT scheme entry of the configuration.
        return fieldLayoutManager.getEditableFieldLayout(configuration.getSchemeId(VmScheme.FIELD_LAYOUT));
    }

    private void makeFieldOptional(VmField field, EditableFieldLayout fieldLayout) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        String customFieldId = configuration.getField(field).getId();
        // The layout item is looked up by the custom field's string id taken from the
        // configuration, so the requested field must be set there or getId throws.
        FieldLayoutItem fieldLayoutItem = fieldLayout.getFieldLayoutItem(customFieldId);
        fieldLayout.makeOptional(fieldLayoutItem);
    }
}
