/*
 * Runs ConfigurationRest against an in-process Jira host that TestHost starts once for the class.
 * The tests call the REST methods directly and check the stored configuration through the host.
 * All tests share one host, and readsAndChangesTheConfiguration changes the groups, field ids and
 * status lists for good, so what the other tests read depends on the order JUnit runs them.
 * Rejected calls must throw RestException with a 400 response. The errors helper turns that
 * response into "TYPE: message" strings, which are compared in order.
 */
package pl.com.tt.apdc.vacationmanager.configuration.rest;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.AdvancedConfigurationResponseBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.AdvancedConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.FieldsConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.FieldsConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GeneralConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GroupsConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GroupsConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.RestException;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConfigurationRestTest {

    private static TestHost testHost;
    private static ConfigurationRest rest;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        // The resource is created once, after the initial setup has stored a done configuration,
        // and every test uses it.
        rest = testHost.host().create(ConfigurationRest.class);
    }

    @AfterAll
    static void stop() {
        // Runs once after every test in the class, whatever their results.
        testHost.stop();
    }

    @Test
    void readsAndChangesTheConfiguration() {
        // The GET entity is expected to be a GeneralConfigurationBean. The whole bean is changed
        // in place and posted back.
        GeneralConfigurationBean general = (GeneralConfigurationBean) rest.getGeneralConfiguration().getEntity();
        assertEquals(TestHost.PROJECT_KEY, general.getProject().getKey());
        general.setJobTime(5);
        // The text is sent with surrounding spaces and is expected back trimmed to
        // "${vacationType} ${startDate}".
        general.getAutomaticSummaryTexts().put(PeriodType.DAILY, "  ${vacationType} ${startDate}  ");
        GeneralConfigurationBean stored = (GeneralConfigurationBean) rest.setGeneralConfiguration(general).getEntity();
        assertEquals(Integer.valueOf(5), stored.getJobTime());
        assertEquals("${vacationType} ${startDate}", stored.getAutomaticSummaryTexts().get(PeriodType.DAILY));

        // The scheme id is read before the groups change so the test can show afterwards that the
        // project's permission scheme was replaced.
        Project project = testHost.configuration().getProject();
        Long permissionScheme = testHost.host().getComponent(PermissionSchemeManager.class).getSchemeIdFor(project);
        // A successful groups update returns 204 with no body. With createSchemes set, the project
        // is expected to get a new permission scheme and an issue security scheme naming
        // jira-users.
        assertEquals(204, rest.setGroupsConfiguration(groups("jira-users")).getStatus());
        assertEquals("jira-users", ((GroupsConfigurationBean) rest.getGroupsConfiguration().getEntity()).getGroups()
                .values().iterator().next().getName());
        assertNotEquals(permissionScheme, testHost.host().getComponent(PermissionSchemeManager.class).getSchemeIdFor(project));
        // Takes the first entity of type "group" in the project's issue security scheme; its
        // parameter must be the new group name.
        assertEquals("jira-users", testHost.host().getComponent(IssueSecuritySchemeManager.class).getSchemeFor(project)
                .getEntities().stream().filter(entity -> "group".equals(entity.getType())).findFirst().get().getParameter());

        // Swaps the supervisor and substitute field ids, with migrateData set. The GET then shows
        // the former supervisor field's id under SUBSTITUTE.
        Map<VmField, Long> ids = testHost.configuration().getFields();
        FieldsConfigurationUpdateBean fields = fields(ids);
        fields.setSubstituteCustomFieldId(ids.get(VmField.SUPERVISOR));
        fields.setSupervisorCustomFieldId(ids.get(VmField.SUBSTITUTE));
        assertEquals(204, rest.setFieldsConfiguration(fields).getStatus());
        assertEquals(ids.get(VmField.SUPERVISOR), ((FieldsConfigurationBean) rest.getFieldsConfiguration().getEntity())
                .getFields().get(VmField.SUBSTITUTE).getId());

        // Swaps the closed and approved status id lists. Both the update response and a later GET
        // must show the swap.
        AdvancedConfigurationUpdateBean advanced = new AdvancedConfigurationUpdateBean();
        ConfigurationModel configuration = testHost.configuration();
        advanced.setDocumentStatusesApprovedIds(configuration.getDocumentStatusesClosedIds());
        advanced.setDocumentStatusesClosedIds(configuration.getDocumentStatusesApprovedIds());
        assertEquals(configuration.getDocumentStatusesClosedIds(), ((AdvancedConfigurationResponseBean) rest
                .setAdvancedConfiguration(advanced).getEntity()).getDocumentStatusesApprovedIds());
        assertEquals(configuration.getDocumentStatusesApprovedIds(), ((AdvancedConfigurationResponseBean) rest
                .getAdvancedConfiguration().getEntity()).getDocumentStatusesClosedIds());
        // After all these changes the configuration must report no errors.
        assertEquals(Collections.emptyList(), ((ErrorContainerBean) rest.getConfigurationErrors().getEntity()).getErrors());
    }

    @Test
    void generalSettingsReportEveryMissingOrInvalidValueInOrder() {
        GeneralConfigurationBean general = (GeneralConfigurationBean) rest.getGeneralConfiguration().getEntity();
        general.setJobTime(24);
        general.setShowUserPickerWarning(null);
        general.setDaysBeforeLeaveWarning(-1);
        general.getAutomaticSummaryTexts().put(PeriodType.HOURLY, " ");
        general.getUserPickerTexts().put(UserPickerLeaveMessageType.ON_LEAVE, StringUtils.repeat('x', 256));
        // Read before the failing call so the last assertion can show that the rejected update
        // left this value as it was.
        Integer daysBefore = testHost.configuration().getDaysBeforeLeaveWarning();

        assertEquals(Arrays.asList("INVALID_VALUE: The value of jobTime is not valid.",
                "MISSING_FIELD: The field showUserPickerWarning is missing.",
                "INVALID_VALUE: The value of daysBeforeLeaveWarning is not valid.",
                "MISSING_FIELD: The text automaticSummaryTexts.HOURLY is missing.",
                "INVALID_VALUE: The text userPickerTexts.ON_LEAVE is too long."),
                errors(() -> rest.setGeneralConfiguration(general)));
        assertEquals(daysBefore, testHost.configuration().getDaysBeforeLeaveWarning());
    }

    @Test
    void fieldsRefuseAnUnknownDestinationByItsLabel() {
        FieldsConfigurationUpdateBean fields = fields(testHost.configuration().getFields());
        // A null id is reported by the request field's name, halfDayCustomFieldId.
        fields.setHalfDayCustomFieldId(null);
        assertEquals(Collections.singletonList("MISSING_FIELD: The field halfDayCustomFieldId is missing."),
                errors(() -> rest.setFieldsConfiguration(fields)));

        // An id that matches no custom field, here 99999, is reported by the field's label, "Half
        // day field", instead.
        fields.setHalfDayCustomFieldId(99999L);
        assertEquals(Collections.singletonList("MISSING_FIELD: The field Half day field is missing."),
                errors(() -> rest.setFieldsConfiguration(fields)));

        // The fields before the unknown one are not migrated either.
        Map<VmField, Long> ids = testHost.configuration().getFields();
        CustomFieldManager customFields = testHost.host().getComponent(CustomFieldManager.class);
        // Creates an issue in the configured project whose supervisor field holds "supervisor1".
        // If data had been moved, that value would show up in the field named by the substitute
        // id.
        IssueImpl issue = new IssueImpl();
        issue.setProjectId(testHost.configuration().getProjectId());
        testHost.host().getComponent(IssueManager.class).createIssueObject(null, issue);
        customFields.getCustomFieldObject(ids.get(VmField.SUPERVISOR)).updateValue(null, issue,
                new ModifiedValue(null, "supervisor1"), new DefaultIssueChangeHolder());
        fields.setSubstituteCustomFieldId(ids.get(VmField.SUPERVISOR));
        fields.setSupervisorCustomFieldId(ids.get(VmField.SUBSTITUTE));
        // Still rejected because the half-day id is still 99999; the errors are not checked again
        // here.
        errors(() -> rest.setFieldsConfiguration(fields));
        // The issue is read back through IssueManager so the check sees the stored value, not the
        // in-memory IssueImpl.
        MutableIssue stored = testHost.host().getComponent(IssueManager.class).getIssueObject(issue.getId());
        assertNull(customFields.getCustomFieldObject(ids.get(VmField.SUBSTITUTE)).getValue(stored));
    }

    @Test
    void groupsAndStatusesRefuseUnknownNames() {
        // Read first so the test can show that the rejected groups update kept the HR group.
        String hrGroup = testHost.configuration().getGroupName(VmGroup.HR);
        assertEquals(Collections.singletonList("GROUP_DOES_NOT_EXIST: The group no-such-group does not exist."),
                errors(() -> rest.setGroupsConfiguration(groups("no-such-group"))));
        assertEquals(hrGroup, testHost.configuration().getGroupName(VmGroup.HR));

        AdvancedConfigurationUpdateBean advanced = new AdvancedConfigurationUpdateBean();
        String approved = testHost.configuration().getDocumentStatusesApprovedIds().get(0);
        // One known approved id plus the unknown 777, and no closed list. One call must return
        // both errors, the status error first.
        advanced.setDocumentStatusesApprovedIds(Arrays.asList(approved, "777"));
        assertEquals(Arrays.asList("INVALID_WORKFLOW_STATUS_ID: There is no status with id 777.",
                "MISSING_FIELD: The field documentStatusesClosedIds is missing."),
                errors(() -> rest.setAdvancedConfiguration(advanced)));
    }

    /**
     * Sets only the HR group name and createSchemes; every other field keeps the bean's default.
     */
    private static GroupsConfigurationUpdateBean groups(String hrGroupName) {
        GroupsConfigurationUpdateBean groups = new GroupsConfigurationUpdateBean();
        groups.setHrGroupName(hrGroupName);
        groups.setCreateSchemes(true);
        return groups;
    }

    /**
     * Copies all twelve stored field ids into an update bean with migrateData set, so each test
     * changes only the ids it cares about.
     */
    private static FieldsConfigurationUpdateBean fields(Map<VmField, Long> ids) {
        FieldsConfigurationUpdateBean fields = new FieldsConfigurationUpdateBean();
        fields.setChartCustomFieldId(ids.get(VmField.CHART));
        fields.setTeamsCustomFieldId(ids.get(VmField.TEAMS));
        fields.setPeriodTypeCustomFieldId(ids.get(VmField.PERIOD_TYPE));
        fields.setStartDateCustomFieldId(ids.get(VmField.START_DATE));
        fields.setStartDateTimeCustomFieldId(ids.get(VmField.START_DATE_TIME));
        fields.setEndDateCustomFieldId(ids.get(VmField.END_DATE));
        fields.setEndTimeMinutesCustomFieldId(ids.get(VmField.END_TIME_MINUTES));
        fields.setHalfDayCustomFieldId(ids.get(VmField.HALF_DAY));
        fields.setSupervisorCustomFieldId(ids.get(VmField.SUPERVISOR));
        fields.setSubstituteCustomFieldId(ids.get(VmField.SUBSTITUTE));
        fields.setUsedVacationDaysCustomFieldId(ids.get(VmField.USED_VACATION_DAYS));
        fields.setUsedVacationMinutesCustomFieldId(ids.get(VmField.USED_VACATION_MINUTES));
        fields.setMigrateData(true);
        return fields;
    }

    /** The 400 errors of the call as "TYPE: message". */
    private static List<String> errors(Executable call) {
        // Fails the test unless the call throws RestException, then requires status 400 and an
        // ErrorContainerBean entity.
        RestException e = assertThrows(RestException.class, call);
        assertEquals(400, e.getResponse().getStatus());
        return ((ErrorContainerBean) e.getResponse().getEntity()).getErrors().stream()
                .map(error -> error.getType() + ": " + error.getMessage())
                .collect(Collectors.toList());
    }
}
