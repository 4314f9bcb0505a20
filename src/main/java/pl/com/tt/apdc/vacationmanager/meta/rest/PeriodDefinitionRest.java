/*
 * Serves an admin POST endpoint that, for a period definition sent in the request, reports the
 * period containing a check date and a run of periods before and after it. The request bean is
 * filled in and returned as the response. The current period is found first. Four helpers then
 * walk forward from its end and backward from its start, one period per step. Each step crosses a
 * boundary by a single day and asks the model which period that day falls in.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import com.sun.jersey.spi.container.ResourceFilters;

import java.time.LocalDate;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ObjectUtils;

import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdmin;
import pl.com.tt.apdc.vacationmanager.meta.bean.PeriodInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;

@Path("/period-definition")
public class PeriodDefinitionRest {

    /**
     * Number of periods listed on each side when the request gives no count.
     */
    private static final int DEFAULT_CHECK_DATES_COUNT = 5;

    @POST
    @Path("/period-info")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({ LicenseRestValidation.class, PermissionRestValidationAdmin.class })
    public Response getPeriodDates(PeriodInfoBean period) {

        PeriodDefinitionModel periodDefinition = new PeriodDefinitionModel(period.getPeriodType(),
		        period.getPeriodValue(),
                period.getPeriodStartLocalDate());

        // A missing check date means today and a missing count means five; the count is written
        // back so the response shows the value used.
        LocalDate checkDate = ObjectUtils.defaultIfNull(period.getCheckLocalDate(), LocalDate.now());
        Integer checkDatesCount = ObjectUtils.defaultIfNull(period.getCheckDatesCount(), DEFAULT_CHECK_DATES_COUNT);
        period.setCheckDatesCount(checkDatesCount);

        period.setStartLocalDate(periodDefinition.getPeriodStartDate(checkDate));
        period.setEndLocalDate(periodDefinition.getPeriodEndDate(checkDate));
        // These calls read the start and end set just above, so the current period must be stored
        // first.
        period.setFutureStartLocalDates(getFutureStartDates(periodDefinition, period.getEndLocalDate(), checkDatesCount));
        period.setFutureEndLocalDates(getFutureEndDates(periodDefinition, period.getEndLocalDate(), checkDatesCount));
        period.setPastStartLocalDates(getPastStartDates(periodDefinition, period.getStartLocalDate(), checkDatesCount));
        period.setPastEndLocalDates(getPastEndDates(periodDefinition, period.getStartLocalDate(), checkDatesCount));

        return Response.ok(period).build();
    }

    private List<LocalDate> getFutureStartDates(PeriodDefinitionModel periodDefinition, LocalDate periodEndDate, Integer numberOfDates) {
        List<LocalDate> futureStartDates = new LinkedList<>();
        LocalDate nextDate = periodEndDate;
        // Trace: if the current period ends on 31 January, the first step asks for the period
        // holding 1 February, records its start, then jumps to that period's end for the next
        // step. A count of zero or less leaves the list empty.
        for (int i = 0; i < numberOfDates; i++) {
            nextDate = nextDate.plusDays(1);
            futureStartDates.add(periodDefinition.getPeriodStartDate(nextDate));
            nextDate = periodDefinition.getPeriodEndDate(nextDate);
        }
        return futureStartDates;
    }

    private List<LocalDate> getFutureEndDates(PeriodDefinitionModel periodDefinition, LocalDate periodEndDate, Integer numberOfDates) {
        List<LocalDate> futureEndDates = new LinkedList<>();
        LocalDate nextDate = periodEndDate;
        // Same walk as getFutureStartDates but recording ends, so entry i here and entry i there
        // describe the same period.
        for (int i = 0; i < numberOfDates; i++) {
            nextDate = nextDate.plusDays(1);
            futureEndDates.add(periodDefinition.getPeriodEndDate(nextDate));
            nextDate = periodDefinition.getPeriodEndDate(nextDate);
        }
        return futureEndDates;
    }

    private List<LocalDate> getPastStartDates(PeriodDefinitionModel periodDefinition, LocalDate periodStartDate, Integer numberOfDates) {
        List<LocalDate> pastStartDates = new LinkedList<>();
        LocalDate nextDate = periodStartDate;
        for (int i = 0; i < numberOfDates; i++) {
            // Stepping back one day from a start lands in the previous period; the walk then moves
            // to that period's start, so dates are collected nearest first.
            nextDate = nextDate.minusDays(1);
            pastStartDates.add(periodDefinition.getPeriodStartDate(nextDate));
            nextDate = periodDefinition.getPeriodStartDate(nextDate);
        }
        return pastStartDates;
    }

    private List<LocalDate> getPastEndDates(PeriodDefinitionModel periodDefinition, LocalDate periodStartDate, Integer numberOfDates) {
        List<LocalDate> pastEndDates = new LinkedList<>();
        LocalDate nextDate = periodStartDate;
        for (int i = 0; i < numberOfDates; i++) {
            // Mirrors getPastStartDates but records each earlier period's end, so the two past
            // lists line up entry by entry.
            nextDate = nextDate.minusDays(1);
            pastEndDates.add(periodDefinition.getPeriodEndDate(nextDate));
            nextDate = periodDefinition.getPeriodStartDate(nextDate);
        }
        return pastEndDates;
    }
    
}
