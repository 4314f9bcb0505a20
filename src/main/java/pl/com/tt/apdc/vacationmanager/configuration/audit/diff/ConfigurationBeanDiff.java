/*
 * Spring-injectable diff type that inherits all of its behaviour from BeanDiff.
 */
package pl.com.tt.apdc.vacationmanager.configuration.audit.diff;

import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.audit.BeanDiff;

@Named
public class ConfigurationBeanDiff extends BeanDiff {
}
