// Stand-in for Jira's IssueTypeSchemeManager: keeps issue type schemes (field config schemes of the
// issue type field), their issue type ids in the option set of each one's field config, and answers
// which issue types a project has.
// There is one global default scheme; a project without a scheme of its own uses it. Written from the
// plug-in's calls.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Named;

@Named
public class IssueTypeSchemeManager {

    /**
     * The id of the issue type field, whose field config schemes are the issue type schemes.
     */
    public static final String ISSUE_TYPE_FIELD_ID = "issuetype";

    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private final OptionSetManager optionSetManager;
    private final FieldConfigScheme defaultScheme;

    public IssueTypeSchemeManager(FieldConfigSchemeManager fieldConfigSchemeManager, OptionSetManager optionSetManager) {
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.optionSetManager = optionSetManager;
        this.defaultScheme = fieldConfigSchemeManager.createFieldConfigScheme("Default Issue Type Scheme",
                "Default issue type scheme is the list of global issue types. All newly created issue types"
                        + " will automatically be added to this scheme.",
                Collections.singletonList(JiraContextNode.global()), null, ISSUE_TYPE_FIELD_ID);
    }

    /**
     * Creates an issue type scheme holding the issue type ids in the given order. It has no
     * project until FieldConfigSchemeManager.updateFieldConfigScheme gives it one.
     */
    public synchronized FieldConfigScheme create(String name, String description, List<String> optionIds) {
        FieldConfigScheme scheme = fieldConfigSchemeManager.createFieldConfigScheme(name, description,
                Collections.emptyList(), null, ISSUE_TYPE_FIELD_ID);
        optionSetManager.updateOptionSet(scheme.getOneAndOnlyConfig(), optionIds);
        return scheme;
    }

    /**
     * Replaces the scheme's issue type ids.
     */
    public synchronized FieldConfigScheme update(FieldConfigScheme scheme, Collection<String> optionIds) {
        optionSetManager.updateOptionSet(scheme.getOneAndOnlyConfig(), optionIds);
        return scheme;
    }

    /**
     * Every issue type scheme, the default one first.
     */
    public List<FieldConfigScheme> getAllSchemes() {
        return fieldConfigSchemeManager.getConfigSchemesForField(ISSUE_TYPE_FIELD_ID);
    }

    /**
     * Takes the issue type id out of every scheme, the default one included.
     */
    public synchronized void removeOptionFromAllSchemes(String optionId) {
        optionSetManager.removeOptionFromAll(optionId);
    }

    /**
     * The issue types of the scheme associated with the project (the default scheme when it has
     * none), in the scheme's order; ids that no longer resolve are left out.
     */
    public Collection<IssueType> getIssueTypesForProject(Project project) {
        Collection<String> ids = optionSetManager.getOptionsForConfig(getConfigScheme(project).getOneAndOnlyConfig()).getOptionIds();
        IssueTypeManager issueTypeManager = ComponentAccessor.getComponent(IssueTypeManager.class);
        List<IssueType> issueTypes = new ArrayList<>();
        for (String id : ids) {
            IssueType issueType = issueTypeManager.getIssueType(id);
            if (issueType != null) {
                issueTypes.add(issueType);
            }
        }
        return issueTypes;
    }

    /**
     * The issue type scheme associated with the project, or the default scheme.
     */
    private FieldConfigScheme getConfigScheme(Project project) {
        if (project != null) {
            for (FieldConfigScheme scheme : getAllSchemes()) {
                if (scheme.isAssociatedWithProject(project.getId())) {
                    return scheme;
                }
            }
        }
        return defaultScheme;
    }
}
