/*
 * Checks that one or several user names exist in Jira. It returns a ValidationResult holding a
 * localized error message, or the shared valid result. Both public methods test existence by
 * whether UserManager.getUserByName returns null.
 */
package pl.com.tt.apdc.vacationmanager.core.validator;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class UserValidator {

    private final I18nHelper i18nHelper;
    private final UserManager userManager;

    @Inject
    public UserValidator(@ComponentImport I18nHelper i18nHelper, @ComponentImport UserManager userManager) {
        this.i18nHelper = i18nHelper;
        this.userManager = userManager;
    }

    /**
     * A single missing user gives one error with the name filled into the message.
     */
    public ValidationResult validateUserExists(String userName) {
        if (isUserNotExistsInJira(userName)) {
            return ValidationResult.withError(i18nHelper.getText("vacationmanager.validator.core.user.user.not.exists", userName));
        }
        return ValidationResult.valid();
    }

    public ValidationResult validateUsersExists(List<String> userNames) {
        // Missing names are joined with commas and no spaces, and their order is kept; for
        // example, ["ann", "bob", "cy"] with bob and cy missing gives "bob,cy".
        String invalidUsers = userNames.stream().filter(this::isUserNotExistsInJira).collect(Collectors.joining(","));
        // An empty input list, or one where every user is found, gives an empty string and so a
        // valid result.
        if (!invalidUsers.isEmpty()) {
            return ValidationResult.withError(i18nHelper.getText("vacationmanager.validator.core.user.users.not.exists", invalidUsers));
        }
        return ValidationResult.valid();
    }

    private boolean isUserNotExistsInJira(String userName) {
        // A null lookup counts as a missing user; no other check is made.
        return userManager.getUserByName(userName) == null;
    }
}
