/*
 * Creates issue types and issue type schemes and binds a scheme to one project through the issue
 * type field's configuration context. Scheme names are made unique by adding a numbered suffix;
 * the name check compares against every existing scheme without regard to case. A new issue type
 * is created and then removed from all schemes, so it appears only where it is later added with
 * addIssueTypeToScheme. Adding and removing types both read the scheme's current id list from its
 * single field config, change that list, and write the whole list back.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.icon.IconType;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class IssueTypeFacade {
    private static final Logger log = LoggerFactory.getLogger(IssueTypeFacade.class);
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final IssueTypeManager issueTypeManager;
    private final FieldConfigSchemeManager configSchemeManager;
    private final ProjectManager projectManager;
    private final FieldManager fieldManager;
    private final AvatarManager avatarManager;

    @Inject
    public IssueTypeFacade(@ComponentImport IssueTypeSchemeManager issueTypeSchemeManager,
                           @ComponentImport IssueTypeManager issueTypeManager,
                           @ComponentImport FieldConfigSchemeManager configSchemeManager,
                           @ComponentImport ProjectManager projectManager,
                           @ComponentImport FieldManager fieldManager,
                           @ComponentImport AvatarManager avatarManager) {
        this.issueTypeManager = issueTypeManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.configSchemeManager = configSchemeManager;
        this.projectManager = projectManager;
        this.fieldManager = fieldManager;
        this.avatarManager = avatarManager;

    }

    public FieldConfigScheme createIssueTypeScheme(String name, String description, List<String> associatedIssueTypeIdsList) {
        // The name is made unique first, and the scheme is then created with the given issue type
        // ids.
        return issueTypeSchemeManager.create(validateAndChangeIfNecessaryIssueTypeSchemeName(name), description, associatedIssueTypeIdsList);
    }

    private String validateAndChangeIfNecessaryIssueTypeSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        // The check ignores case, so an existing "leave" also blocks "Leave", which yields
        // "Leave_1". Suffixes are always appended to the original name.
        while (checkIfIssueTypeSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            log.info("IssueType Scheme name '{}' already exists, adding suffix _{}", name, i);
            i++;
        }
        return name;
    }

    public IssueType createNewIssueType(String name, String description, Long avatarId) {
        // A null avatar id falls back to the platform's default issue type avatar, so the caller
        // may omit it.
        if (avatarId == null) {
            avatarId = avatarManager.getDefaultAvatarId(IconType.ISSUE_TYPE_ICON_TYPE);
        }
        IssueType issueType = issueTypeManager.createIssueType(name, description, avatarId);
        //znajdujemy id schematów czynności dla których utworzony typ wystąpił i usuwamy go z nich
        issueTypeSchemeManager.removeOptionFromAllSchemes(issueType.getId());
        return issueType;
    }

    public void assignIssueTypeSchemeToProject(Project p, FieldConfigScheme fieldConfigScheme) {
        // A one-element array, so the contexts built below cover only this project; the false
        // argument asks for non-global contexts.
        Long[] ids = {p.getId()};
        List contexts = CustomFieldUtils.buildJiraIssueContexts(false, ids, projectManager);
        // The contexts are applied to the configurable "issuetype" field, the field that issue
        // type schemes configure.
        configSchemeManager.updateFieldConfigScheme(fieldConfigScheme,
                contexts,
                fieldManager.getConfigurableField("issuetype"));
    }

    public boolean checkIfIssueTypeSchemeNameExists(String schemeName) {
        // Scans all schemes on each call, and the suffix loop calls it once per candidate name.
        for (FieldConfigScheme fcs : issueTypeSchemeManager.getAllSchemes()) {
            if (fcs.getName().equalsIgnoreCase(schemeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id list is read from the scheme's own option list, the new id is appended, and the list is
     * written back. An id already present is appended a second time.
     */
    public void addIssueTypeToScheme(FieldConfigScheme fieldConfigScheme, IssueType issueType) {
        List<String> issueTypes = getAssociatedIssueTypeIdsForFieldConfigScheme(fieldConfigScheme);
        issueTypes.add(issueType.getId());
        issueTypeSchemeManager.update(fieldConfigScheme, issueTypes);
    }

    public boolean removeIssueTypeFromScheme(FieldConfigScheme fieldConfigScheme, IssueType issueType) {
        List<String> issueTypes = getAssociatedIssueTypeIdsForFieldConfigScheme(fieldConfigScheme);

        // List.remove drops only the first matching id. When the id is absent, nothing is written
        // back and false is returned.
        if (issueTypes.remove(issueType.getId())) {
            issueTypeSchemeManager.update(fieldConfigScheme, issueTypes);
            return true;
        }
        return false;
    }

    /**
     * Ids come from the scheme's own option list, whether or not any project is associated.
     */
    private List<String> getAssociatedIssueTypeIdsForFieldConfigScheme(FieldConfigScheme fieldConfigScheme) {
        List<String> result = new LinkedList<>();

        // A scheme without a single config yields an empty list, so adding a type to it writes a
        // list that holds only the new id.
        FieldConfig config = fieldConfigScheme.getOneAndOnlyConfig();
        if (config != null) {
            // The option ids are copied into a fresh LinkedList, so callers can add or remove
            // entries before writing the list back. OptionSetManager is fetched from
            // ComponentAccessor rather than injected.
            result.addAll(ComponentAccessor.getComponent(OptionSetManager.class).getOptionsForConfig(config).getOptionIds());
        }
        return result;
    }
}
