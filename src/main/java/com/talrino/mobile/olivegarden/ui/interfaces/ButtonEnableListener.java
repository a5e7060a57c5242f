package com.talrino.mobile.olivegarden.ui.interfaces;

/**
 * Told by an input watcher whether the screen's action button should now be enabled.
 */
public interface ButtonEnableListener {

    /**
     * @param shouldEnable true when the watched input is complete enough to submit
     */
    void onEnableChanged(boolean shouldEnable);
}
