/*
 * Builds one UserVacationTime from a query result DTO. The day and minute totals are copied first,
 * with nulls replaced by zero. The user is then attached either by a UserManager lookup or by
 * searching a list the caller supplies. The shared helper returns the builder unbuilt, so each
 * public method can set the user before calling build(). An unresolvable user id throws
 * NoSuchElementException from Optional.get.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.mapper;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.ObjectUtils;

import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationTimeResultDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationTime;

@Named
public class UserVacationTimeResultMapper {

    private final UserManager userManager;

    @Inject
    public UserVacationTimeResultMapper(@ComponentImport UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * Use this when no preloaded user list is at hand; each call queries UserManager.
     */
    public UserVacationTime mapToModelFromUserManager(UserVacationTimeResultDTO dto) {
        return getModelBuilderWithoutUser(dto, 0D)
                .user(userManager.getUserById(dto.getUserId()).get())
                .build();
    }

    /**
     * The list must contain the DTO's user id, or get() throws NoSuchElementException.
     */
    public UserVacationTime mapToModelFromUsersList(UserVacationTimeResultDTO dto, List<ApplicationUser> users) {
        return getModelBuilderWithoutUser(dto, 0D)
                .user(getApplicationUserFromList(dto.getUserId(), users).get())
                .build();
    }

    /**
     * Matches on id and takes the first hit; an empty list or no match gives an empty Optional.
     */
    private Optional<ApplicationUser> getApplicationUserFromList(long userId, List<ApplicationUser> users) {
        return users.stream()
                .filter(applicationUser -> applicationUser.getId() == userId)
                .findFirst();
    }

    /**
     * Day totals become BigDecimal via valueOf(double), so a null usedDays with default 0D becomes
     * 0.0. Minute totals fall back to the truncated int of defaultValue, which is 0 here. The user
     * field is left unset for the caller to fill.
     */
    private UserVacationTime.UserVacationTimeBuilder getModelBuilderWithoutUser(UserVacationTimeResultDTO dto, Double defaultValue) {
        Integer defaultIntValue = defaultValue == null? 0 : defaultValue.intValue();
        return UserVacationTime.builder()
                .entitledDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getEntitledDays(), defaultValue)))
                .availableDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getAvailableDays(), defaultValue)))
                .availableMinutes(ObjectUtils.defaultIfNull(dto.getAvailableMinutes(), defaultIntValue))
                .carryOverDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getCarryOverDays(), defaultValue)))
                .carryOverMinutes(ObjectUtils.defaultIfNull(dto.getCarryOverMinutes(), defaultIntValue))
                .usedDays(BigDecimal.valueOf(ObjectUtils.defaultIfNull(dto.getUsedDays(), defaultValue)))
                .usedMinutes(ObjectUtils.defaultIfNull(dto.getUsedMinutes(), defaultIntValue));
    }
}
