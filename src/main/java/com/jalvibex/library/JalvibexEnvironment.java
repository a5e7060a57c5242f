package com.jalvibex.library;

import android.content.Context;

import com.jalvibex.library.data.NoVideoReason;

/**
 * Run-time state of the reporting library: settings, this session's recording consent, why the
 * video is missing, the component registry and the notification factory. The registry and the
 * factory exist once the library is launched.
 */
public final class JalvibexEnvironment {

    private static final JalvibexEnvironment sInstance = new JalvibexEnvironment();

    private final JalvibexSettings mSettings = new JalvibexSettings();
    private final SessionState mSessionState = new SessionState();
    private volatile NoVideoReason mNoVideoReason;
    private volatile ComponentRegistry mComponentRegistry;
    private volatile NotificationFactory mNotificationFactory;

    private JalvibexEnvironment() {
    }

    public static JalvibexEnvironment getInstance() {
        return sInstance;
    }

    /** Sets up the registry (running) and the notification factory. */
    synchronized void start(Context context) {
        if (mComponentRegistry == null) {
            mComponentRegistry = new ComponentRegistry();
        }
        mComponentRegistry.setState(ComponentRegistry.STATE_RUNNING);
        mNotificationFactory = new NotificationFactory(context.getApplicationContext());
    }

    public JalvibexSettings getSettings() {
        return mSettings;
    }

    public SessionState getSessionState() {
        return mSessionState;
    }

    /** Records why reports of this session go without video. */
    public void setNoVideoReason(NoVideoReason reason) {
        mNoVideoReason = reason;
    }

    public NoVideoReason getNoVideoReason() {
        return mNoVideoReason;
    }

    /** Null until the library is launched. */
    public ComponentRegistry getComponentRegistry() {
        return mComponentRegistry;
    }

    /** Null until the library is launched. */
    public NotificationFactory getNotificationFactory() {
        return mNotificationFactory;
    }

    /** Says whether the environment is set up, for log messages. */
    public String getStatusMessage() {
        ComponentRegistry registry = mComponentRegistry;
        if (registry == null) {
            return "not launched";
        }
        return registry.getState() == ComponentRegistry.STATE_RUNNING ? "running" : "stopped";
    }

    /**
     * Consent given in this session. Recording is allowed until the user refuses screen capture
     * while video is off in the settings.
     */
    public static final class SessionState {

        private volatile boolean mRecordingAllowed = true;

        public boolean isRecordingAllowed() {
            return mRecordingAllowed;
        }

        public void setRecordingAllowed(boolean recordingAllowed) {
            mRecordingAllowed = recordingAllowed;
        }
    }
}
