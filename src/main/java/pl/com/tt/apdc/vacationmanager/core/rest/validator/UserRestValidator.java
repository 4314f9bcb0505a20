/*
 * Maps the result of UserValidator.validateUserExists to REST errors: each message becomes a
 * USER_NOT_EXISTS entry tagged with the request field name. validateUserExists throws a 404
 * NotFoundRestException holding them, while getUserExistsErrors returns the list so callers can
 * combine checks.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.UserRestError;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.core.validator.UserValidator;

@Named
public class UserRestValidator {

  private final UserValidator userValidator;

  @Inject
  public UserRestValidator(UserValidator userValidator) {
    this.userValidator = userValidator;
  }

  public void validateUserExists(String fieldName, String userName) {
    Collection<ErrorInfoBean> errors = getUserExistsErrors(fieldName, userName);
    if (!errors.isEmpty()) {
      throw new NotFoundRestException(new ErrorContainerBean(errors));
    }
  }

  public Collection<ErrorInfoBean> getUserExistsErrors(String fieldName, String userName) {
    // One entry per reported message; an empty stream yields an empty list, which means the user
    // check passed.
    return userValidator.validateUserExists(userName).getErrorsStream()
        .map(errorMessage -> new ErrorInfoBean(
            UserRestError.USER_NOT_EXISTS.name(),
            errorMessage,
            fieldName))
        .collect(Collectors.toList());
  }
}
