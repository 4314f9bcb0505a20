// Stand-in for Jira's WithId: an entity that has a Long id. Written from the plug-in's calls.
package com.atlassian.jira.entity;

public interface WithId {

    Long getId();
}
