// Stand-in for Jira's DateTimeFormatterFactory: hands out date formatters. Written from the plug-in's calls.
package com.atlassian.jira.datetime;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;

import javax.inject.Named;

@Named
public class DateTimeFormatterFactory {

    private final ApplicationProperties applicationProperties;
    private final JiraAuthenticationContext authenticationContext;

    public DateTimeFormatterFactory(ApplicationProperties applicationProperties,
                                    JiraAuthenticationContext authenticationContext) {
        this.applicationProperties = applicationProperties;
        this.authenticationContext = authenticationContext;
    }

    public DateTimeFormatter formatter() {
        return new DateTimeFormatter(applicationProperties, authenticationContext);
    }
}
