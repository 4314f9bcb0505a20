// Stand-in for Atlassian's Operand: the value side of a JQL clause. Written from the plug-in's calls.
package com.atlassian.query.operand;

public interface Operand {
}
