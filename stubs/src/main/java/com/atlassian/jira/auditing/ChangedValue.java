// Stand-in for Jira's ChangedValue: one field of an audit record with its value before and after. Written from the plug-in's calls.
package com.atlassian.jira.auditing;

public interface ChangedValue {
}
