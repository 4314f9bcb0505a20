// Stand-in for Atlassian's Clause: a part of a JQL condition. Written from the plug-in's calls.
package com.atlassian.query.clause;

public interface Clause {
}
