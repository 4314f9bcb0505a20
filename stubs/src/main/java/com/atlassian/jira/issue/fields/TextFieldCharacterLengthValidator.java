// Stand-in for Jira's TextFieldCharacterLengthValidator: a host component handed to text custom field
// types through their constructor. The plug-in calls none of its members. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields;

import javax.inject.Named;

@Named
public class TextFieldCharacterLengthValidator {

    public TextFieldCharacterLengthValidator() {
    }
}
