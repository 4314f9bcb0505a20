/*
 * Reads vacation-document values back out of Jira issues and rewrites an issue's teams field. Each
 * reader looks up the configured custom field for a VmField and converts its raw value: numbers
 * must be Double, dates java.util.Date, and select fields an Option, which is matched against the
 * option ids configured for PeriodType or HalfDayType. getSelectedPeriod picks the period type and
 * assembles a daily, half-daily or hourly model from those readers, returning empty when a
 * required field has no value. setTeams builds a new label set from team models and writes it
 * straight through the custom field.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamLabelConverter;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

@Named
public class VacationDocumentIssueService {
    private final ConfigurationService configurationService;
    private final CustomFieldManager customFieldManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final TeamLabelConverter teamLabelConverter;

    @Inject
    public VacationDocumentIssueService(ConfigurationService configurationService,
                                        @ComponentImport CustomFieldManager customFieldManager,
                                        @ComponentImport FieldLayoutManager fieldLayoutManager,
                                        TeamLabelConverter teamLabelConverter) {
        this.configurationService = configurationService;
        this.customFieldManager = customFieldManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.teamLabelConverter = teamLabelConverter;
    }

    /**
     * Returns empty both when the field has no value and when the value is not a Double.
     */
    public Optional<Double> getNumberField(Issue issue, VmField field) {
        CustomField customField = configurationService.getConfiguration().getField(field);
        Object value = issue.getCustomFieldValue(customField);
        if (value instanceof Double) {
            return Optional.of((Double) value);
        }
        return Optional.empty();
    }

    public Optional<LocalDate> getDateField(Issue issue, VmField field) {
        CustomField customField = configurationService.getConfiguration().getField(field);
        Object value = issue.getCustomFieldValue(customField);
        if (value instanceof Date) {
            return Optional.of(DateConverter.toLocalDate((Date) value));
        }
        return Optional.empty();
    }

    public Optional<LocalDateTime> getDateTimeField(Issue issue, VmField field) {
        CustomField customField = configurationService.getConfiguration().getField(field);
        Object value = issue.getCustomFieldValue(customField);
        // Any Date value is converted, and ofNullable turns a null conversion result into an empty
        // Optional as well.
        if (value instanceof Date) {
            return Optional.ofNullable(DateConverter.toLocalDateTime((Date) value));
        }
        return Optional.empty();
    }

    /**
     * An issue with no period type option is treated as DAILY. Otherwise the first PeriodType
     * whose configured option id equals the selected option's id is returned; if none matches,
     * IllegalArgumentException is thrown.
     */
    public PeriodType getPeriodType(Issue issue) {
        final ConfigurationModel configuration = configurationService.getConfiguration();
        final Option option = (Option) issue.getCustomFieldValue(configuration.getField(VmField.PERIOD_TYPE));
        if (issueDoesNotContainPeriodTypeField(option)) {
            return PeriodType.DAILY;
        } else {
            Long selectedOptionId = option.getOptionId();
            return Arrays.stream(PeriodType.values())
                    .filter(periodType -> configuration.getOptionId(periodType.getOption()).equals(selectedOptionId))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Cannot get RequestType for issue: " + issue + ", option: " + option));
        }
    }

    private boolean issueDoesNotContainPeriodTypeField(Option option) {
        return option == null;
    }

    /**
     * Requires the half-day field to hold an option: a null value makes option.getOptionId() throw
     * NullPointerException, and an option with no matching HalfDayType throws
     * IllegalArgumentException.
     */
    public HalfDayType getHalfDayType(Issue issue) {
        final ConfigurationModel configuration = configurationService.getConfiguration();
        final Option option = (Option) issue.getCustomFieldValue(configuration.getField(VmField.HALF_DAY));
        Long selectedOptionId = option.getOptionId();
        return Arrays.stream(HalfDayType.values())
                .filter(halfDayType -> configuration.getOptionId(halfDayType.getOption()).equals(selectedOptionId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Cannot get HalfDayType for issue: " + issue + ", option: " + option));
    }

    public Optional<Double> getUsedDays(Issue issue) {
        return getNumberField(issue, VmField.USED_VACATION_DAYS);
    }

    /**
     * The minutes are stored as a number field and truncated by intValue, so 90.0 gives 90 and
     * 90.7 also gives 90.
     */
    public Optional<Integer> getUsedMinutes(Issue issue) {
        return getNumberField(issue, VmField.USED_VACATION_MINUTES).map(Double::intValue);
    }

    public Optional<ApplicationUser> getReporter(Issue issue) {
        return Optional.ofNullable(issue.getReporter());
    }

    public Optional<ApplicationUser> getSupervisor(Issue issue) {
        CustomField supervisorCustomField = configurationService.getConfiguration().getField(VmField.SUPERVISOR);

        return Optional.ofNullable((ApplicationUser) issue.getCustomFieldValue(supervisorCustomField));
    }

    /**
     * The default branch calls getPeriodType again only to build its message.
     */
    public Optional<SelectedPeriodModel> getSelectedPeriod(Issue issue) {
        switch (getPeriodType(issue)) {
            case DAILY:
                return getSelectedPeriodDailyModel(issue);

            case HALF_DAILY:
                return getSelectedPeriodHalfDailyModel(issue);

            case HOURLY:
                return getSelectedPeriodHourlyModel(issue);

            default:
                throw new IllegalArgumentException("unsupported period type: " + getPeriodType(issue));
        }
    }

    /**
     * A daily period needs both dates; if either is missing the result is empty.
     */
    private Optional<SelectedPeriodModel> getSelectedPeriodDailyModel(Issue issue) {
        Optional<LocalDate> startDate = getDateField(issue, VmField.START_DATE);
        Optional<LocalDate> endDate = getDateField(issue, VmField.END_DATE);

        if (startDate.isPresent() && endDate.isPresent()) {
            return Optional.of(new SelectedPeriodDailyModel(startDate.get(), endDate.get()));
        } else {
            return Optional.empty();
        }
    }

    /**
     * The half-day type is read only when a start date is present, because map runs its lambda
     * only on a present value; without a start date the result is empty and getHalfDayType is
     * never called.
     */
    private Optional<SelectedPeriodModel> getSelectedPeriodHalfDailyModel(Issue issue) {
        return getDateField(issue, VmField.START_DATE)
                .map(startDate -> new SelectedPeriodHalfDailyModel(startDate, getHalfDayType(issue)));
    }

    /**
     * Returns an empty set when the teams field is not configured or holds no value. Otherwise
     * each label is converted to a team name, and labels that convert to the same name collapse
     * into one entry of the set.
     */
    public Set<String> getTeamsNames(Issue issue) {
        CustomField teamsCustomField = configurationService.getConfiguration().getField(VmField.TEAMS);
        if (teamsCustomField == null) {
            return Collections.emptySet();
        }

        Set<Label> teamsLabels = (Set<Label>) issue.getCustomFieldValue(teamsCustomField);
        if (teamsLabels == null) {
            return Collections.emptySet();
        }
        return teamsLabels.stream()
                .map(teamLabelConverter::toTeamName)
                .collect(Collectors.toSet());
    }

    /**
     * The hourly period takes its length from the used-minutes field (see getUsedMinutes), not
     * from the end time minutes field written by VacationDocumentIssueManager; both values must be
     * present.
     */
    private Optional<SelectedPeriodModel> getSelectedPeriodHourlyModel(Issue issue) {
        Optional<LocalDateTime> startDateTime = getDateTimeField(issue, VmField.START_DATE_TIME);
        Optional<Integer> usedMinutes = getUsedMinutes(issue);
        if (startDateTime.isPresent() && usedMinutes.isPresent()) {
            return Optional.of(new SelectedPeriodHourlyModel(startDateTime.get(), usedMinutes.get()));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Replaces the issue's team labels with one label per given team, using the issue's field
     * layout item for the teams field. The value is written through the custom field's updateValue
     * rather than IssueService, so none of the validation steps of VacationDocumentIssueManager
     * run. The field is found by its configured id through CustomFieldManager.
     */
    public void setTeams(Issue issue, List<TeamModel> teams) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        CustomField teamsCustomField = customFieldManager.getCustomFieldObject(configuration.getFieldId(VmField.TEAMS));
        Set<Label> oldValue = (Set<Label>) issue.getCustomFieldValue(teamsCustomField);
        Set<Label> newValue = teams.stream()
                .map(toLabel(issue))
                .collect(Collectors.toSet());
        ModifiedValue modifiedTeamsValue = new ModifiedValue(oldValue, newValue);
        FieldLayoutItem fieldLayoutTeamsItem = fieldLayoutManager.getFieldLayout(issue).getFieldLayoutItem(teamsCustomField);
        teamsCustomField.updateValue(fieldLayoutTeamsItem, issue, modifiedTeamsValue, new DefaultIssueChangeHolder());
    }

    /**
     * Each label gets the team's id as its label id, the issue's id, and the team's label text
     * from TeamLabelConverter, which getTeamsNames converts back into a team name.
     */
    private Function<TeamModel, Label> toLabel(Issue issue) {
        return team -> new Label(team.getId().longValue(), issue.getId(), teamLabelConverter.toLabelText(team));
    }
}
