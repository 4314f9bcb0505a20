// Stand-in for Jira's QueryCreationContext: the context a JQL function resolves its values in; the plug-in's
// function reads nothing from it. Written from the plug-in's calls.
package com.atlassian.jira.jql.query;

public class QueryCreationContext {
}
