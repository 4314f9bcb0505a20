/*
 * Computes work time from the single Jira-wide hours-per-day setting, so the reporter and the
 * weekday play no part. Both public methods read that setting afresh through
 * getJiraTimetrackingHoursPerDay, and TimeService converts hours and minutes to seconds. A blank
 * or unparsable setting yields zero hours. The strategy is chosen for the JIRA_TIMETRACKING type.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateworktimestrategy;

import com.atlassian.jira.config.properties.ApplicationProperties;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class JiraTimetrackingHoursStrategy implements CalculateWorkTimeStrategy {
    private static final Logger log = LoggerFactory.getLogger(JiraTimetrackingHoursStrategy.class);

    private final ApplicationProperties applicationProperties;
    private final TimeService timeService;

    @Inject
    public JiraTimetrackingHoursStrategy(
            ApplicationProperties applicationProperties,
            TimeService timeService) {
        this.applicationProperties = applicationProperties;
        this.timeService = timeService;
    }

    @Override
    public Map<LocalDate, Long> calculateWorkTimeForDatesInSeconds(VacationDocumentModel vacationDocumentModel, List<LocalDate> dates) {
        Map<LocalDate, Long> datesWithWorkTime = new HashMap<>();

        double workTimeFromJira = getJiraTimetrackingHoursPerDay();
        dates.forEach(date -> datesWithWorkTime.put(date,
                timeService.hoursToSeconds(workTimeFromJira)));

        return datesWithWorkTime;
    }

    @Override
    public long calculateWorkTimeSecondsInSelectedPeriod(VacationDocumentModel vacationDocumentModel) {
        double timetrackingHoursPerDay = getJiraTimetrackingHoursPerDay();
        // Whole days are scaled by hours per day and the leftover minutes are added. For example,
        // 2 calculated days at 8 hours plus 30 minutes gives hoursToSeconds(16) +
        // minutesToSeconds(30).
        return timeService.hoursToSeconds(vacationDocumentModel.getCalculatedDays().doubleValue() * timetrackingHoursPerDay) +
                timeService.minutesToSeconds(vacationDocumentModel.getCalculatedMinutes());
    }


    @Override
    public VmWorklogHoursPerDayType getType() {
        return VmWorklogHoursPerDayType.JIRA_TIMETRACKING;
    }

    /**
     * Reads the Jira time-tracking hours-per-day property. A blank value returns 0, and a
     * non-numeric value is logged and also returns 0, so callers then get no seconds for the day
     * part.
     */
    private double getJiraTimetrackingHoursPerDay() {
        String timetrackingHoursPerDayString = applicationProperties
                .getDefaultBackedString("jira.timetracking.hours.per.day");
        if (StringUtils.isBlank(timetrackingHoursPerDayString)) {
            return 0d;
        }
        double timetrackingHoursPerDay = 0;
        try {
            timetrackingHoursPerDay = Double.parseDouble(timetrackingHoursPerDayString);
        } catch (NumberFormatException nfe) {
            log.error("Cannot get timetracking hours per day from value: {}", timetrackingHoursPerDayString, nfe);
        }
        return timetrackingHoursPerDay;
    }
}
