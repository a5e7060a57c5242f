package com.jalvibex.library;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which of the library's components (screens, services) the host has switched on at run time,
 * and whether the library is running ({@link #STATE_RUNNING}) or stopped ({@link #STATE_STOPPED}).
 * No component is switched on at first.
 */
public final class ComponentRegistry {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;

    private final Set<Class<?>> mEnabled = Collections.synchronizedSet(new HashSet<Class<?>>());
    private volatile int mState = STATE_STOPPED;

    public boolean isEnabled(Class<?> component) {
        return mEnabled.contains(component);
    }

    /** Switches a component on or off. */
    public void setEnabled(Class<?> component, boolean enabled) {
        if (enabled) {
            mEnabled.add(component);
        } else {
            mEnabled.remove(component);
        }
    }

    public int getState() {
        return mState;
    }

    void setState(int state) {
        mState = state;
    }
}
