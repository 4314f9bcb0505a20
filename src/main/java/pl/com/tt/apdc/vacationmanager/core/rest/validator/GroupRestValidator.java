/*
 * Maps the result of GroupValidator.validateGroupExists to REST errors: each message it reports
 * becomes a GROUP_NOT_EXISTS entry tagged with the request field name. validateGroupExists throws
 * a 404 NotFoundRestException holding those entries, while getGroupExistsErrors returns them to
 * callers that combine checks.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.GroupRestError;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.core.validator.GroupValidator;

@Named
public class GroupRestValidator {

  private final GroupValidator groupValidator;

  @Inject
  public GroupRestValidator(GroupValidator groupValidator) {
    this.groupValidator = groupValidator;
  }

  public void validateGroupExists(String fieldName, String groupName) {
    Collection<ErrorInfoBean> errors = getGroupExistsErrors(fieldName, groupName);
    if (!errors.isEmpty()) {
      throw new NotFoundRestException(new ErrorContainerBean(errors));
    }
  }

  public Collection<ErrorInfoBean> getGroupExistsErrors(String fieldName, String groupName) {
    // One entry per reported message; an empty stream yields an empty list, which means the group
    // check passed.
    return groupValidator.validateGroupExists(groupName).getErrorsStream()
        .map(errorMessage -> new ErrorInfoBean(
            GroupRestError.GROUP_NOT_EXISTS.name(),
            errorMessage,
            fieldName))
        .collect(Collectors.toList());
  }
}
