// Stand-in for Atlassian's Plugin: an installed plug-in, known by its key. Written from the plug-in's calls.
package com.atlassian.plugin;

public class Plugin {

    private final String key;

    public Plugin(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
