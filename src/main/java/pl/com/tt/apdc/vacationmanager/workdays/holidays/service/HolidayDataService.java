/*
 * Reads holidays for a scheme and turns DAO entity arrays into HolidayDataModel lists. Type is
 * decided purely by date range: holidays dated in NULL_YEAR (1970) are treated as yearly, and
 * those dated MIN_YEAR..MAX_YEAR as one-time. getByDate maps a real date window onto the 1970
 * calendar for yearly lookups. It splits windows that cross a year boundary and returns every
 * yearly holiday once the window spans a whole year.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@Named
public class HolidayDataService {
    /**
     * The year the range queries treat as yearly holidays; one-time lookups in getByType start the
     * following year.
     */
    public static final int NULL_YEAR = 1970;
    public static final int MIN_YEAR = 1971;
    public static final int MAX_YEAR = 2100;
    public enum HolidayType {ONE_TIME, YEARLY}

    private HolidayDataDAO holidayDataDAO;

    /** Default HolidayDataService constructor. */
    @Inject
    public HolidayDataService(HolidayDataDAO holidayDataDAO) {
        this.holidayDataDAO = holidayDataDAO;
    }

    /** Get {@link HolidayDataEntity} instance by given Id. */
    public Optional<HolidayDataModel> getById(Integer id) {
        // A missing entity yields an empty Optional; validators rely on isPresent() to detect
        // unknown ids.
        HolidayDataEntity holidayDataEntity = holidayDataDAO.getById(id);

        if (holidayDataEntity == null) {
            return Optional.empty();
        }

        return Optional.of(new HolidayDataModel.HolidayDataModelBuilder(holidayDataEntity).build());
    }

    /** Get all {@link HolidayDataEntity} instances for given {@link HolidaySchemeModel}. */
    public List<HolidayDataModel> getAll(HolidaySchemeModel holidaySchemeModel) {
        // A null scheme, or one without an id, returns the holidays of every scheme rather than
        // none.
        if (holidaySchemeModel == null || holidaySchemeModel.getId() == null) {
            return entitiesToModels(holidayDataDAO.getAll());
        }
        return entitiesToModels(holidayDataDAO.getAllForHolidayScheme(holidaySchemeModel.getId()));
    }

    /** Get all {@link HolidayDataEntity} instances with given type for given {@link HolidaySchemeModel}. */
    public List<HolidayDataModel> getByType(HolidaySchemeModel holidaySchemeModel, HolidayType holidayType) {
        // For example, YEARLY queries 1970-01-01..1970-12-31, while ONE_TIME queries
        // 1971-01-01..2100-12-31.
        LocalDate from = LocalDate.of(holidayType == HolidayType.YEARLY ? NULL_YEAR : MIN_YEAR, 1, 1);
        LocalDate to = LocalDate.of(holidayType == HolidayType.YEARLY ? NULL_YEAR : MAX_YEAR, 12, 31);
        return entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), from, to));
    }

    public List<HolidayDataModel> getByDate(HolidaySchemeModel holidaySchemeModel, LocalDate from, LocalDate to, HolidayType holidayType) {
        if(holidayType == HolidayType.YEARLY) {
            return getYearlyByDate(holidaySchemeModel, from, to);
        }
        // One-time lookups use the given dates directly, so a window outside 1970 never matches
        // yearly entries.
        return entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), from, to));
    }

    protected List<HolidayDataModel> getYearlyByDate(HolidaySchemeModel holidaySchemeModel, LocalDate from, LocalDate to) {
        // Only month and day are kept. LocalDate.withYear moves 29 February to 28 February,
        // because 1970 is not a leap year.
        LocalDate fromYearly = from.withYear(NULL_YEAR);
        LocalDate toYearly = to.withYear(NULL_YEAR);
        if (from.getYear() != to.getYear()) {
            // YEARS.between counts whole years, so a window of a full year or more covers every
            // day. For example, 2023-06-01..2025-01-01 gives 1 and returns all yearly holidays.
            if( ChronoUnit.YEARS.between(from, to) >= 1) {
                return getAllYearly(holidaySchemeModel);
            }
            // A window under a year that crosses New Year is split into two queries. For example,
            // 2023-12-20..2024-01-10 becomes 1970-12-20..1970-12-31 followed by
            // 1970-01-01..1970-01-10, with the December part listed first.
            LocalDate fromYearlyEnd = fromYearly.withMonth(12).withDayOfMonth(31);
            LocalDate toYearlyStart = toYearly.withDayOfYear(1);

            return Stream.concat(
                    entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), fromYearly, fromYearlyEnd)).stream(),
                    entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), toYearlyStart, toYearly)).stream()
            ).collect(Collectors.toList());

        }
        // Same-year window: one query, for example 2024-03-01..2024-05-31 becomes
        // 1970-03-01..1970-05-31.
        return entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), fromYearly, toYearly));
    }

    protected List<HolidayDataModel> getAllYearly(HolidaySchemeModel holidaySchemeModel) {
        LocalDate minYearly = LocalDate.of(NULL_YEAR, 1, 1);
        LocalDate maxYearly = LocalDate.of(NULL_YEAR, 12, 31);
        return entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), minYearly, maxYearly));
    }

    protected List<HolidayDataModel> entitiesToModels(HolidayDataEntity[] entities) {
        // Keeps the DAO's order. The array must be non-null, because Arrays.stream throws
        // NullPointerException on null.
        return Arrays.stream(entities)
                .map(entity -> new HolidayDataModel.HolidayDataModelBuilder(entity).build())
                .collect(Collectors.toList());
    }

}
