/*
 * Named, injectable BeanDiff for user vacation definitions, built with a fixed list of three
 * property names handed to its superclass constructor.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.audit.diff;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.audit.BeanDiff;

@Named
public class UserVacationDefinitionBeanDiff extends BeanDiff {

   public UserVacationDefinitionBeanDiff() {
      super(fieldsToIgnore);
   }

   private static final List<String> fieldsToIgnore = Arrays
      .asList("id", "vacationTypeModel", "userId");
}
