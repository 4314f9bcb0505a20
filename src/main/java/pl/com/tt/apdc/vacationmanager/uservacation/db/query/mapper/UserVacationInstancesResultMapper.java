/*
 * Converts query results, each holding a user id and a list of vacation instance rows, into models
 * carrying the resolved ApplicationUser and one model per instance. The two public entry points
 * differ only in how the user is found: one asks the injected UserManager, the other searches a
 * list the caller supplies. Both send every instance row through the same private mapper, which
 * converts dates with DateConverter and replaces null day or minute counts with zero. A user id
 * that cannot be resolved makes Optional.get throw NoSuchElementException, which aborts the whole
 * list.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.mapper;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.ObjectUtils;

import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationInstanceDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationInstancesResultDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstancesResultModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Named
public class UserVacationInstancesResultMapper {

    /**
     * Zero fallback for any null count in an instance row; minute fields use its int value, 0.
     */
    private static final double DEFAULT_DAYS_AND_MINUTES_VALUE = 0D;
    private final UserManager userManager;

    @Inject
    public UserVacationInstancesResultMapper(@ComponentImport UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * Does one UserManager lookup per DTO; the output keeps the input order.
     */
    public List<UserVacationInstancesResultModel> mapToModelFromUserManager(List<UserVacationInstancesResultDTO> dtoList) {
        return dtoList.stream()
                .map(this::dtoToModel)
                .collect(Collectors.toList());
    }

    /**
     * Needs no UserManager call, but the list must hold a user for each DTO's id, or mapping fails
     * with NoSuchElementException.
     */
    public List<UserVacationInstancesResultModel> mapToModelFromUserList(List<UserVacationInstancesResultDTO> dtoList, List<ApplicationUser> users) {
        return dtoList.stream()
                .map(dto -> dtoToModel(dto, users))
                .collect(Collectors.toList());
    }

    private UserVacationInstancesResultModel dtoToModel(UserVacationInstancesResultDTO dto) {
        ApplicationUser user = userManager.getUserById(dto.getUserId()).get();

        List<UserVacationInstanceModel> instances = dto.getInstances().stream()
                .map(dtoFromInstance -> dtoToModel(dtoFromInstance, DEFAULT_DAYS_AND_MINUTES_VALUE))
                .collect(Collectors.toList());

        return UserVacationInstancesResultModel.builder()
                .user(user)
                .instances(instances)
                .build();
    }

    private UserVacationInstancesResultModel dtoToModel(UserVacationInstancesResultDTO dto, List<ApplicationUser> users) {
        ApplicationUser user = getApplicationUserFromList(dto.getUserId(), users).get();

        List<UserVacationInstanceModel> instances = dto.getInstances().stream()
                .map(dtoFromInstance -> dtoToModel(dtoFromInstance, DEFAULT_DAYS_AND_MINUTES_VALUE))
                .collect(Collectors.toList());

        return UserVacationInstancesResultModel.builder()
                .user(user)
                .instances(instances)
                .build();
    }

    /**
     * Each day count becomes a BigDecimal through BigDecimal.valueOf(double), so a null usedDays
     * gives 0.0 and 1.5 gives 1.5. Minute counts fall back to the int form of defaultValue. Both
     * callers pass DEFAULT_DAYS_AND_MINUTES_VALUE, so the fallback is never null.
     */
    private UserVacationInstanceModel dtoToModel(UserVacationInstanceDTO dto, Double defaultValue) {
        // intValue truncates toward zero, so 0.0 gives 0, and a null default also gives 0.
        Integer defaultIntValue = defaultValue == null? 0 : defaultValue.intValue();
        return UserVacationInstanceModel.builder()
                .id(dto.getId())
                .periodStartDate(DateConverter.toLocalDate(dto.getPeriodStartDate()))
                .periodEndDate(DateConverter.toLocalDate(dto.getPeriodEndDate()))
                .entitledDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getEntitledDays(), defaultValue)))
                .carryOverDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getCarryOverDays(), defaultValue)))
                .carryOverMinutes(ObjectUtils.defaultIfNull(dto.getCarryOverMinutes(), defaultIntValue))
                .usedDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getUsedDays(), defaultValue)))
                .availableDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getAvailableDays(), defaultValue)))
                .usedMinutes(ObjectUtils.defaultIfNull(dto.getUsedMinutes(), defaultIntValue))
                .availableMinutes(ObjectUtils.defaultIfNull(dto.getAvailableMinutes(), defaultIntValue))
                .build();
    }

    /**
     * Returns the first user whose id equals userId, so later duplicates are ignored. Returns an
     * empty Optional when no user matches.
     */
    private Optional<ApplicationUser> getApplicationUserFromList(long userId, List<ApplicationUser> users) {
        return users.stream()
                .filter(applicationUser -> applicationUser.getId() == userId)
                .findFirst();
    }
}
