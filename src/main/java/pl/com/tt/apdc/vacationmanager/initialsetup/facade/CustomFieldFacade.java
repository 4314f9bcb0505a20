/*
 * Creates a project's custom fields and the field configuration that governs them, all from a
 * CustomFieldsDefinition. createCustomFieldConfiguration drives the flow: it creates each custom
 * field with a project context and options, then creates a field layout scheme and a new layout
 * copied from the default layout. It binds that layout to the scheme and applies hidden and
 * required flags in three passes. Last, it replaces the project's scheme association. Scheme and
 * layout names that collide case-insensitively get numeric suffixes. Every visibility or required
 * change re-reads the layout by id and stores it at once, so later changes build on earlier ones.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.EditableDefaultFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayoutImpl;
import com.atlassian.jira.issue.fields.layout.field.FieldConfigurationScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutSchemeEntity;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.UserFilter;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.ofbiz.core.entity.GenericEntityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldDefinition.CustomFieldResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldsDefinitionResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.FieldDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.FieldScreenElement;

@Named
public class CustomFieldFacade {
	private static final Logger log = LoggerFactory.getLogger(CustomFieldFacade.class);
	/**
	 * Issue type id looked up in createCustomField; whatever it returns is the only entry in the
	 * issue type list given to each new field.
	 */
	private static final String GLOBAL_ISSUE_TYPE = "-1";

	/*
	 * Those fields will be ignored in field configuration, because summary field
	 * cannot be hidden and issue type field is already defined
	 */
	private static final List<String> IGNORED_FIELDS = Arrays.asList("summary", "issuetype");
	/**
	 * Passed as the first argument of buildJiraIssueContexts, so contexts are built from the given
	 * project ids instead of a global context.
	 */
	private static final boolean ISSUE_NOT_GLOBAL_CONTEXT = false;

	private final CustomFieldManager customFieldManager;
	private final IssueTypeManager issueTypeManager;
	private final ProjectManager projectManager;
	private final FieldLayoutManager fieldLayoutManager;
	private final UserFilterManager userFilterManager;
	private final CustomFieldOptionsFacade customFieldOptionsFacade;

	/**
	 * Jira services arrive through ComponentImport; CustomFieldOptionsFacade is a bean of this
	 * plugin and is injected directly.
	 */
	@Inject
	CustomFieldFacade(@ComponentImport CustomFieldManager customFieldManager,
			@ComponentImport IssueTypeManager issueTypeManager, @ComponentImport ProjectManager projectManager,
			@ComponentImport FieldLayoutManager fieldLayoutManager,
			@ComponentImport UserFilterManager userFilterManager, CustomFieldOptionsFacade customFieldOptionsFacade) {
		this.customFieldManager = customFieldManager;
		this.issueTypeManager = issueTypeManager;
		this.projectManager = projectManager;
		this.fieldLayoutManager = fieldLayoutManager;
		this.userFilterManager = userFilterManager;
		this.customFieldOptionsFacade = customFieldOptionsFacade;
	}

	/**
	 * True when the name lookup finds any custom field; the lookup goes only by name, so a field
	 * with the same name from another project also counts.
	 */
	public boolean checkIfCustomFieldNameExists(String name) {
		if (customFieldManager.getCustomFieldObjectByName(name) != null) {
			return true;
		}
		return false;
	}

	public FieldLayoutScheme createFieldLayoutScheme(String name, String description) {
		return fieldLayoutManager.createFieldLayoutScheme(validateAndChangeIfNecessaryFieldLayoutSchemeName(name),
				description);
	}

	/**
	 * The suffix is always appended to the original name, never to the previous attempt. If
	 * "Leave" and "Leave_1" both exist, the loop tries "Leave_1" and then returns "Leave_2".
	 * Because the existence check ignores case, an existing "leave" also forces a suffix.
	 */
	private String validateAndChangeIfNecessaryFieldLayoutSchemeName(String name) {
		String unchangedName = name;
		int i = 1;
		while (checkIfFieldLayoutSchemeNameExists(name)) {
			name = unchangedName.concat("_" + i);
			log.info("Field Layout Scheme name '{}' already exists, adding suffix _{}", name, i);
			i++;
		}
		return name;
	}

	/**
	 * Linear scan over all schemes with a case-insensitive name comparison.
	 */
	public boolean checkIfFieldLayoutSchemeNameExists(String name) {
		for (FieldLayoutScheme fls : fieldLayoutManager.getFieldLayoutSchemes()) {
			if (fls.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new layout has a null id and copies of the default layout's items, so storing it creates
	 * a separate layout. That layout starts with the default layout's hidden and required
	 * settings.
	 */
	public FieldLayout createFieldLayoutConfig(String name, String description) {
		EditableDefaultFieldLayout editableDefaultFieldLayout = fieldLayoutManager.getEditableDefaultFieldLayout();
		EditableFieldLayoutImpl editableFieldLayout = new EditableFieldLayoutImpl(null,
				editableDefaultFieldLayout.getFieldLayoutItems());
		editableFieldLayout.setName(validateAndChangeIfNecessaryFieldLayoutConfigName(name));
		editableFieldLayout.setDescription(description);
		return fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
	}

	/**
	 * We operate on field name instead of custom field name or label, to prepare
	 * field configuration for default Jira or plugin fields.
	 * 
	 * @param fieldLayoutItemName
	 *            - the name of the field (not label or custom field name)
	 * @param fieldLayout
	 * @param isHidden
	 * @return true if field layout item has been modified or it was already into
	 *         correct state. False when error occurs.
	 */
	public boolean setFieldLayoutItemVisibility(String fieldLayoutItemName, FieldLayout fieldLayout, boolean isHidden) {
		// A fresh editable layout is fetched by id, so changes stored by earlier calls on the same
		// layout are present before this one is applied.
		EditableFieldLayout editableFieldLayout = getEditableFieldLayout(fieldLayout);
		FieldLayoutItem fieldLayoutItem = editableFieldLayout.getFieldLayoutItem(fieldLayoutItemName);

		// Nothing is stored when the item already has the wanted state or is summary or issuetype;
		// both cases still count as success.
		if (fieldLayoutItem.isHidden() == isHidden || isFieldIgnored(fieldLayoutItem)) {
			return true;
		}

		// If hide or show rejects the item with IllegalArgumentException, the method returns false
		// and the layout is left unstored.
		try {
			if (isHidden)
				editableFieldLayout.hide(fieldLayoutItem);
			else
				editableFieldLayout.show(fieldLayoutItem);

		} catch (IllegalArgumentException iae) {
			log.warn("Cannot set field layout item visibility: {}", iae.getMessage());
			return false;
		}
		// Persists the single change right away; the next setter call re-reads it through
		// getEditableFieldLayout.
		fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
		return true;
	}

	/**
	 * We operate on field name instead of custom field name or label, to prepare
	 * field configuration for default Jira or plugin fields.
	 * 
	 * @param fieldLayoutItemName
	 *            - the name of the field (not label or custom field name)
	 * @param fieldLayout
	 * @param isRequired
	 * @return true if field layout item has been modified or it was already into
	 *         correct state. False when error occurs.
	 */
	public boolean setFieldLayoutItemRequired(String fieldLayoutItemName, FieldLayout fieldLayout, boolean isRequired) {
		EditableFieldLayout editableFieldLayout = getEditableFieldLayout(fieldLayout);
		FieldLayoutItem fieldLayoutItem = editableFieldLayout.getFieldLayoutItem(fieldLayoutItemName);

		// Same short-circuit as visibility: a matching state or an ignored field returns true
		// without storing.
		if (isRequired == fieldLayoutItem.isRequired() || isFieldIgnored(fieldLayoutItem)) {
			return true;
		}
		try {
			if (isRequired)
				editableFieldLayout.makeRequired(fieldLayoutItem);
			else
				editableFieldLayout.makeOptional(fieldLayoutItem);

		} catch (IllegalArgumentException iae) {
			// Unlike the visibility setter, the exception is passed to the logger as well, so its
			// stack trace is logged.
			log.warn("Cannot set field layout item required: {}", iae.getMessage(), iae);
			return false;
		}
		fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
		return true;
	}

	/**
	 * Resolves the editable layout by id rather than modifying the passed FieldLayout instance.
	 */
	private EditableFieldLayout getEditableFieldLayout(FieldLayout fieldLayout) {
		return fieldLayoutManager.getEditableFieldLayout(fieldLayout.getId());
	}

	/**
	 * Same suffix scheme as for layout scheme names, checked against editable layouts: "Cfg" taken
	 * yields "Cfg_1", "Cfg_2" and so on.
	 */
	private String validateAndChangeIfNecessaryFieldLayoutConfigName(String name) {
		String unchangedName = name;
		int i = 1;
		while (checkIfFieldLayoutConfigNameExists(name)) {
			name = unchangedName.concat("_" + i);
			log.info("Field Layout Config name " + name + " exists, adding suffix _" + i);
			i++;
		}
		return name;
	}

	/**
	 * Only layouts returned by getEditableFieldLayouts are compared, case-insensitively.
	 */
	public boolean checkIfFieldLayoutConfigNameExists(String name) {
		for (FieldLayout fl : fieldLayoutManager.getEditableFieldLayouts()) {
			if (fl.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The current association is removed before the new one is added, so the project never holds
	 * two at once. A null id removes the current scheme and adds nothing.
	 */
	public void assignFieldLayoutSchemeToProject(Project p, Long fieldLayoutSchemeId) {
		FieldConfigurationScheme currentFieldConfigurationScheme = fieldLayoutManager.getFieldConfigurationScheme(p);
		Long currentFieldConfigurationSchemeId = currentFieldConfigurationScheme == null ? null
				: currentFieldConfigurationScheme.getId();
		if (currentFieldConfigurationScheme != null)
			fieldLayoutManager.removeSchemeAssociation(p, currentFieldConfigurationSchemeId);
		if (fieldLayoutSchemeId != null)
			fieldLayoutManager.addSchemeAssociation(p, fieldLayoutSchemeId);
	}

	public void assignFieldLayoutConfigToScheme(FieldLayoutScheme fls, Long fieldLayoutId) {
		String issueTypeId = null;
		// The entity is fetched with a null issue type id, and the layout is rebound on that
		// entity only. store() persists the new layout id.
		FieldLayoutSchemeEntity fieldLayoutSchemeEntity = fls.getEntity(issueTypeId);
		fieldLayoutSchemeEntity.setFieldLayoutId(fieldLayoutId);
		fieldLayoutSchemeEntity.store();
	}

	public CustomField getCustomFieldByName(String name) {
		return customFieldManager.getCustomFieldObjectByName(name);
	}

	/**
	 * Uses the first configuration scheme of the field and that scheme's single config. A field
	 * with no configuration schemes makes list.get(0) throw. The filter takes the enabled flag and
	 * groups from the definition, with null as its second constructor argument.
	 */
	public void addFilterToUserPickerField(CustomFieldDefinition.FieldFilter fieldFilter, Long customFieldId) {
		CustomField cf = customFieldManager.getCustomFieldObject(customFieldId);
		List<FieldConfigScheme> list = cf.getConfigurationSchemes();
		FieldConfigScheme fcs = list.get(0);
		FieldConfig fc = fcs.getOneAndOnlyConfig();
		UserFilter uf = new UserFilter(fieldFilter.isEnabled(), null, fieldFilter.getGroups());
		userFilterManager.updateFilter(fc, uf);
	}

	/**
	 * Custom fields are created before the layout is copied. The three flag passes then run in
	 * order: every layout item, then custom fields, then the extra screen elements. The later
	 * passes only ever set hidden or required to true, so they add to the first pass and never
	 * undo it. The project is switched to the new scheme only after the layout is fully
	 * configured.
	 */
	public CustomFieldsDefinitionResult createCustomFieldConfiguration(Project project,
			CustomFieldsDefinition customFieldsDefinition, Collection<FieldScreenElement> fieldConfiguration) {

		Map<VmField, CustomFieldResult> cfs = prepareCustomFields(project, customFieldsDefinition);
		FieldLayoutScheme fieldLayoutScheme = createFieldLayoutScheme(
				customFieldsDefinition.getCustomFieldLayoutSchemeName(),
				customFieldsDefinition.getCustomFieldLayoutSchemeDescription());
		FieldLayout fieldLayout = createFieldLayoutConfig(customFieldsDefinition.getCustomFieldLayoutName(),
				customFieldsDefinition.getCustomFieldLayoutDescription());
		assignFieldLayoutConfigToScheme(fieldLayoutScheme, fieldLayout.getId());
		prepareFieldLayoutItems(fieldLayout, customFieldsDefinition);
		prepareCustomFieldsDefinitions(fieldLayout, customFieldsDefinition, cfs);
		prepareFieldConfiguration(fieldLayout, fieldConfiguration);
		assignFieldLayoutSchemeToProject(project, fieldLayoutScheme.getId());

		return customFieldsDefinition.new CustomFieldsDefinitionResult(cfs, fieldLayoutScheme, fieldLayout);
	}

	private Map<VmField, CustomFieldResult> prepareCustomFields(Project project,
			CustomFieldsDefinition customFieldsDefinition) {
		// Keyed by VmField; if two definitions share a VmField, the later result replaces the
		// earlier one.
		Map<VmField, CustomFieldResult> customFields = new HashMap<>();
		for (CustomFieldDefinition customFieldDefinition : customFieldsDefinition.getCustomFieldDefinitionList()) {
			CustomFieldResult fieldResult = prepareCustomField(project, customFieldDefinition);
			customFields.put(customFieldDefinition.getVmFieldType(), fieldResult);
		}
		return customFields;
	}

	/**
	 * Creates the field and adds its options. When the definition carries a filter, it applies the
	 * filter to the field found again by the definition's name rather than to the returned object.
	 */
	public CustomFieldResult prepareCustomField(Project project, CustomFieldDefinition customFieldDefinition) {
		CustomField field = createCustomField(project, customFieldDefinition);
		Map<VmOption, List<Option>> options = prepareOptionsForCustomField(field, customFieldDefinition);

		if (customFieldDefinition.getFieldFilter() != null) {
			addFilterToUserPickerField(customFieldDefinition.getFieldFilter(),
					getCustomFieldByName(customFieldDefinition.getCustomFieldName()).getIdAsLong());
		}
		return customFieldDefinition.new CustomFieldResult(field, options);
	}

	/**
	 * Resolves the field type and searcher by the definition's keys, then creates the field with a
	 * context for this single project and the one issue type. Returns null when creation throws
	 * GenericEntityException.
	 */
	private CustomField createCustomField(Project project, CustomFieldDefinition customFieldDefinition) {
		String name = customFieldDefinition.getCustomFieldName();
		String description = customFieldDefinition.getCustomFieldDescription();
		CustomFieldsDefinition.CustomFieldType customFieldType = customFieldDefinition.getCustomFieldType();
		String customFieldSearcher = customFieldDefinition.getCustomFieldSearcher();
		CustomFieldType cft = customFieldManager.getCustomFieldType(customFieldType.getName());
		CustomFieldSearcher cfs = customFieldManager.getCustomFieldSearcher(customFieldSearcher);
		List<IssueType> issueTypes = new LinkedList<>();
		IssueType issueGlobal = issueTypeManager.getIssueType(GLOBAL_ISSUE_TYPE); // bo chcemy by wszedzie sie
																					// wyswietlal
		issueTypes.add(issueGlobal);
		// The project is looked up again by its current key, and its id becomes the only element
		// of the context array.
		Long[] projectIds = { projectManager.getProjectByCurrentKey(project.getKey()).getId() };
		List<JiraContextNode> jiraContextNodeList = CustomFieldUtils.buildJiraIssueContexts(ISSUE_NOT_GLOBAL_CONTEXT,
				projectIds, projectManager);
		try {
			return customFieldManager.createCustomField(name, description, cft, cfs, jiraContextNodeList, issueTypes);
		} catch (GenericEntityException ex) {
			log.error("Error while creating custom field", ex);
			return null;
		}
	}

	private Map<VmOption, List<Option>> prepareOptionsForCustomField(CustomField customField,
			CustomFieldDefinition customFieldDefinition) {

		// LinkedHashMap keeps entries in the definition's iteration order; this matters because
		// the first option collected becomes the default. Each entry's list holds one Option per
		// field config of the field.
		Map<VmOption, List<Option>> result = new LinkedHashMap<>();
		customFieldDefinition.getOptions().entrySet().stream()
				.forEach(set -> result.put(set.getKey(), customFieldOptionsFacade
						.addOptionToAllCustomFieldFieldConfigs(customField, set.getValue())));
		// With options {VACATION: "Annual", SICK: "Sick"} in that order, the "Annual" option
		// created for the first config becomes the default for every config. If no options are
		// defined, no default is set.
		result.values().stream().flatMap(Collection::stream).findFirst().ifPresent(defaultOption -> customFieldOptionsFacade
				.setDefaultOptionToAllCustomFieldFieldConfigs(customField, defaultOption));
		return result;
	}

	/*
	 * We have to modify all field layout reqs field fields in the field layout,
	 * even if it is not defined in our field definition list
	 */
	private void prepareFieldLayoutItems(FieldLayout fieldLayout, CustomFieldsDefinition customFieldsDefinition) {
		// Walks every item of the layout, not just the defined ones. An item whose field id
		// matches a FieldDefinition gets that definition's hidden and required flags. Any other
		// item is made optional, so a default-required field that is not listed ends up optional.
		for (FieldLayoutItem fli : fieldLayout.getFieldLayoutItems()) {

			boolean modified = false;
			for (FieldDefinition fd : customFieldsDefinition.getFieldDefinitionList()) {
				// compareTo equal to 0 means an exact id match; break stops at the first matching
				// definition, so a later definition with the same name is never applied.
				if (fli.getOrderableField().getId().compareTo(fd.getFieldName()) == 0) {
					setFieldLayoutItemVisibility(fd.getFieldName(), fieldLayout, fd.isHidden());
					setFieldLayoutItemRequired(fd.getFieldName(), fieldLayout, fd.isRequired());
					modified = true;
					break;
				}
			}
			if (!modified) {
				setFieldLayoutItemRequired(fli.getOrderableField().getId(), fieldLayout, false);
			}
		}
	}

	private void prepareCustomFieldsDefinitions(FieldLayout fieldLayout,
			CustomFieldsDefinition customFieldsDefinition, Map<VmField, CustomFieldResult> customFields) {
		for (CustomFieldDefinition cf : customFieldsDefinition.getCustomFieldDefinitionList()) {
			// Looks up the created field by the definition's VmField and uses its id as the layout
			// item name.
			CustomField field = customFields.get(cf.getVmFieldType()).getCustomField();
			// Only true flags are applied here; false leaves whatever the first pass set.
			if (cf.isHidden()) {
				setFieldLayoutItemVisibility(field.getId(), fieldLayout, true);
			}
			if (cf.isRequired())
				setFieldLayoutItemRequired(field.getId(), fieldLayout, true);
		}
	}

	private void prepareFieldConfiguration(FieldLayout fieldLayout, Collection<FieldScreenElement> fieldConfiguration) {
		// Screen elements are matched by name. As in the custom field pass, only hiding and
		// requiring are applied, never the reverse.
		for (FieldScreenElement field : fieldConfiguration) {
			if (field.isHidden())
				setFieldLayoutItemVisibility(field.getName(), fieldLayout, true);
			if (field.isRequired())
				setFieldLayoutItemRequired(field.getName(), fieldLayout, true);
		}
	}

	/**
	 * Exact id comparison against summary and issuetype; both setters treat these items as already
	 * correct and never change them.
	 */
	private boolean isFieldIgnored(FieldLayoutItem fieldLayoutItem) {
		return IGNORED_FIELDS.stream()
				.filter(ignoredFieldName -> fieldLayoutItem.getOrderableField().getId().compareTo(ignoredFieldName) == 0)
				.findFirst().isPresent();
	}

}
