/*
 * Immutable view of a workweek scheme: id, name, type and a map from DayOfWeek to work minutes.
 * Instances come from the Lombok builder, either empty or pre-filled from a WorkweekSchemeBean;
 * @Singular lets days be added one at a time. A day counts as working when its minutes are above
 * zero. getWorkMinutes, isWeekDayWorking and getWorkDay unbox the map value, so they expect every
 * queried day to be present and throw NullPointerException otherwise. getWorkweekMinutesList
 * always orders Monday to Sunday, whereas getWorkingDays follows the map's own iteration order.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.model;

import java.beans.ConstructorProperties;
import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@Getter
@EqualsAndHashCode
@ToString
@Builder
public class WorkweekSchemeModel {

    private final Integer id;
    private final String name;
    @Singular
    private final Map<DayOfWeek, Integer> workweekMinutes;
    private final WorkweekSchemeType type;

    public Map<DayOfWeek, Integer> getWorkweekMinutes() {
        // Returns a copy, so callers changing the result cannot alter this model.
        return new HashMap<>(workweekMinutes);
    }

    public int getWorkMinutes(final DayOfWeek dayOfWeek) {
        return workweekMinutes.get(dayOfWeek);
    }

    public boolean isWeekDayWorking(final DayOfWeek dayOfWeek) {
        // Zero minutes means a non-working day; e.g. Saturday 0 gives false, Monday 480 gives
        // true.
        return workweekMinutes.get(dayOfWeek) > 0;
    }

    public WorkDay getWorkDay(final DayOfWeek dayOfWeek) {
        return new WorkDay(dayOfWeek, workweekMinutes.get(dayOfWeek));
    }

    public List<DayOfWeek> getWorkingDays() {
        // Order follows the map's iteration, not Monday first.
        return workweekMinutes.keySet().stream().filter(this::isWeekDayWorking).collect(Collectors.toList());
    }

    public List<Integer> getWorkweekMinutesList() {
        // Fixed Monday-to-Sunday order; a day absent from the map becomes a null entry, which
        // Arrays.asList accepts.
        return Arrays.asList(workweekMinutes.get(DayOfWeek.MONDAY), workweekMinutes.get(DayOfWeek.TUESDAY), workweekMinutes.get(DayOfWeek.WEDNESDAY),
                workweekMinutes.get(DayOfWeek.THURSDAY), workweekMinutes.get(DayOfWeek.FRIDAY), workweekMinutes.get(DayOfWeek.SATURDAY),
                workweekMinutes.get(DayOfWeek.SUNDAY));
    }

    public static WorkweekSchemeModelBuilder builder() {
        return new WorkweekSchemeModelBuilder();
    }

    /**
     * Copies the bean's fields into a builder; the plural workweekMinutes call adds all the bean's
     * entries, and later calls can still override any field before build.
     */
    public static WorkweekSchemeModelBuilder builder(final WorkweekSchemeBean bean) {
        return WorkweekSchemeModel
                .builder()
                .id(bean.getId())
                .name(bean.getName())
                .workweekMinutes(bean.getWorkweekMinutes())
                .type(bean.getType());
    }

    /**
     * Package-private constructor used by the builder; it keeps the given map itself, and
     * ConstructorProperties names the four arguments in order.
     */
    @ConstructorProperties({"id", "name", "workweekMinutes", "type"})
    WorkweekSchemeModel(final Integer id, final String name, final Map<DayOfWeek, Integer> workweekMinutes,
                        final WorkweekSchemeType type) {
        this.id = id;
        this.name = name;
        this.workweekMinutes = workweekMinutes;
        this.type = type;
    }
}
