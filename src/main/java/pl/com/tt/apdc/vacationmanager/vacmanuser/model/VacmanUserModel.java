/*
 * Immutable snapshot of a VacmanUser with its Jira user and scheme models; getters, equals,
 * hashCode and toString are generated over all four fields. Instances are made through the
 * generated builder. The static builder overloads prefill it from an existing model, from a bean
 * by looking up the user and schemes, or from a stored entity with or without a user lookup.
 * Callers can still change any field on the returned builder before calling build.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.model;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean.VacmanUserBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Getter
@EqualsAndHashCode
@ToString
public class VacmanUserModel {

    private final Integer id;
    private final ApplicationUser user;
    private final HolidaySchemeModel holidayScheme;
    private final WorkweekSchemeModel workweekScheme;

    public static VacmanUserModelBuilder builder() {
        return new VacmanUserModelBuilder();
    }

    /**
     * Copies all four fields, so one of them can be replaced on the builder while the others keep
     * their values.
     */
    public static VacmanUserModelBuilder builder(VacmanUserModel model) {
        return new VacmanUserModelBuilder()
                .id(model.id)
                .user(model.user)
                .holidayScheme(model.holidayScheme)
                .workweekScheme(model.workweekScheme);
    }

    /**
     * A user id unknown to Jira leaves user null. The scheme lookups call get on the Optional,
     * however, so a scheme id the services do not find throws NoSuchElementException.
     */
    public static VacmanUserModelBuilder builder(VacmanUserBean bean,
                                                 UserManager userManager,
                                                 HolidaySchemeService holidaySchemeService,
                                                 WorkweekSchemeService workweekSchemeService) {
        return new VacmanUserModelBuilder()
                .id(bean.getId())
                .user(userManager.getUserById(bean.getUserId()).orElse(null))
                .holidayScheme(holidaySchemeService.getById(bean.getHolidaySchemeId()).get())
                .workweekScheme(workweekSchemeService.getById(bean.getWorkweekSchemeId()).get());
    }

    /**
     * A scheme model is built only when the entity holds that scheme; otherwise the field stays
     * null. The workweek scheme is first wrapped in a WorkweekSchemeBean, the form its model
     * builder is given here.
     */
    public static VacmanUserModelBuilder builder(VacmanUserEntity entity, UserManager userManager) {
        return new VacmanUserModelBuilder()
                .id(entity.getID())
                .user(userManager.getUserById(entity.getUserId()).orElse(null))
                .holidayScheme(entity.getHolidayScheme() != null ? HolidaySchemeModel.builder(entity.getHolidayScheme()).build() : null)
                .workweekScheme(entity.getWorkweekScheme() != null ? WorkweekSchemeModel.builder(new WorkweekSchemeBean(entity.getWorkweekScheme())).build() : null);
    }

    /**
     * Performs the same scheme conversion as the overload taking a UserManager, written as
     * Optional chains, but never sets user, so the built model has a null user.
     */
    public static VacmanUserModelBuilder builder(VacmanUserEntity entity) {
        HolidaySchemeModel holidayScheme = Optional.ofNullable(entity.getHolidayScheme())
                .map(HolidaySchemeModel::builder)
                .map(HolidaySchemeModel.HolidaySchemeModelBuilder::build)
                .orElse(null);

        WorkweekSchemeModel workweekScheme = Optional.ofNullable(entity.getWorkweekScheme())
                .map(WorkweekSchemeBean::new)
                .map(WorkweekSchemeModel::builder)
                .map(WorkweekSchemeModel.WorkweekSchemeModelBuilder::build)
                .orElse(null);

        return new VacmanUserModelBuilder()
                .id(entity.getID())
                .holidayScheme(holidayScheme)
                .workweekScheme(workweekScheme);
    }

    @Builder
    @ConstructorProperties({"id", "user", "holidayScheme", "workweekScheme"})
    VacmanUserModel(Integer id,
                    ApplicationUser user,
                    HolidaySchemeModel holidayScheme,
                    WorkweekSchemeModel workweekScheme) {
        this.id = id;
        this.user = user;
        this.holidayScheme = holidayScheme;
        this.workweekScheme = workweekScheme;
    }

}
