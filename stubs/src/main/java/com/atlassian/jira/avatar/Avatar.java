// Stand-in for Jira's Avatar: only its sizes are used. Written from the plug-in's calls.
package com.atlassian.jira.avatar;

public class Avatar {

    public enum Size {
        SMALL("small"),
        MEDIUM("medium");

        private final String param;

        Size(String param) {
            this.param = param;
        }

        /**
         * The size as it is named in an avatar URL.
         */
        public String getParam() {
            return param;
        }
    }
}
