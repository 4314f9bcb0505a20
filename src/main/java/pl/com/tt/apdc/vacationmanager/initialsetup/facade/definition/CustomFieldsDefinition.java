/*
 * Collects the settings for a field layout scheme and a field layout (name and description of
 * each), plus two ordered lists: one of plain field settings and one of custom field settings.
 * Callers create an entry with addField or addCustomField, configure it with chained setters, then
 * call the entry's add() to append it to this object's list and get this object back, so a whole
 * definition reads as one chain. The entry classes are inner (non-static), so each entry writes
 * into the lists of the instance that created it. A custom field entry can also carry ordered
 * select options and a role/group filter attached through define(). The result classes pair
 * VmField keys with created CustomField objects and options, plus a FieldLayoutScheme and
 * FieldLayout.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;

public class CustomFieldsDefinition {

    /**
     * Description used by the addCustomField overload that takes no description.
     */
    private static final String EMPTY_DESCRIPTION = "";
    private String customFieldLayoutSchemeName;
    private String customFieldLayoutSchemeDescription;
    private String customFieldLayoutName;
    private String customFieldLayoutDescription;

    /**
     * LinkedList keeps insertion order, and add() does no duplicate check, so calling an entry's
     * add() twice appends it twice.
     */
    private List<FieldDefinition> fieldDefinitionList;
    private List<CustomFieldDefinition> customFieldDefinitionList;

    /**
     * Returned by the entries' add() so a call chain returns to this builder after each entry.
     */
    private CustomFieldsDefinition customFieldsDefinition = this;

    /**
     * Each constant pairs a custom field type key with a searcher key; the searcher becomes the
     * default searcher of a CustomFieldDefinition built from it, e.g. DATE_PICKER gives the
     * datepicker type with the daterange searcher.
     */
    public enum CustomFieldType {
        VM_DAYS_CHART("pl.com.tt.apdc.vacation-manager:admintextfield",
            "com.atlassian.jira.plugin.system.customfieldtypes:exacttextsearcher"),
        TEXTAREA("com.atlassian.jira.plugin.system.customfieldtypes:textarea",
            "com.atlassian.jira.plugin.system.customfieldtypes:textsearcher"),
        DATE_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datepicker",
            "com.atlassian.jira.plugin.system.customfieldtypes:daterange"),
        DATE_TIME_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datetime",
            "com.atlassian.jira.plugin.system.customfieldtypes:datetimerange"),
        USER_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:userpicker",
            "com.atlassian.jira.plugin.system.customfieldtypes:userpickergroupsearcher"),
        FLOAT("com.atlassian.jira.plugin.system.customfieldtypes:float", "com.atlassian.jira.plugin.system.customfieldtypes:exactnumber"),
        TEAM_USER_PICKER("pl.com.tt.apdc.vacation-manager:vacation-manager-team-user-picker",
            "com.atlassian.jira.plugin.system.customfieldtypes:userpickergroupsearcher"),
        RADIO_BUTTONS("com.atlassian.jira.plugin.system.customfieldtypes:radiobuttons",
            "com.atlassian.jira.plugin.system.customfieldtypes:multiselectsearcher"),
        SELECT_LIST("com.atlassian.jira.plugin.system.customfieldtypes:select",
            "com.atlassian.jira.plugin.system.customfieldtypes:multiselectsearcher"),
        MINUTES_PICKER("pl.com.tt.apdc.vacation-manager:vacation-manager-minutes-picker",
            "com.atlassian.jira.plugin.system.customfieldtypes:exactnumber"),
        LABELS("com.atlassian.jira.plugin.system.customfieldtypes:labels",
            "com.atlassian.jira.plugin.system.customfieldtypes:labelsearcher");

        private final String name;
        private final String searcher;

        private CustomFieldType(String name, String searcher) {
            this.name = name;
            this.searcher = searcher;
        }

        public String getName() {
            return this.name;
        }

        public String getSearcher() {
            return this.searcher;
        }
    }

    public CustomFieldsDefinition(String customFieldLayoutSchemeName, String customFieldLayoutSchemeDescription,
                                  String customFieldLayoutName, String customFieldLayoutDescription) {
        // Runs first so both lists exist before the names are set.
        this();
        this.customFieldLayoutSchemeName = customFieldLayoutSchemeName;
        this.customFieldLayoutSchemeDescription = customFieldLayoutSchemeDescription;
        this.customFieldLayoutName = customFieldLayoutName;
        this.customFieldLayoutDescription = customFieldLayoutDescription;

    }

    /**
     * Both lists start empty, so the getters and add() work without a prior set call.
     */
    public CustomFieldsDefinition() {
        this.fieldDefinitionList = new LinkedList<>();
        this.customFieldDefinitionList = new LinkedList<>();
    }

    public String getCustomFieldLayoutSchemeName() {
        return customFieldLayoutSchemeName;
    }

    public CustomFieldsDefinition setCustomFieldLayoutSchemeName(String customFieldLayoutSchemeName) {
        this.customFieldLayoutSchemeName = customFieldLayoutSchemeName;
        return this;
    }

    public String getCustomFieldLayoutSchemeDescription() {
        return customFieldLayoutSchemeDescription;
    }

    public CustomFieldsDefinition setCustomFieldLayoutSchemeDescription(String customFieldLayoutSchemeDescription) {
        this.customFieldLayoutSchemeDescription = customFieldLayoutSchemeDescription;
        return this;
    }

    public String getCustomFieldLayoutName() {
        return customFieldLayoutName;
    }

    public CustomFieldsDefinition setCustomFieldLayoutName(String customFieldLayoutName) {
        this.customFieldLayoutName = customFieldLayoutName;
        return this;
    }

    public String getCustomFieldLayoutDescription() {
        return customFieldLayoutDescription;
    }

    public CustomFieldsDefinition setCustomFieldLayoutDescription(String customFieldLayoutDescription) {
        this.customFieldLayoutDescription = customFieldLayoutDescription;
        return this;
    }

    /**
     * Gives a fresh empty list only when the field was set to null; that list is not stored, so
     * anything added to it is lost. Otherwise the live list is returned and changes to it change
     * this definition.
     */
    public List<CustomFieldDefinition> getCustomFieldDefinitionList() {
        if (customFieldDefinitionList == null) {
            return new LinkedList<CustomFieldDefinition>();
        } else {
            return customFieldDefinitionList;
        }
    }

    /**
     * The list is stored as given and later add() calls append to it, so it must be mutable; if
     * null is set, an entry's add() throws NullPointerException.
     */
    public CustomFieldsDefinition setCustomFieldDefinitionList(List<CustomFieldDefinition> customFieldDefinitionList) {
        this.customFieldDefinitionList = customFieldDefinitionList;
        return this;
    }

    /**
     * Same null handling as getCustomFieldDefinitionList: a fresh, unstored list only when the
     * field was set to null.
     */
    public List<FieldDefinition> getFieldDefinitionList() {
        if (fieldDefinitionList == null) {
            return new LinkedList<FieldDefinition>();
        } else {
            return fieldDefinitionList;
        }
    }

    public CustomFieldsDefinition setFieldDefinitionList(List<FieldDefinition> fieldDefinitionList) {
        this.fieldDefinitionList = fieldDefinitionList;
        return this;
    }

    /**
     * The searcher comes from customFieldType.getSearcher(), so a null type throws
     * NullPointerException here.
     */
    public CustomFieldDefinition addCustomField(String customFieldName, String customFieldDescription, CustomFieldType customFieldType,
                                                VmField vmFieldType) {
        CustomFieldDefinition cf = new CustomFieldDefinition(customFieldName, customFieldDescription, customFieldType);
        cf.setVmFieldType(vmFieldType);
        //the definition is put on the list only when its add() method is called
        return cf;
    }


    /**
     * Delegates with EMPTY_DESCRIPTION as the description.
     */
    public CustomFieldDefinition addCustomField(String customFieldName, CustomFieldType customFieldType, VmField vmFieldType) {
        return this.addCustomField(customFieldName, EMPTY_DESCRIPTION, customFieldType, vmFieldType);
    }

    public FieldDefinition addField(String fieldName) {
        //the definition is put on the list only when its add() method is called
        return new FieldDefinition(fieldName);
    }


    /**
     * Settings for one plain field by name; required and hidden both start false.
     */
    public class FieldDefinition {

        private String name;
        private boolean isRequired = false;
        private boolean isHidden = false;

        public FieldDefinition(String name) {
            this.name = name;
        }

        public String getFieldName() {
            return name;
        }

        public FieldDefinition setFieldName(String name) {
            this.name = name;
            return this;
        }

        public boolean isRequired() {
            return isRequired;
        }

        public FieldDefinition setRequired(boolean required) {
            isRequired = required;
            return this;
        }

        public boolean isHidden() {
            return isHidden;
        }

        public FieldDefinition setHidden(boolean hidden) {
            isHidden = hidden;
            return this;
        }

        /**
         * Appends to whatever list the outer field holds at call time and returns the outer
         * builder to go on with the chain.
         */
        public CustomFieldsDefinition add() {
            fieldDefinitionList.add(this);
            return customFieldsDefinition;
        }

    }

    /**
     * Settings for one custom field: name, description, type, searcher, VmField key,
     * required/hidden flags, ordered options and an optional filter.
     */
    public class CustomFieldDefinition {

        private String customFieldName;
        private String customFieldDescription;
        private CustomFieldType customFieldType;
        /**
         * Defaults to the type's searcher but can be overridden; setCustomFieldType does not
         * update it, so a field made as SELECT_LIST and switched to FLOAT keeps the
         * multiselectsearcher.
         */
        private String customFieldSearcher;
        private FieldFilter fieldFilter;
        private boolean isRequired = false;
        private boolean isHidden = false;
        /**
         * Self reference returned by FieldFilter.define() so a chain comes back to this entry.
         */
        private CustomFieldDefinition customFieldDefinition;
        private VmField vmFieldType;
        /**
         * LinkedHashMap keeps options in the order first added; adding the same VmOption again
         * replaces its text but keeps its first position.
         */
        private Map<VmOption, String> selectOptions = new LinkedHashMap<>();

        /**
         * Delegates to the three-argument constructor, then replaces the type's default searcher
         * with the given one.
         */
        public CustomFieldDefinition(String customFieldName, String customFieldDescription, CustomFieldType customFieldType, String customFieldSearcher) {
            this(customFieldName, customFieldDescription, customFieldType);
            this.customFieldSearcher = customFieldSearcher;
        }

        public CustomFieldDefinition(String customFieldName, String customFieldDescription, CustomFieldType customFieldType) {
            this();
            this.customFieldName = customFieldName;
            this.customFieldDescription = customFieldDescription;
            this.customFieldType = customFieldType;
            this.customFieldSearcher = customFieldType.getSearcher();
        }

        /**
         * Leaves name, type and searcher null and only sets the self reference; the other
         * constructors run through it.
         */
        public CustomFieldDefinition() {
            this.customFieldDefinition = this;
        }

        public String getCustomFieldName() {
            return customFieldName;
        }

        public CustomFieldDefinition setCustomFieldName(String customFieldName) {
            this.customFieldName = customFieldName;
            return this;
        }

        public String getCustomFieldDescription() {
            return customFieldDescription;
        }

        public CustomFieldDefinition setCustomFieldDescription(String customFieldDescription) {
            this.customFieldDescription = customFieldDescription;
            return this;
        }

        public CustomFieldType getCustomFieldType() {
            return customFieldType;
        }

        public CustomFieldDefinition setCustomFieldType(CustomFieldType customFieldType) {
            this.customFieldType = customFieldType;
            return this;
        }


        public VmField getVmFieldType() {
            return vmFieldType;
        }

        public CustomFieldDefinition setVmFieldType(VmField vmField) {
            this.vmFieldType = vmField;
            return this;
        }

        public String getCustomFieldSearcher() {
            return customFieldSearcher;
        }

        public CustomFieldDefinition setCustomFieldSearcher(String customFieldSearcher) {
            this.customFieldSearcher = customFieldSearcher;
            return this;
        }

        public boolean isRequired() {
            return isRequired;
        }

        public CustomFieldDefinition setRequired(boolean required) {
            isRequired = required;
            return this;
        }

        public boolean isHidden() {
            return isHidden;
        }

        public CustomFieldDefinition setHidden(boolean hidden) {
            isHidden = hidden;
            return this;
        }

        /**
         * The key is a VmOption, so the option text added under an existing key replaces the
         * earlier text.
         */
        public CustomFieldDefinition addOption(VmOption key, String option) {
            selectOptions.put(key, option);
            return this;
        }

        /**
         * Returns the live map, so changes to it change this entry.
         */
        public Map<VmOption, String> getOptions() {
            return selectOptions;
        }

        /**
         * Appends to the outer customFieldDefinitionList and returns the outer builder for the
         * next entry.
         */
        public CustomFieldsDefinition add() {
            customFieldDefinitionList.add(this);
            return customFieldsDefinition;
        }

        /**
         * Stays null until a FieldFilter's define() is called.
         */
        public FieldFilter getFieldFilter() {
            return fieldFilter;
        }

        /**
         * Creating a filter does not attach it; only its define() stores it on this entry.
         */
        public FieldFilter defineFieldFilter() {
            return new FieldFilter();
        }

        /**
         * The given collections are stored directly, so addRole and addGroup later change the
         * caller's collections and throw UnsupportedOperationException if those are unmodifiable.
         */
        public FieldFilter defineFieldFilter(boolean enabled, Collection<String> roles, Collection<String> groups) {
            return new FieldFilter(enabled, roles, groups);
        }

        public class FieldFilter {

            /**
             * False unless set, including for filters made with the no-argument constructor.
             */
            boolean enabled;
            Collection<String> roles = new LinkedList<>();
            Collection<String> groups = new LinkedList<>();

            public FieldFilter(boolean enabled, Collection<String> roles, Collection<String> groups) {
                this();
                this.enabled = enabled;
                this.roles = roles;
                this.groups = groups;
            }

            public FieldFilter() {
            }

            public boolean isEnabled() {
                return enabled;
            }

            public FieldFilter setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public Collection<String> getRoles() {
                return roles;
            }

            public FieldFilter setRoles(Collection<String> roles) {
                this.roles = roles;
                return this;
            }

            public Collection<String> getGroups() {
                return groups;
            }

            public FieldFilter setGroups(Collection<String> groups) {
                this.groups = groups;
                return this;
            }

            public FieldFilter addGroup(String group) {
                this.groups.add(group);
                return this;
            }

            public FieldFilter addRole(String role) {
                this.roles.add(role);
                return this;
            }

            /**
             * Stores this filter on the owning entry, replacing any earlier one, and returns that
             * entry so its chain goes on.
             */
            public CustomFieldDefinition define() {
                fieldFilter = this;
                return customFieldDefinition;
            }
        }


        /**
         * Lombok generates accessors, equals, hashCode, toString and both constructors; as a
         * non-static inner class it needs a CustomFieldDefinition instance to be created, and maps
         * each VmOption to a list of Jira Options.
         */
        @AllArgsConstructor
        @NoArgsConstructor
        @Data
        public class CustomFieldResult {

            private CustomField customField;
            private Map<VmOption, List<Option>> options;
        }
    }


    /**
     * Lombok-generated data holder; being an inner class of CustomFieldsDefinition, it needs an
     * outer instance to be created.
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public class CustomFieldsDefinitionResult {

        private Map<VmField, CustomFieldDefinition.CustomFieldResult> customFields;
        private FieldLayoutScheme fieldLayoutScheme;
        private FieldLayout fieldLayout;
    }
}
