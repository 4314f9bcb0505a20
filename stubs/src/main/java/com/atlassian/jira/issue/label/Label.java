// Stand-in for Jira's Label: one label text on an issue (values of a labels custom field). Written from the plug-in's calls.
package com.atlassian.jira.issue.label;

import java.util.Objects;

public class Label {
    private final Long id;
    private final Long issueId;
    private final String label;

    public Label(Long id, Long issueId, String label) {
        this.id = id;
        this.issueId = issueId;
        this.label = label;
    }

    public Long getId() {
        return id;
    }

    public Long getIssueId() {
        return issueId;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Label)) {
            return false;
        }
        Label other = (Label) o;
        return Objects.equals(id, other.id) && Objects.equals(issueId, other.issueId) && Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, issueId, label);
    }

    @Override
    public String toString() {
        return label;
    }
}
