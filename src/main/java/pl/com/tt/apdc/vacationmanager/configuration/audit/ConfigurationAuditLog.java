/*
 * Writes Jira audit records when the plugin configuration is created, updated or deleted. Each
 * method builds a RecordRequest in the APPLICATIONS category, tagged with the configured plugin
 * name and tied to a SCHEME item called "Configuration", then hands it to the AuditingManager. The
 * created and updated records carry value lists computed by ConfigurationBeanDiff; the deleted
 * record carries none.
 */
package pl.com.tt.apdc.vacationmanager.configuration.audit;

import com.atlassian.jira.auditing.AssociatedItem;
import com.atlassian.jira.auditing.AuditingCategory;
import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.RecordRequest;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.configuration.audit.diff.ConfigurationBeanDiff;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;

@Named
public class ConfigurationAuditLog {
	/**
	 * Comes from the vacationmanager.property.name property and is passed as the third
	 * RecordRequest argument of every record.
	 */
	private final String pluginName;
	private static final String CONFIGURATION_OBJECT_NAME = "Configuration";
	private final AuditingManager auditingManager;
	private final ConfigurationBeanDiff configurationBeanDiff;

	@Inject
	public ConfigurationAuditLog(
		@Value ("${vacationmanager.property.name}") String pluginName,
		@ComponentImport AuditingManager auditingManager,
		ConfigurationBeanDiff configurationBeanDiff) {
		this.pluginName = pluginName;
		this.auditingManager = auditingManager;
		this.configurationBeanDiff = configurationBeanDiff;
	}

	public void logConfigurationCreated(ConfigurationBean configuration) {
		// The two literals join at compile time into the key
		// "vacationmanager.auditing.configuration.created"; the values are listed from the new
		// bean alone.
		auditingManager.store(new RecordRequest(AuditingCategory.APPLICATIONS, "vacationmanager.auditing.configuration" +
			".created", pluginName)
			.forObject(AssociatedItem.Type.SCHEME, CONFIGURATION_OBJECT_NAME)
			.withChangedValues(configurationBeanDiff.getNewValues(configuration)));
	}

	public void logConfigurationUpdated(ConfigurationBean oldConfig, ConfigurationBean newConfig) {
		// Argument order matters: the diff compares oldConfig against newConfig, so swapping them
		// would record the change in reverse.
		auditingManager.store(new RecordRequest(AuditingCategory.APPLICATIONS, "vacationmanager.auditing.configuration" +
			".updated", pluginName)
			.forObject(AssociatedItem.Type.SCHEME, CONFIGURATION_OBJECT_NAME)
			.withChangedValues(configurationBeanDiff.getChangedValues(oldConfig, newConfig)));
	}

	public void logConfigurationDeleted() {
		// No changed values are attached because the caller passes no bean, so the record only
		// notes that a deletion happened.
		auditingManager.store(new RecordRequest(AuditingCategory.APPLICATIONS, "vacationmanager.auditing.configuration" +
			".deleted", pluginName)
			.forObject(AssociatedItem.Type.SCHEME, CONFIGURATION_OBJECT_NAME));
	}
}
