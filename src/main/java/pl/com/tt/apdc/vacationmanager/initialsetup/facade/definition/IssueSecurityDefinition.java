/*
 * Describes an issue security scheme: its name, description, an optional project and an ordered
 * list of security levels. addSecurityLevel creates a level, appends it straight away and returns
 * it, so the caller then marks it default or adds roles on the returned level. Each level holds a
 * list of IssueSecurityRole values.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

public class IssueSecurityDefinition {

    private Project project;
    private String name;
    private String description;
    private List<IssueSecurityLevelDefinition> levels = new ArrayList<>();

    /**
     * The three GROUP constants share the string "group", so getName() cannot tell them apart;
     * callers needing the specific group must use the constant itself.
     */
    public enum IssueSecurityRole {
        USER_ASSIGNEE("assignee"), USER_REPORTER("reporter"), GROUP_HR("group"), GROUP_SUPERVISIORS("group"), GROUP_USERS("group");

        private final String name;

        IssueSecurityRole(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    public IssueSecurityDefinition(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public Project getProject() {
        return project;
    }

    public IssueSecurityDefinition setProject(Project project) {
        this.project = project;
        return this;
    }

    public String getName() {
        return name;
    }

    public IssueSecurityDefinition setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public IssueSecurityDefinition setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * The level is appended at creation, with no check for a repeated name, and levels keep the
     * order they were added.
     */
    public IssueSecurityLevelDefinition addSecurityLevel(String name, String description) {
        IssueSecurityLevelDefinition levelDef = new IssueSecurityLevelDefinition(name, description);
        this.levels.add(levelDef);
        return levelDef;
    }

    /**
     * Returns the live list, so changes to it change this definition.
     */
    public List<IssueSecurityLevelDefinition> getLevels() {
        return levels;
    }

    public class IssueSecurityLevelDefinition {
        private String name;
        private String description;
        /**
         * Starts false; setDefaultLevel can only set it to true, and nothing stops several levels
         * from being marked default.
         */
        private boolean defaultLevel;
        private List<IssueSecurityRole> roles = new ArrayList<>();

        public IssueSecurityLevelDefinition(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public IssueSecurityLevelDefinition setName(String name) {
            this.name = name;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public IssueSecurityLevelDefinition setDescription(String description) {
            this.description = description;
            return this;
        }

        public boolean isDefaultLevel() {
            return defaultLevel;
        }

        public IssueSecurityLevelDefinition setDefaultLevel() {
            this.defaultLevel = true;
            return this;
        }

        /**
         * Roles are appended in order and a repeated role is stored twice.
         */
        public IssueSecurityLevelDefinition addRole(IssueSecurityRole role) {
            this.roles.add(role);
            return this;
        }

        public List<IssueSecurityRole> getRoles() {
            return roles;
        }
    }
}
