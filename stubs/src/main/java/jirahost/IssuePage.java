// The host's issue page, /browse/<KEY>: the issue's key, summary, status, reporter and assignee, its custom fields
// (the plug-in's types through their "view" templates), the web items shown to the user (by section, as Jira's menus
// show them) and the web panels of each location for the issue.
package jirahost;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

final class IssuePage {

    private final IssueManager issueManager;
    private final CustomFieldManager customFieldManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final Map<String, String> viewTemplateByTypeKey;
    private final WebFragments webFragments;
    private final Views views;

    IssuePage(IssueManager issueManager, CustomFieldManager customFieldManager, FieldLayoutManager fieldLayoutManager,
              Map<String, String> viewTemplateByTypeKey, WebFragments webFragments, Views views) {
        this.issueManager = issueManager;
        this.customFieldManager = customFieldManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.viewTemplateByTypeKey = viewTemplateByTypeKey;
        this.webFragments = webFragments;
        this.views = views;
    }

    /** The page of the issue with this key, or null when there is none. */
    String render(String issueKey, ApplicationUser user, HttpServletRequest request, Map<String, Object> pageContext) {
        Issue issue = issueManager.getIssueObject(issueKey);
        if (issue == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(escape(issue.getKey() + " " + issue.getSummary())).append("</title></head><body>\n<h1>")
                .append(escape(issue.getKey())).append(": ").append(escape(issue.getSummary())).append("</h1>\n<dl>\n");
        row(html, "Status", escape(issue.getStatus() == null ? null : issue.getStatus().getName()));
        row(html, "Reporter", escape(issue.getReporter() == null ? null : issue.getReporter().getDisplayName()));
        row(html, "Assignee", escape(issue.getAssignee() == null ? null : issue.getAssignee().getDisplayName()));
        for (CustomField field : customFieldManager.getCustomFieldObjects()) {
            CustomFieldType<?, ?> type = field.getCustomFieldType();
            String template = viewTemplateByTypeKey.get(type.getKey());
            Object value = field.getValue(issue);
            if (template != null && inScope(field, issue)) {
                Map<String, Object> context = new HashMap<>(pageContext);
                context.putAll(type.getVelocityParameters(issue, field,
                        fieldLayoutManager.getFieldLayout(issue).getFieldLayoutItem(field)));
                context.put("value", value);
                context.put("customField", field);
                context.put("issue", issue);
                row(html, escape(field.getName()), views.render(template, context));
            } else if (value != null) {
                row(html, escape(field.getName()), escape(String.valueOf(value)));
            }
        }
        html.append("</dl>\n");
        @SuppressWarnings("unchecked")
        Map<String, List<WebFragments.WebItem>> webItems = (Map<String, List<WebFragments.WebItem>>) pageContext.get("webItems");
        for (Map.Entry<String, List<WebFragments.WebItem>> section : webItems.entrySet()) {
            html.append("<ul class=\"web-items\" id=\"").append(escape(section.getKey())).append("\">\n");
            for (WebFragments.WebItem item : section.getValue()) {
                html.append("<li id=\"").append(escape(item.getKey())).append("\"><a href=\"").append(escape(item.getUrl()))
                        .append("\">").append(escape(item.getLabel())).append("</a></li>\n");
            }
            html.append("</ul>\n");
        }
        Map<String, Object> contextParams = Collections.singletonMap("issue", issue);
        for (String location : webFragments.panelLocations()) {
            html.append("<div class=\"web-panels\" id=\"").append(escape(location)).append("\">\n");
            for (String panel : webFragments.renderPanels(location, user, request, contextParams, pageContext)) {
                html.append(panel).append('\n');
            }
            html.append("</div>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    /** Whether a context of one of the field's schemes is global or the issue's project. */
    private static boolean inScope(CustomField field, Issue issue) {
        for (FieldConfigScheme scheme : field.getConfigurationSchemes()) {
            // Only the project decides scope here: a scheme with no projects counts as global.
            // Jira's field contexts can also be limited by issue type, and this stub ignores that.
            if (scheme.getAssociatedProjectObjects().isEmpty() || scheme.isAssociatedWithProject(issue.getProjectId())) {
                return true;
            }
        }
        return false;
    }

    private static void row(StringBuilder html, String name, String value) {
        html.append("<dt>").append(name).append("</dt><dd>").append(value == null ? "" : value).append("</dd>\n");
    }

    private static String escape(String text) {
        return text == null ? null : StringEscapeUtils.escapeHtml(text);
    }
}
