/*
 * Copies one custom field's values into another for every issue in the project named by the
 * plugin's configuration. Issue ids come from IssueManager, and each issue is updated through the
 * destination field's updateValue. The old destination value is recorded as the previous value and
 * the source value as the new one. A GenericEntityException while loading issues is logged, and
 * the migration ends without rethrowing.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.ofbiz.core.entity.GenericEntityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Named
public class CustomFieldMigrationService {
    private static final Logger log = LoggerFactory.getLogger(CustomFieldMigrationService.class);

    private final IssueManager issueManager;
    private final ConfigurationService configurationService;

    @Inject
    public CustomFieldMigrationService(@ComponentImport IssueManager issueManager,
        ConfigurationService configurationService) {
        this.issueManager = issueManager;
        this.configurationService = configurationService;
    }

    /**
     * Runs without a user and with a fresh change holder per issue, so the writes go straight
     * through the field layer rather than the issue update service.
     */
    public void migrateCustomField(CustomField srcField, CustomField destField) {
        log.info("Migrating Vacation Manager field from {} to {}", srcField, destField);
        try {
            issueManager
                .getIssueObjects(issueManager.getIssueIdsForProject(configurationService.getConfiguration().getProjectId()))
                .forEach(issue -> destField.updateValue(null, issue,
                    new ModifiedValue(destField.getValue(issue), srcField.getValue(issue)), new DefaultIssueChangeHolder())
                );
        } catch (GenericEntityException ex) {
            // Issues already processed before the exception keep their migrated values; nothing is
            // rolled back.
            log.error("Error migrating field!", ex);
        }
    }
}
