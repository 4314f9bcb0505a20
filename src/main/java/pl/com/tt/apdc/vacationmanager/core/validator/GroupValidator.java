/*
 * Checks that one or several group names exist in Jira. It returns a ValidationResult holding a
 * localized error message, or the shared valid result. Both public methods use the same existence
 * test, which is based on GroupManager.groupExists.
 */
package pl.com.tt.apdc.vacationmanager.core.validator;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class GroupValidator {

    private final I18nHelper i18nHelper;
    private final GroupManager groupManager;

    @Inject
    public GroupValidator(@ComponentImport I18nHelper i18nHelper, @ComponentImport GroupManager groupManager) {
        this.i18nHelper = i18nHelper;
        this.groupManager = groupManager;
    }

    /**
     * A single missing group gives one error with the name filled into the message.
     */
    public ValidationResult validateGroupExists(String groupName) {
        if (isGroupNotExistsInJira(groupName)) {
            return ValidationResult.withError(i18nHelper.getText("vacationmanager.validator.core.group.group.not.exists", groupName));
        }
        return ValidationResult.valid();
    }

    public ValidationResult validateGroupsExists(List<String> groupNames) {
        // Missing names are joined with commas and no spaces, and their order is kept; for
        // example, ["dev", "x", "y"] with x and y missing gives "x,y".
        String invalidGroups = groupNames.stream().filter(this::isGroupNotExistsInJira).collect(Collectors.joining(","));
        // An empty input list, or one where every group exists, gives an empty string and so a
        // valid result.
        if (!invalidGroups.isEmpty()) {
            return ValidationResult.withError(i18nHelper.getText("vacationmanager.validator.core.group.groups.not.exists", invalidGroups));
        }
        return ValidationResult.valid();
    }

    private boolean isGroupNotExistsInJira(String groupName) {
        // Negated so it can serve directly as the stream filter for missing groups.
        return !groupManager.groupExists(groupName);
    }
}
