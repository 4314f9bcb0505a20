// Stand-in for Jira's ProjectManager: keeps projects in memory, ids from 10000. Written from the plug-in's calls.
package com.atlassian.jira.project;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named
public class ProjectManager {

    private final Map<Long, Project> projects = new LinkedHashMap<>();
    private long nextId = 10000;

    public ProjectManager() {
    }

    /**
     * Creates the project as given; checking the data is ProjectService's part.
     */
    public synchronized Project createProject(ApplicationUser user, ProjectCreationData data) {
        Project project = new Project(nextId++, data.getKey(), data.getName());
        projects.put(project.getId(), project);
        return project;
    }

    /**
     * The project, or null.
     */
    public synchronized Project getProjectObj(Long id) {
        return id == null ? null : projects.get(id);
    }

    /**
     * The project with exactly this key, or null.
     */
    public synchronized Project getProjectByCurrentKey(String key) {
        for (Project project : projects.values()) {
            if (project.getKey().equals(key)) {
                return project;
            }
        }
        return null;
    }

    /**
     * All projects, in the order they were created.
     */
    public synchronized List<Project> getProjectObjects() {
        return new ArrayList<>(projects.values());
    }
}
