// Stand-in for Atlassian's PluginParseException: an unchecked failure reading a module's configuration. Written from the plug-in's calls.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message) {
        super(message);
    }

    public PluginParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
