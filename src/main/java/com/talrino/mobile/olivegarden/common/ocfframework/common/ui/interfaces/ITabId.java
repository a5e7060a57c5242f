package com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces;

/**
 * Identifies one tab of a tab activity. The unique name tells tabs apart and is what gets saved
 * and restored as the selected tab.
 */
public interface ITabId {

    /**
     * @return a name no other tab of the same activity has
     */
    String getUniqueTabIdName();
}
