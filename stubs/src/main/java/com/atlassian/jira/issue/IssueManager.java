// Stand-in for Jira's IssueManager: keeps the issues in memory (ids from 10000, keys "<PROJECT KEY>-<n>") and their
// comments. Hands out copies; updateIssue stores the fields set on the copy and publishes the event only when a stored
// value changed. Written from the plug-in's calls.
package com.atlassian.jira.issue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.ofbiz.core.entity.GenericEntityException;

@Named
public class IssueManager {
    private final EventPublisher eventPublisher;
    private final ProjectManager projectManager;

    private final Map<Long, IssueImpl> issues = new LinkedHashMap<>();
    private final Map<String, Long> idsByKey = new HashMap<>();
    private final Map<String, Long> lastNumberByProjectKey = new HashMap<>();
    private final Map<Long, List<IssueComment>> comments = new HashMap<>();
    private long nextId = 10000L;

    public IssueManager(EventPublisher eventPublisher, ProjectManager projectManager) {
        this.eventPublisher = eventPublisher;
        this.projectManager = projectManager;
    }

    /** A fresh copy of the issue, or null. */
    public synchronized MutableIssue getIssueObject(Long id) {
        IssueImpl stored = id == null ? null : issues.get(id);
        return stored == null ? null : new IssueImpl(stored);
    }

    /** A fresh copy of the issue with this key (any letter case), or null. */
    public synchronized MutableIssue getIssueObject(String key) {
        if (key == null) {
            return null;
        }
        return getIssueObject(idsByKey.get(key.toUpperCase(Locale.ROOT)));
    }

    /** Copies of the issues with these ids; unknown ids are left out. */
    public synchronized List<MutableIssue> getIssueObjects(Collection<Long> ids) {
        List<MutableIssue> result = new ArrayList<>();
        for (Long id : ids) {
            MutableIssue issue = getIssueObject(id);
            if (issue != null) {
                result.add(issue);
            }
        }
        return result;
    }

    public synchronized Collection<Long> getIssueIdsForProject(Long projectId) throws GenericEntityException {
        return issues.values().stream()
                .filter(issue -> issue.getProjectId() != null && issue.getProjectId().equals(projectId))
                .map(IssueImpl::getId)
                .collect(Collectors.toList());
    }

    /** Copies of all issues, in creation order (what the search runs over). */
    public synchronized List<MutableIssue> getAllIssueObjects() {
        return issues.values().stream().map(IssueImpl::new).collect(Collectors.toList());
    }

    /**
     * Stores a new issue: gives it the next id and its project's next key, sets created, and sets them on the
     * given object too. Publishes no event (the workflow run of IssueService does).
     */
    public MutableIssue createIssueObject(ApplicationUser remoteUser, Issue issue) {
        IssueImpl given = (IssueImpl) issue;
        Project project = given.getProjectId() == null ? null : projectManager.getProjectObj(given.getProjectId());
        if (project == null) {
            throw new IllegalArgumentException("No project with id " + given.getProjectId());
        }
        synchronized (this) {
            String projectKey = project.getKey().toUpperCase(Locale.ROOT);
            long number = lastNumberByProjectKey.getOrDefault(projectKey, 0L) + 1;
            lastNumberByProjectKey.put(projectKey, number);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            given.setId(nextId++);
            given.setKey(projectKey + "-" + number);
            given.setCreated(now);
            given.resetModifiedFields();
            issues.put(given.getId(), new IssueImpl(given));
            idsByKey.put(given.getKey(), given.getId());
        }
        return given;
    }

    public Issue updateIssue(ApplicationUser user, MutableIssue issue, UpdateIssueRequest updateIssueRequest) {
        return updateIssue(user, issue, updateIssueRequest.getEventDispatchOption(), updateIssueRequest.isSendMail());
    }

    /**
     * Stores the fields set on the issue object since it was loaded or last stored. When a stored value changed and
     * the option sends an event, publishes an IssueEvent with the option's event type and this issue object.
     */
    public Issue updateIssue(ApplicationUser user, MutableIssue issue, EventDispatchOption eventDispatchOption, boolean sendMail) {
        IssueImpl given = (IssueImpl) issue;
        boolean changed = false;
        synchronized (this) {
            IssueImpl stored = issues.get(given.getId());
            if (stored == null) {
                throw new IllegalArgumentException("No issue with id " + given.getId());
            }
            for (String fieldId : given.getModifiedFieldIds()) {
                changed |= stored.copyField(given, fieldId);
            }
            given.resetModifiedFields();
        }
        if (changed && eventDispatchOption != null && eventDispatchOption.isEventBeingSent()) {
            eventPublisher.publish(new IssueEvent(issue, user, eventDispatchOption.getEventTypeId(), sendMail));
        }
        return issue;
    }

    /** Removes the issue; publishes ISSUE_DELETED when the option sends events. */
    public void deleteIssue(ApplicationUser user, Issue issue, EventDispatchOption eventDispatchOption, boolean sendMail)
            throws RemoveException {
        synchronized (this) {
            IssueImpl removed = issue == null ? null : issues.remove(issue.getId());
            if (removed == null) {
                throw new RemoveException("No issue to delete: " + issue);
            }
            idsByKey.remove(removed.getKey());
            comments.remove(removed.getId());
        }
        if (eventDispatchOption != null && eventDispatchOption.isEventBeingSent()) {
            eventPublisher.publish(new IssueEvent(issue, user, EventType.ISSUE_DELETED_ID, sendMail));
        }
    }

    public void deleteIssueNoEvent(Issue issue) throws RemoveException {
        deleteIssue(null, issue, EventDispatchOption.DO_NOT_DISPATCH, false);
    }

    /** Keeps a comment on the issue (the comment given with a workflow transition). */
    public synchronized void addComment(Issue issue, String body) {
        comments.computeIfAbsent(issue.getId(), id -> new ArrayList<>()).add(new IssueComment(body));
    }

    /** The issue's comments, oldest first. */
    public synchronized List<IssueComment> getComments(Issue issue) {
        return Collections.unmodifiableList(new ArrayList<>(comments.getOrDefault(issue.getId(), Collections.emptyList())));
    }

    /** A comment kept on an issue. */
    public static class IssueComment {
        private final String body;

        public IssueComment(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
