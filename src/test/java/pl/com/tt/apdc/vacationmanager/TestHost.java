package pl.com.tt.apdc.vacationmanager;

import javax.ws.rs.core.Response;

import jirahost.JiraHost;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.InitSetupBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.ProjectBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.rest.InitialSetupRest;
import pl.com.tt.apdc.vacationmanager.meta.bean.PeriodDefinitionBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;

/**
 * Test support: the in-process host with the plug-in configured by its own initial setup, run as admin behind the
 * licence (the REST method itself): project VAC led by admin, HR group vacation-hr, a first vacation type
 * "Annual leave" (recurring yearly from 1 January, 26 days). Start it once per test class, stop it after.
 */
public final class TestHost {

    public static final String PROJECT_KEY = "VAC";
    public static final String HR_GROUP = "vacation-hr";
    public static final String VACATION_TYPE = "Annual leave";
    public static final double DAY_LIMIT = 26.0;

    private final JiraHost host;

    private TestHost(JiraHost host) {
        this.host = host;
    }

    /** Starts the host and runs the initial setup as admin; admin stays logged in on the calling thread. */
    public static TestHost start() {
        JiraHost host = JiraHost.startInProcess();
        try {
            runInitialSetup(host);
        } catch (RuntimeException e) {
            host.stop();
            throw e;
        }
        return new TestHost(host);
    }

    /** Runs the initial setup (project VAC) as admin on a started host and checks that it stored a done configuration. */
    public static void runInitialSetup(JiraHost host) {
        host.loginAs("admin");
        Response response = host.create(InitialSetupRest.class).initialize(initSetup(PROJECT_KEY));
        if (response.getStatus() != 200 || !host.getComponent(ConfigurationService.class).getConfiguration().isDone()) {
            throw new IllegalStateException("The initial setup did not finish: " + response.getStatus());
        }
    }

    /** The body of POST /initial-setup this support posts, for a project with the given key. */
    public static InitSetupBean initSetup(String projectKey) {
        PeriodDefinitionBean period = new PeriodDefinitionBean();
        period.setType(PeriodDefinitionValueType.MONTHS);
        period.setValue(12);
        period.setStartDate("2024-01-01");
        VacationTypeCreateBean vacationType = new VacationTypeCreateBean();
        vacationType.setName(VACATION_TYPE);
        vacationType.setDescription("Yearly paid leave");
        vacationType.setKindType(VacationKindType.RECURRING);
        vacationType.setPeriodDefinition(period);
        vacationType.setHasCarryOver(false);
        vacationType.setDefaultDayLimit(DAY_LIMIT);
        vacationType.setUseWorklog(false);
        vacationType.setVacationDocumentPeriodType(VacationDocumentPeriodType.DAILY_OR_HALF_DAILY);
        return new InitSetupBean(new ProjectBean("Vacations", projectKey, "Leave requests", "admin", HR_GROUP),
                vacationType);
    }

    public JiraHost host() {
        return host;
    }

    /** The stored configuration, read now. */
    public ConfigurationModel configuration() {
        return host.getComponent(ConfigurationService.class).getConfiguration();
    }

    public void stop() {
        host.stop();
    }
}
