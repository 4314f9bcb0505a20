// Stand-in for Jira's OptionSet: the ordered option ids of one field config. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.option;

import java.util.Collection;

public interface OptionSet {

    Collection<String> getOptionIds();
}
