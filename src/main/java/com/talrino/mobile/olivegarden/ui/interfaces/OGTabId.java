package com.talrino.mobile.olivegarden.ui.interfaces;

import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;

/**
 * The four bottom tabs of the main screen. The unique tab id name of each tab is the enum
 * constant's own name, so {@code OGTabId.valueOf(tab.getUniqueTabIdName())} gives the tab back.
 */
public enum OGTabId implements ITabId {
    HOME,
    FIND,
    ORDER,
    MORE;

    @Override
    public String getUniqueTabIdName() {
        return name();
    }
}
