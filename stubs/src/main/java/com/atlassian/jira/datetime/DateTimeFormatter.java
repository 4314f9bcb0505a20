// Stand-in for Jira's DateTimeFormatter: formats dates in a style (DATE by default), for a user. Users have no
// settings of their own here, so every user gets the application's formats. Written from the plug-in's calls.
package com.atlassian.jira.datetime;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class DateTimeFormatter {

    private final ApplicationProperties applicationProperties;
    private final JiraAuthenticationContext authenticationContext;
    private final DateTimeStyle style;
    private final ApplicationUser user;

    @Inject
    public DateTimeFormatter(ApplicationProperties applicationProperties,
                             JiraAuthenticationContext authenticationContext) {
        this(applicationProperties, authenticationContext, DateTimeStyle.DATE, null);
    }

    private DateTimeFormatter(ApplicationProperties applicationProperties,
                              JiraAuthenticationContext authenticationContext,
                              DateTimeStyle style, ApplicationUser user) {
        this.applicationProperties = applicationProperties;
        this.authenticationContext = authenticationContext;
        this.style = style;
        this.user = user;
    }

    public DateTimeFormatter withStyle(DateTimeStyle newStyle) {
        return new DateTimeFormatter(applicationProperties, authenticationContext, newStyle, user);
    }

    public DateTimeFormatter forLoggedInUser() {
        return new DateTimeFormatter(applicationProperties, authenticationContext, style,
                authenticationContext.getLoggedInUser());
    }

    public String format(Date date) {
        if (date == null) {
            return null;
        }
        boolean iso = applicationProperties.getOption(ApplicationProperties.DATE_PICKER_ISO);
        // Only the style and the ISO option choose the pattern, in English and the JVM's default
        // time zone; the stored user is never read, whereas Jira formats in that user's locale and
        // time zone.
        return new SimpleDateFormat(style.getPattern(iso), Locale.ENGLISH).format(date);
    }
}
