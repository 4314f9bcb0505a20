/*
 * Maps Jira users to per-user vacation records that hold a holiday scheme and a workweek scheme. A
 * user who is looked up but has no record gets one on the spot, built from the configured default
 * schemes. Reads go through VacmanUserDAO and come back as VacmanUserModel objects. Both the
 * single and the list lookup fall back to createMissingVacmanUser, which also writes a workweek
 * audit entry. update compares the incoming model with the stored entity, logs only the schemes
 * whose id changed, and then saves.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.service;

import com.atlassian.jira.entity.WithId;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.dao.VacmanUserDAO;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean.VacmanUserBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.audit.HolidayAuditLog;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.audit.WorkweekAuditLog;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

@Named
public class VacmanUserService {

    private final VacmanUserDAO vacmanUserDAO;

    private final UserManager userManager;

    private final ConfigurationService configurationService;

    private final WorkweekAuditLog workweekAuditLog;

    private final HolidayAuditLog holidayAuditLog;

    @Inject
    public VacmanUserService(VacmanUserDAO vacmanUserDAO,
                             @ComponentImport UserManager userManager,
                             ConfigurationService configurationService,
                             WorkweekAuditLog workweekAuditLog,
                             HolidayAuditLog holidayAuditLog) {

        this.vacmanUserDAO = vacmanUserDAO;
        this.userManager = userManager;
        this.configurationService = configurationService;
        this.workweekAuditLog = workweekAuditLog;
        this.holidayAuditLog = holidayAuditLog;
    }

    /**
     * Delegates to getByUserId, so an unknown user also gets a new record created here.
     */
    public VacmanUserModel getByUser(ApplicationUser user) {
        return getByUserId(user.getId());
    }

    /**
     * Loads every existing record in one DAO call and attaches the matching ApplicationUser from
     * the input list to each. It then creates records for the users left over. Existing records
     * come first and created ones after, so the result need not follow input order. For example,
     * users 1, 2 and 3 where only 2 has a record give [2, 1, 3].
     */
    public List<VacmanUserModel> getByUsers(List<ApplicationUser> users) {
        List<Long> usersIds = users.stream()
                .map(WithId::getId)
                .collect(Collectors.toList());

        List<VacmanUserModel> vacmanUsers = new ArrayList<>();
        for (VacmanUserEntity userEntity : vacmanUserDAO.getByUsersIds(usersIds)) {
            // get() relies on the DAO returning only entities whose user id was requested; an
            // entity with any other id would throw NoSuchElementException.
            ApplicationUser appUser = users.stream()
                    .filter(user -> userEntity.getUserId().equals(user.getId()))
                    .findFirst()
                    .get();
            VacmanUserModel userModel = VacmanUserModel.builder(userEntity)
                    .user(appUser)
                    .build();
            vacmanUsers.add(userModel);
        }
        // Skips the id-by-id search when every input user already received a record.
        if (vacmanUsers.size() < users.size()) {
            List<VacmanUserModel> createdVacmanUsers =
                    findApplicationUsersIdsWithoutCorrespondingVacmanUser(users, vacmanUsers)
                            .map(this::createMissingVacmanUser)
                            .collect(Collectors.toList());
            vacmanUsers.addAll(createdVacmanUsers);
        }
        return vacmanUsers;
    }

    /**
     * Collects the input users' ids that appear in no built model. It scans the model list once
     * per user, so the cost grows with the product of both sizes.
     */
    private Stream<Long> findApplicationUsersIdsWithoutCorrespondingVacmanUser(List<ApplicationUser> applicationUsers, List<VacmanUserModel> vacmanUsers) {
        List<Long> applicationUsersIdsWithoutCorrespondingVacmanUsers = new ArrayList<>();
        for (ApplicationUser applicationUser : applicationUsers) {
            boolean correspondingVacmanUserNotExists = vacmanUsers.stream()
                    .map(VacmanUserModel::getUser)
                    .map(WithId::getId)
                    .noneMatch(userId -> userId.equals(applicationUser.getId()));
            if (correspondingVacmanUserNotExists) {
                applicationUsersIdsWithoutCorrespondingVacmanUsers.add(applicationUser.getId());
            }
        }
        return applicationUsersIdsWithoutCorrespondingVacmanUsers.stream();
    }

    /**
     * Returns the stored record, with userManager resolving its Jira user, or creates a record
     * with the default schemes when none exists.
     */
    public VacmanUserModel getByUserId(Long userId) {
        VacmanUserEntity entity = vacmanUserDAO.getByUserId(userId);
        if (entity == null) {
            return createMissingVacmanUser(userId);
        }
        return VacmanUserModel.builder(entity, userManager).build();
    }

    /**
     * Both scheme ids come from the current configuration. The DAO's created row is turned into a
     * model, and the audit entry uses the user resolved by that model. Only a workweek audit entry
     * is written here, never a holiday one, once per created record.
     */
    private VacmanUserModel createMissingVacmanUser(long userId) {
        VacmanUserBean newUser = new VacmanUserBean();
        newUser.setUserId(userId);
        newUser.setHolidaySchemeId(configurationService.getConfiguration().getDefaultHolidaySchemeId());
        newUser.setWorkweekSchemeId(configurationService.getConfiguration().getDefaultWorkweekSchemeId());
        VacmanUserModel createdUser = VacmanUserModel.builder(vacmanUserDAO.create(newUser), userManager).build();
        workweekAuditLog.logUserAddedToWorkweekScheme(configurationService.getConfiguration().getDefaultWorkweekScheme(), createdUser.getUser());
        return createdUser;
    }

    /**
     * Records whose user is null after building with userManager are dropped, so only records with
     * a resolved Jira user are returned.
     */
    public List<VacmanUserModel> getByHolidayScheme(HolidaySchemeModel holidaySchemeModel) {
        return Arrays.stream(vacmanUserDAO.getByHolidaySchemeId(holidaySchemeModel.getId()))
                .map(entity -> VacmanUserModel.builder(entity, userManager).build())
                .filter(vacmanUser -> vacmanUser.getUser() != null)
                .collect(Collectors.toList());
    }

    /**
     * Same filtering as the holiday lookup: records whose user is null after building are left
     * out.
     */
    public List<VacmanUserModel> getByWorkweekScheme(WorkweekSchemeModel workweekSchemeModel) {
        return Arrays.stream(vacmanUserDAO.getByWorkweekSchemeId(workweekSchemeModel.getId()))
                .map(entity -> VacmanUserModel.builder(entity, userManager).build())
                .filter(vacmanUser -> vacmanUser.getUser() != null)
                .collect(Collectors.toList());
    }

    /**
     * Returns empty when no record has the model's id. Scheme changes are audited against the
     * stored entity before the update, so the comparison still sees the old values.
     */
    public Optional<VacmanUserModel> update(VacmanUserModel model) {
        VacmanUserEntity entity = vacmanUserDAO.get(model.getId());
        if (entity == null) {
            return Optional.empty();
        }
        VacmanUserBean updateBean = new VacmanUserBean(model);
        // The user id is taken from the model's ApplicationUser and set on the bean before saving.
        updateBean.setUserId(model.getUser().getId());
        // The model holds Integer ids while the entity gives int, so both are compared as int. For
        // example, Integer 5 matches a stored 5, and no audit entry is written.
        if (model.getWorkweekScheme().getId().intValue() != entity.getWorkweekScheme().getID()) {
            workweekAuditLog.logUserAddedToWorkweekScheme(model.getWorkweekScheme(), model.getUser());
        }
        if (model.getHolidayScheme().getId().intValue() != entity.getHolidayScheme().getID()){
            holidayAuditLog.logUserAddedToHolidayScheme(model.getHolidayScheme(), model.getUser());
        }
        // The returned model is rebuilt from what the DAO update returns, not from the input
        // model.
        return Optional.of(VacmanUserModel.builder(
                vacmanUserDAO.update(updateBean),
                userManager)
                .build());
    }
}
