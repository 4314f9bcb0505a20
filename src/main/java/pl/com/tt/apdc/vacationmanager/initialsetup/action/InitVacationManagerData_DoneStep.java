/*
 * Backs the final page of initial data setup and gives it the first vacation type that the finder
 * returns.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;

@Scanned
public class InitVacationManagerData_DoneStep extends ActionSupport {

    private VacationTypeFinder vacationKindFinder;

    @Inject
    public InitVacationManagerData_DoneStep(final VacationTypeFinder vacationKindFinder) {
        this.vacationKindFinder = vacationKindFinder;
    }

    public VacationTypeModel getFirstVacationKind() {
        // Takes the first entry in the finder's order, so at least one vacation type must already
        // exist.
        return vacationKindFinder.getAll().get(0);
    }

}
