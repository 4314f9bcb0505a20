/*
 * Creates one default holiday scheme and one default workweek scheme, each named from an i18n key.
 * Both are returned together in an immutable result. VacmanInitialization passes that result on to
 * ConfigurationBeanGenerator. Neither step checks for existing schemes, so every call creates a
 * new pair.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.Builder;
import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;

@Named
public class WorkdaysSchemeService {

    private static final Logger log = LoggerFactory.getLogger(WorkdaysSchemeService.class);

    private final I18nHelper i18nHelper;

    private final HolidaySchemeManagerService holidaySchemeManagerService;

    private final WorkweekSchemeManagerService workweekSchemeManagerService;

    @Inject
    public WorkdaysSchemeService(@ComponentImport final I18nHelper i18nHelper,
                                 final HolidaySchemeManagerService holidaySchemeManagerService,
                                 final WorkweekSchemeManagerService workweekSchemeManagerService) {

        this.i18nHelper = i18nHelper;
        this.holidaySchemeManagerService = holidaySchemeManagerService;
        this.workweekSchemeManagerService = workweekSchemeManagerService;
    }

    /**
     * The holiday scheme is created before the workweek scheme. An exception in the second step
     * leaves the first scheme already created.
     */
    public WorkdaysSchemeResult createWorkdaysSchemes() {

        HolidaySchemeModel holidaySchemeModel = createHolidayScheme();

        WorkweekSchemeModel workweekSchemeModel = createWorkweekScheme();

        return WorkdaysSchemeResult.builder()
                .holidaySchemeModel(holidaySchemeModel)
                .workweekSchemeModel(workweekSchemeModel)
                .build();
    }

    private HolidaySchemeModel createHolidayScheme() {

        log.info("Started creating default Holiday Scheme");

        String schemeName = i18nHelper.getText("vacationmanager.initialsetup.default.holiday.scheme.name");

        // The holiday service takes a model built with a builder, while the workweek service takes
        // a mutable bean. Only the name is set in either case.
        HolidaySchemeModel holidayScheme = holidaySchemeManagerService.create(HolidaySchemeModel.builder()
                .name(schemeName)
                .build());

        log.info("Done creating default Holiday Scheme");

        return holidayScheme;
    }

    private WorkweekSchemeModel createWorkweekScheme() {

        log.info("Started creating default Workweek Scheme");

        String schemeName = i18nHelper.getText("vacationmanager.initialsetup.default.workweek.scheme.name");
        WorkweekSchemeBean workweekSchemeBean = new WorkweekSchemeBean();
        workweekSchemeBean.setName(schemeName);

        WorkweekSchemeModel workweekScheme = workweekSchemeManagerService.create(workweekSchemeBean);

        log.info("Done creating default Workweek Scheme");

        return workweekScheme;
    }

    @Value
    @Builder
    public static class WorkdaysSchemeResult {

        HolidaySchemeModel holidaySchemeModel;
        WorkweekSchemeModel workweekSchemeModel;
    }
}
