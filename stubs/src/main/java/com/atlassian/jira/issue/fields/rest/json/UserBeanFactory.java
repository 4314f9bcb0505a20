// Stand-in for Jira's UserBeanFactory: a host component handed to the user picker custom field type
// through its constructor. The plug-in calls none of its members. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.rest.json;

import javax.inject.Named;

@Named
public class UserBeanFactory {

    public UserBeanFactory() {
    }
}
