/*
 * Supplies a Jira number custom field whose edit view offers a list of minute values.
 * getVelocityParameters starts from the parent's template parameters and builds an ordered map
 * from minute counts to hour-and-minute labels. It also adds the start date-time field id from the
 * stored configuration, this field's id and a user id for the template. getLabelForMinutes makes
 * each label and is also reachable from the template through the "context" entry.
 */
package pl.com.tt.apdc.vacationmanager.customfield.minutespicker;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

/**
 * Extension over NumberCFType that handles minute-based time fields
 */
@Named
public class MinutesPicker extends NumberCFType {

    /**
     * Exclusive upper bound for offered values: minutes in one day, so no option reaches the next
     * midnight.
     */
    private static final int MAX_MINUTES = 1440;

    /**
     * Step between offered minute values, injected from a Spring property; it is both the first
     * option and the increment.
     */
    @Value("${vacationmanager.property.minutes.picker.resolution}")
    private Integer minutesResolution;

    private final ConfigurationService configurationService;
    private final I18nHelper i18nHelper;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    @Inject
    public MinutesPicker(@ComponentImport CustomFieldValuePersister customFieldValuePersister,
                         @ComponentImport DoubleConverter doubleConverter,
                         @ComponentImport GenericConfigManager genericConfigManager,
                         ConfigurationService configurationService,
                         @ComponentImport I18nHelper i18nHelper,
                         @ComponentImport JiraAuthenticationContext jiraAuthenticationContext) {
        super(customFieldValuePersister, doubleConverter, genericConfigManager);
        this.configurationService = configurationService;
        this.i18nHelper = i18nHelper;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * Options start at one resolution step, never at zero, and stop before MAX_MINUTES. With a
     * resolution of 30 the keys are 30, 60, …, 1410, which is 47 entries. LinkedHashMap keeps them
     * in ascending order for the template.
     */
    @Nonnull
    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        Map<String, Object> velocityParams = super.getVelocityParameters(issue, field, fieldLayoutItem);
        Map<Integer, String> options = new LinkedHashMap<>();

        for (Integer minutes = minutesResolution; minutes < MAX_MINUTES; minutes += minutesResolution) {
            options.put(minutes, getLabelForMinutes(new Double(minutes)));
        }
        velocityParams.put("options", options);
        // Exposes this instance to the template so it can call getLabelForMinutes for a stored
        // value.
        velocityParams.put("context", this);
        velocityParams.put("startDateTimeCfId", configurationService.getConfiguration()
                .getFieldId(VmField.START_DATE_TIME));
        velocityParams.put("minutesPickerCfId", field.getIdAsLong());
        // The issue reporter is preferred; the logged-in user is used when there is no issue, as
        // on create screens, or when the issue has no reporter.
        ApplicationUser user = issue != null ? issue.getReporter() : null;
        if (user == null) {
            user = jiraAuthenticationContext.getLoggedInUser();
        }
        velocityParams.put("userId", user.getId());
        return velocityParams;
    }

    /**
     * Formats a minute count as a time of day: the value is truncated to whole minutes and added
     * to midnight. For example, 90.0 gives hour "1" and minute "30", and 5.0 gives "0" and "05".
     * Both are passed as arguments to the i18n label key.
     */
    public String getLabelForMinutes(Double value) {
        // LocalTime wraps past midnight, so 1500 minutes would yield 01:00.
        LocalTime time = LocalTime.MIDNIGHT.plusMinutes(value.intValue());
        return i18nHelper.getText("vacationmanager.vacation.customfield.minutespicker.label",
                Integer.toString(time.getHour()),
                String.format("%02d", time.getMinute()));
    }
}
