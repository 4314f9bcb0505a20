// Stand-in for Jira's AuditingManager: keeps the stored audit records in memory, in order. Written from the plug-in's calls.
package com.atlassian.jira.auditing;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

@Named
public class AuditingManager {

    private final List<RecordRequest> records = new ArrayList<>();

    public AuditingManager() {
    }

    public synchronized void store(RecordRequest request) {
        records.add(request);
    }

    /**
     * Host hook: the records stored so far, oldest first.
     */
    public synchronized List<RecordRequest> getRecords() {
        return new ArrayList<>(records);
    }
}
