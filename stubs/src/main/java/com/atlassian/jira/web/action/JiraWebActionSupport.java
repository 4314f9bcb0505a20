// Stand-in for Jira's JiraWebActionSupport: the base of web actions, on webwork 1.4's ActionSupport. It is
// CommandDriven, so "Action!command.jspa" runs doCommand(). Host components come from ComponentAccessor.
// Written from the plug-in's calls.
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import webwork.action.ActionContext;
import webwork.action.ActionSupport;
import webwork.action.CommandDriven;

public class JiraWebActionSupport extends ActionSupport implements CommandDriven {

    public ApplicationUser getLoggedInUser() {
        return getJiraAuthenticationContext().getLoggedInUser();
    }

    public I18nHelper getI18nHelper() {
        return getJiraAuthenticationContext().getI18nHelper();
    }

    @Override
    public String getText(String key) {
        return getI18nHelper().getText(key);
    }

    public String getText(String key, Object... parameters) {
        return getI18nHelper().getText(key, parameters);
    }

    public PermissionManager getPermissionManager() {
        return ComponentAccessor.getComponent(PermissionManager.class);
    }

    public GlobalPermissionManager getGlobalPermissionManager() {
        return ComponentAccessor.getComponent(GlobalPermissionManager.class);
    }

    public ProjectManager getProjectManager() {
        return ComponentAccessor.getComponent(ProjectManager.class);
    }

    public HttpServletRequest getHttpRequest() {
        return ActionContext.getRequest();
    }

    /**
     * Sends a redirect through the response of webwork's ActionContext and returns "none". A url starting with
     * "/" is taken relative to the context path of the request.
     */
    public String getRedirect(String url) {
        // Unlike Jira, whose getRedirect goes to the return URL of the request when one is set and
        // only otherwise to the url given, this stub redirects only to the url given, and when
        // there is no response or the url is null it sends nothing but still returns "none".
        HttpServletResponse response = ActionContext.getResponse();
        if (response != null && url != null) {
            String location = url;
            HttpServletRequest request = getHttpRequest();
            if (url.startsWith("/") && request != null) {
                location = request.getContextPath() + url;
            }
            try {
                response.sendRedirect(location);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot redirect to " + location, e);
            }
        }
        return NONE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> getErrors() {
        return super.getErrors();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<String> getErrorMessages() {
        return super.getErrorMessages();
    }

    public boolean hasAnyErrors() {
        return !getErrors().isEmpty() || !getErrorMessages().isEmpty();
    }

    private JiraAuthenticationContext getJiraAuthenticationContext() {
        return ComponentAccessor.getJiraAuthenticationContext();
    }
}
