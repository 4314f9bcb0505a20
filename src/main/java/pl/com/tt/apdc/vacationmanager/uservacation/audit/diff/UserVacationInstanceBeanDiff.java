/*
 * Named, injectable BeanDiff for user vacation instances, configured with three property names
 * passed to its superclass.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.audit.diff;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.audit.BeanDiff;

@Named
public class UserVacationInstanceBeanDiff extends BeanDiff {

   public UserVacationInstanceBeanDiff() {
      super(fieldsToIgnore);
   }

   /**
    * Because the list is static, it exists once the class loads, so the constructor can pass it to
    * super() even though it is declared later.
    */
   private static final List<String> fieldsToIgnore = Arrays
      .asList("id", "userVacationDefinitionModel", "preinitializedBuilder");
}
