/*
 * Chooses how a vacation instance's balances are adjusted when its period type changes from
 * previous to next, passing the shared UpdateParams to the chosen strategy. The checks run in a
 * fixed order. Equal types yield an empty Optional, so the caller adjusts nothing. Any change away
 * from DAILY yields a no-op strategy. Four specific pairs yield the strategies that rebalance
 * days, half days and minutes. Every other pair is rejected with an IllegalArgumentException, so
 * callers must be ready for a throw as well as an empty result.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance;

import java.util.Optional;

import org.springframework.stereotype.Service;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;

@Service
public class AvailableTimeUpdateStrategyFactory {

    public Optional<AvailableTimeUpdateStrategy> getUpdateStrategy(
            VacationDocumentPeriodType previous, VacationDocumentPeriodType next, UpdateParams updateParams) {

        // Runs first so that DAILY to DAILY returns an empty Optional rather than the no-op
        // strategy.
        if (notNeedAnyStrategy(previous, next)) {
            return Optional.empty();
        }
        // Matches any next type once the types differ, so a change from DAILY never reaches the
        // pair checks below.
        if (isDailyToAnyOtherStrategy(previous)) {
            return Optional.of(new DailyToAnyOtherUpdateStrategy());
        }
        if (isHalfDayToDailyStrategy(previous, next)) {
            return Optional.of(new HalfDailyToDailyUpdateStrategy(updateParams));
        }
        if (isHalfDailyToHourlyStrategy(previous, next)) {
            return Optional.of(new HalfDailyToHourlyUpdateStrategy(updateParams));
        }
        if (isHourlyToDailyStrategy(previous, next)) {
            return Optional.of(new HourlyToDailyUpdateStrategy(updateParams));
        }
        if (isHourlyToHalfDailyStrategy(previous, next)) {
            return Optional.of(new HourlyToHalfDailyUpdateStrategy(updateParams));
        }
        // Reached for any unlisted pair, for example a null previous with a non-null next.
        throw new IllegalArgumentException(
                "unsupported strategy for updating from {" + previous + "} to {" + next + "}");
    }

    private boolean notNeedAnyStrategy(VacationDocumentPeriodType previous, VacationDocumentPeriodType next) {
        //noinspection EnumComparison
        return previous == next;
    }

    private boolean isDailyToAnyOtherStrategy(VacationDocumentPeriodType previous) {
        //noinspection EnumComparison
        return previous == VacationDocumentPeriodType.DAILY;
    }

    private boolean isHalfDayToDailyStrategy(VacationDocumentPeriodType previous, VacationDocumentPeriodType next) {
        //noinspection EnumComparison
        return previous == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY && next == VacationDocumentPeriodType.DAILY;
    }

    private boolean isHalfDailyToHourlyStrategy(VacationDocumentPeriodType previous, VacationDocumentPeriodType next) {
        //noinspection EnumComparison
        return previous == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY &&
                next == VacationDocumentPeriodType.DAILY_OR_HOURLY;
    }

    private boolean isHourlyToDailyStrategy(VacationDocumentPeriodType previous, VacationDocumentPeriodType next) {
        //noinspection EnumComparison
        return previous == VacationDocumentPeriodType.DAILY_OR_HOURLY && next == VacationDocumentPeriodType.DAILY;
    }

    private boolean isHourlyToHalfDailyStrategy(VacationDocumentPeriodType previous, VacationDocumentPeriodType next) {
        //noinspection EnumComparison
        return previous == VacationDocumentPeriodType.DAILY_OR_HOURLY &&
                next == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY;
    }

}
