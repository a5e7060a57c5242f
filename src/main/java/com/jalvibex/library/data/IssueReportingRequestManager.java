package com.jalvibex.library.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open report requests. Several request objects may share a report UUID (copies);
 * each is counted once, so the report's data folder is removed only when the last one completes.
 */
public final class IssueReportingRequestManager {

    private static IssueReportingRequestManager sInstance;

    private final Map<String, Set<IssueReportingRequest>> mRequests = new HashMap<>();

    private IssueReportingRequestManager() {
    }

    public static synchronized IssueReportingRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new IssueReportingRequestManager();
        }
        return sInstance;
    }

    /** Adds a request; adding the same object again changes nothing. */
    public synchronized void registerRequest(IssueReportingRequest request) {
        Set<IssueReportingRequest> sameReport = mRequests.get(request.UUID);
        if (sameReport == null) {
            sameReport = Collections.newSetFromMap(new IdentityHashMap<IssueReportingRequest, Boolean>());
            mRequests.put(request.UUID, sameReport);
        }
        sameReport.add(request);
    }

    public synchronized void unregisterRequest(IssueReportingRequest request) {
        Set<IssueReportingRequest> sameReport = mRequests.get(request.UUID);
        if (sameReport != null) {
            sameReport.remove(request);
            if (sameReport.isEmpty()) {
                mRequests.remove(request.UUID);
            }
        }
    }

    /** How many registered request objects belong to the report with this UUID. */
    public synchronized int getActiveInstancesCount(String uuid) {
        Set<IssueReportingRequest> sameReport = mRequests.get(uuid);
        return sameReport == null ? 0 : sameReport.size();
    }
}
