// Stand-in for Jira's UpdateIssueRequest: how IssueManager.updateIssue stores a change (event, mail). Written from the plug-in's calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.event.type.EventDispatchOption;

public class UpdateIssueRequest {
    private final EventDispatchOption eventDispatchOption;
    private final boolean sendMail;

    private UpdateIssueRequest(EventDispatchOption eventDispatchOption, boolean sendMail) {
        this.eventDispatchOption = eventDispatchOption;
        this.sendMail = sendMail;
    }

    public static UpdateIssueRequestBuilder builder() {
        return new UpdateIssueRequestBuilder();
    }

    public EventDispatchOption getEventDispatchOption() {
        return eventDispatchOption;
    }

    public boolean isSendMail() {
        return sendMail;
    }

    /** Defaults: publishes ISSUE_UPDATED, sends mail. */
    public static class UpdateIssueRequestBuilder {
        /**
         * This builder has no setter for the event option, so every request built here publishes
         * ISSUE_UPDATED. Jira's builder also offers eventDispatchOption(...) to choose a different
         * option.
         */
        private EventDispatchOption eventDispatchOption = EventDispatchOption.ISSUE_UPDATED;
        private boolean sendMail = true;

        public UpdateIssueRequestBuilder sendMail(boolean sendMail) {
            this.sendMail = sendMail;
            return this;
        }

        public UpdateIssueRequest build() {
            return new UpdateIssueRequest(eventDispatchOption, sendMail);
        }
    }
}
