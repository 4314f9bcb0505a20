package pl.com.tt.apdc.vacationmanager.vacationdocument;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import java.util.function.Supplier;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jirahost.JiraHost;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.rest.VacationTypeRest;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberManagementBean;
import pl.com.tt.apdc.vacationmanager.team.rest.TeamRest;
import pl.com.tt.apdc.vacationmanager.team.rest.enums.TeamRestMemberType;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationDefinitionRest;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentCreateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.rest.VacationDocumentRest;

/**
 * Test support for vacation documents on a configured TestHost, made through the plug-in's own REST resources
 * behind the licence: a second type "Time off" (days or hours, 5 days, with worklog), team "Dev" (supervisor1
 * supervising employee1 and employee2) and entitlements of both users to both types. Requests count their days from
 * the first Monday of March of this year, inside this year's period of both recurring types.
 */
public final class VacationDocuments {

    public static final int ANNUAL_LEAVE = 1;
    public static final int TIME_OFF = 2;
    public static final LocalDate MONDAY = LocalDate.now().withMonth(3).withDayOfMonth(1)
            .with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));

    private VacationDocuments() {
    }

    /** Starts a configured host with the type, the team and the entitlements. */
    public static TestHost start() {
        TestHost testHost = TestHost.start();
        JiraHost host = testHost.host();
        VacationTypeCreateBean timeOff = TestHost.initSetup(TestHost.PROJECT_KEY).getVacationType();
        timeOff.setName("Time off");
        timeOff.setDefaultDayLimit(5.0);
        timeOff.setUseWorklog(true);
        timeOff.setVacationDocumentPeriodType(VacationDocumentPeriodType.DAILY_OR_HOURLY);
        host.loginAs("admin");
        VacationTypeBean created = (VacationTypeBean) host.create(VacationTypeRest.class).createVacationType(timeOff)
                .getEntity();
        if (created.getId() != TIME_OFF) {
            throw new IllegalStateException("Time off got id " + created.getId());
        }
        host.loginAs("hr");
        TeamRest teams = host.create(TeamRest.class);
        TeamBean team = new TeamBean();
        team.setName("Dev");
        Integer teamId = ((TeamBean) teams.createNewTeam(team).getEntity()).getId();
        addMember(teams, teamId, "supervisor1", TeamRole.SUPERVISOR);
        for (String user : new String[] {"employee1", "employee2"}) {
            addMember(teams, teamId, user, TeamRole.USER);
            entitle(host, user, ANNUAL_LEAVE, TestHost.DAY_LIMIT);
            entitle(host, user, TIME_OFF, 5.0);
        }
        return testHost;
    }

    private static void addMember(TeamRest teams, Integer teamId, String user, TeamRole role) {
        TeamMemberManagementBean member = new TeamMemberManagementBean();
        member.setName(user);
        member.setType(TeamRestMemberType.USER);
        member.setRole(role);
        teams.addMemberToTeam(teamId, member);
    }

    private static void entitle(JiraHost host, String user, int vacationTypeId, double days) {
        UserVacationDefinitionBean definition = new UserVacationDefinitionBean();
        definition.setUserName(user);
        definition.setVacationTypeId(vacationTypeId);
        definition.setStartDate("2024-01-01");
        definition.setDayLimit(days);
        host.create(VacationDefinitionRest.class).addVacationDefinition(definition);
    }

    /** A request of annual leave for whole days, from the Monday plus the given days to the Monday plus the other. */
    public static VacationDocumentCreateBean daily(String user, int fromDay, int toDay) {
        VacationDocumentCreateBean bean = request(user, ANNUAL_LEAVE, PeriodType.DAILY);
        bean.setStartDate(MONDAY.plusDays(fromDay).toString());
        bean.setEndDate(MONDAY.plusDays(toDay).toString());
        return bean;
    }

    /** A request of annual leave for the given half of the Monday plus the given days. */
    public static VacationDocumentCreateBean halfDaily(String user, int day, HalfDayType half) {
        VacationDocumentCreateBean bean = request(user, ANNUAL_LEAVE, PeriodType.HALF_DAILY);
        bean.setStartDate(MONDAY.plusDays(day).toString());
        bean.setHalfDayType(half);
        return bean;
    }

    /** A request of time off for some minutes from 09:00 of the Monday plus the given days. */
    public static VacationDocumentCreateBean hourly(String user, int day, int minutes) {
        VacationDocumentCreateBean bean = request(user, TIME_OFF, PeriodType.HOURLY);
        bean.setStartDateTime(MONDAY.plusDays(day) + " 09:00");
        bean.setEndTimeMinutes(minutes);
        return bean;
    }

    private static VacationDocumentCreateBean request(String user, int vacationTypeId, PeriodType periodType) {
        VacationDocumentCreateBean bean = new VacationDocumentCreateBean();
        bean.setReporterName(user);
        bean.setSupervisorName("supervisor1");
        bean.setVacationKindId(vacationTypeId);
        bean.setPeriodType(periodType);
        bean.setDescription("Family visit");
        return bean;
    }

    /** POST /vacation-document as the reporter; the created document. */
    public static VacationDocumentBean create(JiraHost host, VacationDocumentCreateBean bean) {
        host.loginAs(bean.getReporterName());
        return (VacationDocumentBean) host.create(VacationDocumentRest.class).createVacationDocument(bean).getEntity();
    }

    /** A date as Jira's date fields take it in input ("dd/MMMM/yy", English month). */
    public static String jiraDate(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("dd/MMMM/yy", Locale.US));
    }

    /** The issue as stored now. */
    public static MutableIssue issue(JiraHost host, String key) {
        return host.getComponent(IssueManager.class).getIssueObject(key);
    }

    /** What a Jira edit screen does: one custom field set to a value in Jira's input form, through IssueService. */
    public static void edit(TestHost testHost, String user, String key, VmField field, String value) {
        JiraHost host = testHost.host();
        ApplicationUser editor = host.loginAs(user);
        IssueService issueService = host.getComponent(IssueService.class);
        IssueInputParameters parameters = issueService.newIssueInputParameters()
                .addCustomFieldValue(testHost.configuration().getFieldId(field), value);
        IssueService.UpdateValidationResult result = issueService.validateUpdate(editor, issue(host, key).getId(),
                parameters);
        if (!result.isValid()) {
            throw new IllegalStateException(result.getErrorCollection().getErrors().toString());
        }
        issueService.update(editor, result);
    }

    /** The response of a REST call, also when it answers with an error. */
    public static Response call(Supplier<Response> call) {
        try {
            return call.get();
        } catch (WebApplicationException e) {
            return e.getResponse();
        }
    }

    /** The type of the first error of a REST call answering with errors. */
    public static String error(Supplier<Response> call) {
        return ((ErrorContainerBean) call(call).getEntity()).getErrors().get(0).getType();
    }
}
