/*
 * Checks that a user exists before a REST call goes on, looking the user up by name or by id
 * through Jira's UserManager. When no user is found it throws NotFoundRestException with the
 * USER_NAME_NOT_EXIST code and a localized message. The Field variant also passes the userName
 * field name so the error can be tied to a request field, while the two Param variants leave it
 * out.
 */
package pl.com.tt.apdc.vacationmanager.usermanagement.rest.validator;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.usermanagement.rest.enums.UserManagmentBeanField;
import pl.com.tt.apdc.vacationmanager.usermanagement.rest.enums.UserManagmentRestError;

@Named
public class UserManagmentRestValidator
{
    private final I18nHelper i18nHelper;

    private final UserManager userManager;

    @Inject
    public UserManagmentRestValidator(
        @ComponentImport I18nHelper i18nHelper,
        @ComponentImport UserManager userManager)
    {
        this.i18nHelper = i18nHelper;
        this.userManager = userManager;
    }

    /**
     * A null lookup result means there is no such user, and the name is passed as the message
     * argument.
     */
    public void validateUserExistByUserNameField(String userName)
        throws NotFoundRestException
    {
        if (userManager.getUserByName(userName) == null)
        {
            throw new NotFoundRestException(
                UserManagmentRestError.USER_NAME_NOT_EXIST.name(),
                i18nHelper.getText("vacationmanager.rest.user.error.user.name.not.exist", userName),
                UserManagmentBeanField.NAME.getFieldName());
        };
    }

    public void validateUserExistByUserNameParam(String userName)
        throws NotFoundRestException
    {
        if (userManager.getUserByName(userName) == null)
        {
            throw new NotFoundRestException(
                UserManagmentRestError.USER_NAME_NOT_EXIST.name(),
                i18nHelper.getText("vacationmanager.rest.user.error.user.name.not.exist", userName));
        };
    }

    /**
     * getUserById returns an Optional here, so absence is tested with isPresent; the code stays
     * USER_NAME_NOT_EXIST but the message uses the id-specific key with the id as argument.
     */
    public void validateUserExistByUserIdParam(Long userId)
        throws NotFoundRestException
    {
        if(!userManager.getUserById(userId).isPresent())
        {
        	throw new NotFoundRestException(
                UserManagmentRestError.USER_NAME_NOT_EXIST.name(),
                i18nHelper.getText("vacationmanager.rest.user.error.user.id.not.exist", userId));
        }
    }

}
