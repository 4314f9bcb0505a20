// Stand-in for Jira's WorkflowSchemeManager: keeps workflow schemes and their project associations. Each entry
// maps an issue type (parameter; null for the scheme's default) to a workflow (type = workflow name).
// Written from the plug-in's calls.
package com.atlassian.jira.workflow;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.AbstractSchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Named;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

@Named
public class WorkflowSchemeManager extends AbstractSchemeManager {

    public WorkflowSchemeManager() {
        super("WorkflowScheme");
    }

    public AssignableWorkflowScheme.Builder assignableBuilder() {
        return new AssignableWorkflowScheme.Builder();
    }

    /**
     * Stores the scheme and returns it with its id.
     */
    public AssignableWorkflowScheme createScheme(AssignableWorkflowScheme scheme) {
        List<SchemeEntity> entities = new ArrayList<>();
        if (scheme.getConfiguredDefaultWorkflow() != null) {
            entities.add(new SchemeEntity(scheme.getConfiguredDefaultWorkflow(), null, null));
        }
        for (Map.Entry<String, String> mapping : scheme.getMappings().entrySet()) {
            entities.add(new SchemeEntity(mapping.getValue(), mapping.getKey(), null));
        }
        Scheme stored = createSchemeAndEntities(
                new Scheme(null, "WorkflowScheme", scheme.getName(), scheme.getDescription(), entities));
        return toAssignable(stored);
    }

    /**
     * The scheme with exactly this name, or null.
     */
    public AssignableWorkflowScheme getWorkflowSchemeObj(String name) {
        Scheme scheme = getSchemeObject(name);
        return scheme == null ? null : toAssignable(scheme);
    }

    /**
     * The issue type (null: the scheme's default) now uses the workflow, instead of the one it used before.
     */
    public synchronized void addWorkflowToScheme(GenericValue scheme, String workflowName, String issueTypeId)
            throws GenericEntityException {
        if (scheme == null || getSchemeObject(scheme.getLong("id")) == null) {
            throw new GenericEntityException("No such workflow scheme: " + scheme);
        }
        removeEntities(scheme.getLong("id"), entity -> Objects.equals(entity.getParameter(), issueTypeId));
        createSchemeEntity(scheme, new SchemeEntity(workflowName, issueTypeId, null));
    }

    /**
     * The name of the workflow the project's scheme gives the issue type (its own, else the default), or null
     * when the project has no workflow scheme or the scheme names none.
     */
    public String getWorkflowName(Project project, String issueTypeId) {
        Scheme scheme = getSchemeFor(project);
        if (scheme == null) {
            return null;
        }
        String defaultWorkflow = null;
        for (SchemeEntity entity : scheme.getEntities()) {
            if (entity.getParameter() == null) {
                defaultWorkflow = entity.getType();
            } else if (entity.getParameter().equals(issueTypeId)) {
                return entity.getType();
            }
        }
        return defaultWorkflow;
    }

    private AssignableWorkflowScheme toAssignable(Scheme scheme) {
        String defaultWorkflow = null;
        Map<String, String> mappings = new LinkedHashMap<>();
        for (SchemeEntity entity : scheme.getEntities()) {
            if (entity.getParameter() == null) {
                defaultWorkflow = entity.getType();
            } else {
                mappings.put(entity.getParameter(), entity.getType());
            }
        }
        return new AssignableWorkflowScheme(scheme.getId(), scheme.getName(), scheme.getDescription(),
                defaultWorkflow, mappings);
    }
}
