// Stand-in for Jira's PermissionSchemeManager: keeps permission schemes and their project associations. Each
// grant is an entry: type = holder type key, parameter = holder parameter, entity type id = permission key.
// Written from the plug-in's calls.
package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.AbstractSchemeManager;

import javax.inject.Named;

@Named
public class PermissionSchemeManager extends AbstractSchemeManager {

    public static final String SCHEME_TYPE = "PermissionScheme";

    public PermissionSchemeManager() {
        super(SCHEME_TYPE);
    }
}
