package com.lormeto.cyfsecurity;

import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Event log of the device-profiling SDK: keeps the codes of the events tracked in this process
 * (e.g. 14 when a profiling request for a session was sent), in order.
 */
public final class EventTracker {

    private static final String TAG = "EventTracker";
    private static EventTracker sInstance;

    private final List<Integer> mEvents = new ArrayList<>();

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EventTracker();
        }
        return sInstance;
    }

    public synchronized void trackEvent(int eventCode) {
        mEvents.add(eventCode);
        LOG.d(TAG, "event " + eventCode);
    }

    /** The tracked event codes, in order. */
    public synchronized List<Integer> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
