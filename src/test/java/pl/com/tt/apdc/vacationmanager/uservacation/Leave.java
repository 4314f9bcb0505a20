/*
 * Static helpers that set up and read back vacation data for integration tests on a JiraHost. They
 * cover vacation types, per-user entitlements (definitions), their periods, teams and leave
 * requests. Most helpers log in as a fixed user ("admin", "hr" or team members) before reaching a
 * REST resource or service from the host, so the current login changes as a side effect of each
 * call. call turns a REST refusal that is thrown as WebApplicationException back into its
 * Response, and errors reduces such a response to a "status TYPE,TYPE" string that tests compare.
 * approve stands in for the workflow transition: it sets the approved status and resolution, books
 * the time through the service, then saves the issue.
 */
package pl.com.tt.apdc.vacationmanager.uservacation;

import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Supplier;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jirahost.JiraHost;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.PeriodDefinitionBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.rest.VacationTypeRest;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationDefinitionRest;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationInstanceRest;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentCreateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.rest.VacationDocumentRest;

/**
 * Test support for vacation types, entitlements and leave on a host configured by TestHost, each step behind the
 * licence through the plug-in's own REST methods and services (types as admin, entitlements and requests as hr).
 */
public final class Leave {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Leave() {
    }

    /** POST /vacation-type as admin; periodValue null makes a type without a period (ONE_TIME). */
    public static VacationTypeBean createType(JiraHost host, String name, VacationKindType kind, Integer periodValue,
            String periodStart, boolean carryOver, Double dayLimit, VacationDocumentPeriodType periodType) {
        VacationTypeCreateBean bean = createBean(name, kind, periodValue, periodStart, carryOver, dayLimit, periodType);
        // Types are created as admin, and that login stays in effect after the method returns.
        host.loginAs("admin");
        // A refusal does not throw here, because call hands back its response; the cast then
        // applies to whatever entity that response carries.
        return (VacationTypeBean) call(() -> host.create(VacationTypeRest.class).createVacationType(bean)).getEntity();
    }

    /** The body of POST /vacation-type. */
    public static VacationTypeCreateBean createBean(String name, VacationKindType kind, Integer periodValue,
            String periodStart, boolean carryOver, Double dayLimit, VacationDocumentPeriodType periodType) {
        VacationTypeCreateBean bean = new VacationTypeCreateBean();
        bean.setName(name);
        bean.setKindType(kind);
        // A period is attached only when periodValue is given, and it is always counted in months.
        // For example, 6 with start "2024-10-01" gives half-year periods starting on 1 October and
        // 1 April.
        if (periodValue != null) {
            PeriodDefinitionBean period = new PeriodDefinitionBean();
            period.setType(PeriodDefinitionValueType.MONTHS);
            period.setValue(periodValue);
            period.setStartDate(periodStart);
            bean.setPeriodDefinition(period);
        }
        bean.setHasCarryOver(carryOver);
        // A null dayLimit clears the flag and leaves the default limit null; a value such as 20.0
        // sets both the flag and the limit.
        bean.setHasDayLimit(dayLimit != null);
        bean.setDefaultDayLimit(dayLimit);
        // An end date is flagged only for ONE_TIME types; recurring types get no end date.
        bean.setHasEndDate(kind == VacationKindType.ONE_TIME);
        bean.setUseWorklog(false);
        bean.setVacationDocumentPeriodType(periodType);
        return bean;
    }

    /**
     * Body of POST /vacation-definition; the dates are ISO strings passed through unchanged, and a
     * null end or dayLimit stays null.
     */
    public static UserVacationDefinitionBean definition(int typeId, String userName, String start, String end,
            Double dayLimit) {
        UserVacationDefinitionBean bean = new UserVacationDefinitionBean();
        bean.setVacationTypeId(typeId);
        bean.setUserName(userName);
        bean.setStartDate(start);
        bean.setEndDate(end);
        bean.setDayLimit(dayLimit);
        return bean;
    }

    /** POST /vacation-definition as hr; answers the created definition. */
    public static UserVacationDefinitionBean grant(JiraHost host, int typeId, String userName, LocalDate start,
            LocalDate end, Double dayLimit) {
        host.loginAs("hr");
        // A null end is sent as a null end date, which the recurring grants use; start must not be
        // null. Unlike createType and request, this call is not wrapped in call, so a thrown
        // refusal propagates to the test.
        return (UserVacationDefinitionBean) host.create(VacationDefinitionRest.class).addVacationDefinition(
                definition(typeId, userName, start.toString(), end == null ? null : end.toString(), dayLimit)).getEntity();
    }

    /** GET /vacation-instance/{userName} as hr: all the user's periods. */
    @SuppressWarnings("unchecked")
    public static List<UserVacationInstanceResponseBean> instances(JiraHost host, String userName) {
        host.loginAs("hr");
        // The two null bounds ask for every period of the user, with no date range.
        return (List<UserVacationInstanceResponseBean>) host.create(VacationInstanceRest.class)
                .getInstancesInfoByUser(userName, null, null).getEntity();
    }

    /** The user's period that starts on this day, as "start..end entitled+carryOver=available used". */
    public static String period(JiraHost host, String userName, LocalDate start) {
        // Matches the ISO start string, giving for example "2025-10-01..2026-03-31 5.0+0.0=5.0
        // used 0.0", or "none" if no period starts that day. The "start..end" prefix has a fixed
        // width, which lets tests cut it off with substring.
        return instances(host, userName).stream()
                .filter(instance -> instance.getStartDate().equals(start.toString()))
                .map(instance -> instance.getStartDate() + ".." + instance.getEndDate() + " " + instance.getEntitledDays()
                        + "+" + instance.getCarryOverDays() + "=" + instance.getAvailableDays() + " used "
                        + instance.getUsedDays())
                .findFirst().orElse("none");
    }

    /** A team with these users in the USER role and a supervisor. */
    public static TeamModel team(JiraHost host, String name, String supervisor, String... users) {
        TeamBean bean = new TeamBean();
        bean.setName(name);
        // The team is built through the service, not REST, so no permission check applies.
        TeamManagerService teams = host.getComponent(TeamManagerService.class);
        TeamModel team = teams.create(bean);
        for (String user : users) {
            // loginAs answers the ApplicationUser that becomes the member; each user is logged in
            // in turn.
            teams.addUserToTeam(team, TeamRole.USER, host.loginAs(user));
        }
        // The supervisor is added last, so the current login after return is the supervisor.
        teams.addUserToTeam(team, TeamRole.SUPERVISOR, host.loginAs(supervisor));
        return team;
    }

    /** POST /vacation-document as hr: a daily leave request of the reporter, supervised by supervisor1. */
    public static VacationDocumentBean request(JiraHost host, String reporter, int typeId, LocalDate start, LocalDate end) {
        VacationDocumentCreateBean bean = new VacationDocumentCreateBean();
        bean.setReporterName(reporter);
        // The supervisor is always "supervisor1", whoever the reporter is; approve saves the issue
        // as that same user.
        bean.setSupervisorName("supervisor1");
        bean.setVacationKindId(typeId);
        bean.setPeriodType(PeriodType.DAILY);
        bean.setStartDate(start.toString());
        bean.setEndDate(end.toString());
        host.loginAs("hr");
        // Wrapped in call, so a refused request reaches the cast instead of throwing.
        return (VacationDocumentBean) call(() -> host.create(VacationDocumentRest.class).createVacationDocument(bean))
                .getEntity();
    }

    /**
     * Approves a request behind the licence-checking validator of the Approve action: the issue takes the approved
     * status and the setup's resolution, and the time is booked through UserVacationService.useVacation, the
     * service the action's post-function calls.
     */
    public static void approve(JiraHost host, VacationDocumentBean document) {
        IssueManager issueManager = host.getComponent(IssueManager.class);
        MutableIssue issue = issueManager.getIssueObject(document.getIssueKey());
        // Takes the first configured approved-status id; an empty list would throw
        // IndexOutOfBoundsException.
        String approved = host.getComponent(ConfigurationService.class).getConfiguration()
                .getDocumentStatusesApprovedIds().get(0);
        issue.setStatus(host.getComponent(StatusManager.class).getStatus(approved));
        issue.setResolution(host.getComponent(ResolutionManager.class).getResolutionByName("Resolved"));
        // The booking runs on the in-memory issue after its status and resolution are set and
        // before it is saved.
        host.getComponent(UserVacationService.class).useVacation(issue);
        // Saved as supervisor1 with no event dispatched and no mail sent; that login remains
        // afterwards.
        issueManager.updateIssue(host.loginAs("supervisor1"), issue, EventDispatchOption.DO_NOT_DISPATCH, false);
    }

    /** The response of a REST call, also when the call answers by throwing. */
    public static Response call(Supplier<Response> call) {
        // Only WebApplicationException is turned into a response; any other exception reaches the
        // caller.
        try {
            return call.get();
        } catch (WebApplicationException e) {
            return e.getResponse();
        }
    }

    /** The error types of a refused REST call. */
    public static String errors(Supplier<Response> call) {
        Response response = call(call);
        // Joins the error types in list order after the status, e.g. "400 DAY_LIMIT_IS_NEGATIVE".
        // An empty error list gives "400 ", and an entity that is not an ErrorContainerBean fails
        // the cast.
        return response.getStatus() + " " + ((ErrorContainerBean) response.getEntity()).getErrors().stream()
                .map(error -> error.getType()).reduce((a, b) -> a + "," + b).orElse("");
    }
}
