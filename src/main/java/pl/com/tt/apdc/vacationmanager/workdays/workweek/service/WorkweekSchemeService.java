package pl.com.tt.apdc.vacationmanager.workdays.workweek.service;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

/**
 * Exposes workweek scheme lookups as an OSGi service, returning models built from DAO entities.
 */
@ExportAsService
@Named
public class WorkweekSchemeService {

    private final WorkweekSchemeDAO workweekSchemeDAO;

    @Inject
    public WorkweekSchemeService(WorkweekSchemeDAO workweekSchemeDAO) {
        this.workweekSchemeDAO = workweekSchemeDAO;
    }

    public List<WorkweekSchemeModel> getAll() {
        return Arrays.stream(workweekSchemeDAO.getAll())
                .map(this::toModel)
                .collect(Collectors.toList());
    }

    /**
     * Empty when the DAO has no scheme with this id.
     */
    public Optional<WorkweekSchemeModel> getById(Integer id) {
        return Optional.ofNullable(workweekSchemeDAO.getById(id))
                .map(this::toModel);
    }

    /**
     * Both names are trimmed and compared ignoring case, so a stored "Office " matches " office".
     * name must be non-null. Every scheme is loaded on each call.
     */
    public boolean isAlreadyExistsWithName(String name) {
        return Arrays.stream(workweekSchemeDAO.getAll())
                .anyMatch(scheme -> scheme.getName().trim().compareToIgnoreCase(name.trim()) == 0);
    }

    private WorkweekSchemeModel toModel(WorkweekSchemeEntity entity) {
        return WorkweekSchemeModel.builder(new WorkweekSchemeBean(entity)).build();
    }
}
