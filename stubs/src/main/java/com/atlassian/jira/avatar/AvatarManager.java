// Stand-in for Jira's AvatarManager: the default avatar id of each icon type, given out once per type from a
// counter. Written from the plug-in's calls.
package com.atlassian.jira.avatar;

import com.atlassian.jira.icon.IconType;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class AvatarManager {

    private final Map<IconType, Long> defaultAvatarIds = new HashMap<>();
    private long nextId = 10000;

    public AvatarManager() {
    }

    public synchronized Long getDefaultAvatarId(IconType iconType) {
        return defaultAvatarIds.computeIfAbsent(iconType, type -> nextId++);
    }
}
