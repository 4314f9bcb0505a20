/*
 * Declares the persistence operations for users' vacation definitions: creating, updating, looking
 * them up by id, by user or by vacation kind, and deleting them. The Active Objects @Transactional
 * annotation on the interface runs each method call of an implementation inside a transaction.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;

@Transactional
public interface UserVacationDefinitionService {
    public UserVacationDefinitionModel create(UserVacationDefinitionModel vacationDefinitionModel);

    public UserVacationDefinitionModel update(UserVacationDefinitionModel vacationDefinitionModel);

    public UserVacationDefinitionModel getByUserId(long userId);

    public List<UserVacationDefinitionModel> getAllByUserId(long userId);

    public List<UserVacationDefinitionModel> getAll();

    /**
     * Overloaded with getById(int): a primitive int argument binds to that overload, while an
     * Integer argument binds to this one.
     */
    public UserVacationDefinitionModel getById(Integer id);

    public List<UserVacationDefinitionModel> getByUserIdAndVacationKind(long userId, int vacationKind);

    public List<UserVacationDefinitionModel> getByUserAndVacationKind(ApplicationUser applicationUser, int vacationKind);

    public boolean hasAnyDefinitionByUserAndVacationKind(ApplicationUser applicationUser, int vacationKind);

    UserVacationDefinitionModel getById(int id);

    /**
     * Takes the vacation type model itself; RecurringVacationTypeService uses it to fetch every
     * definition of a recurring type.
     */
    List<UserVacationDefinitionModel> getAllByVacationKind(VacationTypeModel vacationTypeModel);

    void deleteAll();

    boolean delete(UserVacationDefinitionModel userVacationDefinitionModel);

    boolean deleteCascade(UserVacationDefinitionModel userVacationDefinitionModel);

    boolean deleteCascadeWithIssues(UserVacationDefinitionModel userVacationDefinitionModel);
}
