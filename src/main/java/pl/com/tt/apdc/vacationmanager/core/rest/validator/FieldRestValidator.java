/*
 * Required-field checks that return error lists instead of throwing, so a caller can gather errors
 * from several fields into one ErrorContainerBean. Each entry uses FIELD_REQUIRED with the same
 * localized message and names the field at fault.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.FieldRestError;

@Named
public class FieldRestValidator {

  private final I18nHelper i18nHelper;

  @Inject
  public FieldRestValidator(@ComponentImport I18nHelper i18nHelper) {
    this.i18nHelper = i18nHelper;
  }

  public Collection<ErrorInfoBean> getStringFieldValueRequiredErrors(String fieldName,
      String fieldValue) {
    List<ErrorInfoBean> errors = new LinkedList<>();
    // An empty string counts as missing, but whitespace such as " " passes, because only isEmpty
    // is checked.
    if (fieldValue == null || fieldValue.isEmpty()) {
      errors.add(
          new ErrorInfoBean(FieldRestError.FIELD_REQUIRED.name(),
              i18nHelper.getText("vacationmanager.action.error.init.required.field"),
              fieldName));
    }
    return errors;
  }

  /**
   * Only null fails; Boolean.FALSE counts as a present value.
   */
  public Collection<ErrorInfoBean> getBoolFieldValueRequiredErrors(String fieldName,
      Boolean fieldValue) {
    return getObjectFieldValueRequiredErrors(fieldName, fieldValue);
  }

  public Collection<ErrorInfoBean> getObjectFieldValueRequiredErrors(String fieldName,
      Object fieldValue) {
    List<ErrorInfoBean> errors = new LinkedList<>();
    // Only null is checked, so an empty string or an empty collection passes this form.
    if (fieldValue == null) {
      errors.add(
          new ErrorInfoBean(FieldRestError.FIELD_REQUIRED.name(),
              i18nHelper.getText("vacationmanager.action.error.init.required.field"),
              fieldName));
    }
    return errors;
  }
}
