package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

/**
 * Post Function to user get user information from one userpicker and put it to the other
 */

@Named
public class PostUserpickerSet extends AbstractJiraFunctionProvider {

    // TODO split complex method called "execute"

    private final CustomFieldManager customFieldManager;
    private final ConfigurationService configurationService;

    @Inject
    public PostUserpickerSet(@ComponentImport CustomFieldManager customFieldManager, ConfigurationService configurationService) {
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
    }

    /**
     * Copies a user from the field named by the src-field arg into the one named by dest-field.
     * Destinations "reporter" and "assignee" are the system fields. Any other value must be a
     * custom field id, or the transition fails.
     */
    @Override
    public void execute(final Map transientVars, final Map args, final PropertySet ps) throws WorkflowException {

        MutableIssue issue = getIssue(transientVars);
        String srcField = (String) args.get("src-field");
        String destField = (String) args.get("dest-field");
        // A source of "null" ends with user null, so the destination field is cleared.
        ApplicationUser user = null;
        if (srcField != "null") {
            user = getFieldValueFromId(srcField, issue);
        }
        // A missing dest-field arg makes this switch throw NullPointerException.
        switch (destField) {
            case "reporter":
                issue.setReporter(user);
                break;
            case "assignee":
                issue.setAssignee(user);
                break;
            default:
                // destField is used whole here, e.g. "customfield_10100", unlike source ids, which
                // have the prefix stripped first.
                CustomField customField = customFieldManager.getCustomFieldObject(destField);
                if (customField != null)
                    issue.setCustomFieldValue(customField, user);
                else
                    throw new WorkflowException("PostUserpickerSet Exception, cannot find field: " + destField);
        }
    }

    /**
     * @param id    - id of userpicker field OR entries: "null", "reporter", "assignee" or "vm_default"
     * @param issue issue to read the user from
     * @return user taken from the given field, or null
     */
    protected ApplicationUser getFieldValueFromId(String id, Issue issue) {
        // TODO make this switch okay after trying to pull out this logic properly
        switch (id) {
            case "null":
                return null;
            case "reporter":
                return issue.getReporterUser();
            case "assignee":
                return issue.getAssigneeUser();
            case "vm_default":
                // The configured supervisor field id is looked up with the prefix added in
                // getApplicationUserFromUserPickerField, e.g. 10100 becomes "customfield_10100".
                return getApplicationUserFromUserPickerField(String.valueOf(configurationService.getConfiguration().getFieldId(VmField.SUPERVISOR)), issue);

            default:
                // stored ids already carry the "customfield_" prefix, which is added again below
                return getApplicationUserFromUserPickerField(id.replaceFirst("^customfield_", ""), issue);
        }
    }

    /**
     * @param fieldId ID of userpicker field to chceck
     * @param issue   issue to read the field value from
     * @return user stored in the field, or null if the field does not exist
     */
    public ApplicationUser getApplicationUserFromUserPickerField(String fieldId, Issue issue) {
        // Callers pass only the part after the prefix.
        CustomField customField = customFieldManager.getCustomFieldObject("customfield_" + fieldId);

        // An unknown field gives null rather than an error. A known field's value is cast to
        // ApplicationUser, so it must hold a single user.
        if (customField != null)
            return (ApplicationUser) issue.getCustomFieldValue(customField);
        return null;
    }

}
