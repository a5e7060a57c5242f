package com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one back stack of fragments per tab of a {@link BaseTabActivity} and shows the top of the
 * selected tab's stack in the activity's tab content container.
 * <p>
 * Every fragment of every tab is added to the activity's own fragment manager; only the top
 * fragment of the selected tab is shown, all others are hidden. The stacks held here are the
 * truth: they change at once, while the fragment transactions that mirror them are committed and
 * run on the main thread's next turn. A tab's stack is created lazily: the first time a tab is
 * shown, its root fragment comes from {@link BaseTabActivity#getRootFragmentForTab(ITabId)}.
 * <p>
 * Each fragment gets the tag {@code <TAB>_<FragmentClass>_<n>}, e.g. {@code ORDER_MenuCategoryFragment_7},
 * so a tag tells both the tab and the screen.
 */
public class TabFragmentManager {

    private static final String TAG = TabFragmentManager.class.getSimpleName();

    /**
     * Separator between the parts of a fragment tag.
     */
    static final String TAG_SEPARATOR = "_";

    private final BaseTabActivity mActivity;
    private final int mContainerId;
    private final ITabId[] mTabs;
    private final Map<String, ArrayList<Fragment>> mStacks = new LinkedHashMap<>();
    private ITabId mSelectedTab;
    private int mSequence;
    /**
     * True while this manager itself moves the tab bar, so the tab bar's listener does not switch
     * tabs a second time.
     */
    private boolean mSyncingTabLayout;

    /**
     * @param activity    the hosting activity
     * @param containerId id of the view that shows the tabs' fragments
     * @param tabs        the tabs, in tab bar order
     */
    public TabFragmentManager(BaseTabActivity activity, int containerId, ITabId[] tabs) {
        mActivity = activity;
        mContainerId = containerId;
        mTabs = tabs != null ? tabs : new ITabId[0];
        for (ITabId tab : mTabs) {
            mStacks.put(tab.getUniqueTabIdName(), new ArrayList<Fragment>());
        }
    }

    /**
     * @return the tabs this manager was created with, in tab bar order
     */
    public ITabId[] getTabs() {
        return mTabs;
    }

    /**
     * @return the selected tab, or null before the first tab is shown
     */
    public ITabId getSelectedTab() {
        return mSelectedTab;
    }

    /**
     * @return the screen on top of the selected tab, or null when no tab is shown yet
     */
    public Fragment getCurrentTabFragment() {
        return mSelectedTab == null ? null : getFragmentInTab(mSelectedTab);
    }

    /**
     * @return the tag of the screen on top of the selected tab, or null
     */
    public String getCurrentTabFragmentTag() {
        Fragment fragment = getCurrentTabFragment();
        return fragment == null ? null : fragment.getTag();
    }

    /**
     * @return the screen on top of the given tab's stack, or null when that tab was never opened
     */
    public Fragment getFragmentInTab(ITabId tabId) {
        List<Fragment> stack = getStack(tabId);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * @return true when the fragment is on the stack of one of the tabs
     */
    public boolean isInAnyTab(Fragment fragment) {
        for (List<Fragment> stack : mStacks.values()) {
            if (stack.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return how many screens the given tab's stack holds
     */
    public int getStackSize(ITabId tabId) {
        return getStack(tabId).size();
    }

    /**
     * Pushes a screen on top of the selected tab; back returns to the screen below it.
     */
    public void addFragmentInCurrentTab(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (mSelectedTab == null) {
            selectTab(mActivity.getDefaultTabId(), false);
        }
        ArrayList<Fragment> stack = getStack(mSelectedTab);
        if (stack.contains(fragment)) {
            LOG.d(TAG, "Fragment already in the tab: " + fragment.getTag());
            return;
        }
        FragmentTransaction transaction = beginTransaction();
        Fragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(mContainerId, fragment, newTag(mSelectedTab, fragment));
        stack.add(fragment);
        commit(transaction);
    }

    /**
     * Replaces the screen on top of the selected tab with another one, without keeping the
     * replaced screen on the back stack. Every tab's screens live in the activity's tab content
     * container, so {@code containerId} (the container the caller has in mind) is only logged.
     */
    public void replaceFragmentInTab(int containerId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (mSelectedTab == null) {
            selectTab(mActivity.getDefaultTabId(), false);
        }
        LOG.d(TAG, "replaceFragmentInTab container " + containerId + " with " + fragment.getClass().getSimpleName());
        ArrayList<Fragment> stack = getStack(mSelectedTab);
        FragmentTransaction transaction = beginTransaction();
        if (!stack.isEmpty()) {
            Fragment top = stack.remove(stack.size() - 1);
            transaction.remove(top);
        }
        transaction.add(mContainerId, fragment, newTag(mSelectedTab, fragment));
        stack.add(fragment);
        commit(transaction);
    }

    /**
     * Pops the top screen of the selected tab and shows the one below it.
     *
     * @return false when the tab holds only its root screen (nothing is popped)
     */
    public boolean popFragmentInCurrentTab() {
        return mSelectedTab != null && popFragmentInTab(mSelectedTab);
    }

    /**
     * Pops the top screen of the given tab. The screen below is shown when the tab is selected.
     *
     * @return false when the tab holds at most its root screen (nothing is popped)
     */
    public boolean popFragmentInTab(ITabId tabId) {
        if (tabId == null) {
            return false;
        }
        ArrayList<Fragment> stack = getStack(tabId);
        if (stack.size() <= 1) {
            return false;
        }
        FragmentTransaction transaction = beginTransaction();
        transaction.remove(stack.remove(stack.size() - 1));
        if (isSelected(tabId)) {
            transaction.show(stack.get(stack.size() - 1));
        }
        commit(transaction);
        return true;
    }

    /**
     * Pops every screen of the given tab above its root screen.
     */
    public void popToRoot(ITabId tabId) {
        ArrayList<Fragment> stack = getStack(tabId);
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = beginTransaction();
        while (stack.size() > 1) {
            transaction.remove(stack.remove(stack.size() - 1));
        }
        if (isSelected(tabId)) {
            transaction.show(stack.get(0));
        }
        commit(transaction);
    }

    /**
     * Switches to a tab and moves the tab bar with it.
     *
     * @param tabId the tab to show
     * @param reset true to drop the tab's whole stack and start it again from a new root screen
     */
    public void selectTab(ITabId tabId, boolean reset) {
        if (tabId == null) {
            return;
        }
        tabId = findTab(tabId);
        FragmentTransaction transaction = beginTransaction();
        Fragment previousTop = getCurrentTabFragment();
        if (reset) {
            ArrayList<Fragment> stack = getStack(tabId);
            for (Fragment fragment : stack) {
                transaction.remove(fragment);
            }
            stack.clear();
        }
        if (previousTop != null && !isSelected(tabId)) {
            transaction.hide(previousTop);
        }
        mSelectedTab = tabId;
        showTopOfSelectedTab(transaction);
        commit(transaction);
        syncTabLayout(tabId);
    }

    /**
     * Pops the given tab back to its root screen and selects it.
     */
    public void clearStackInTabAndSelect(ITabId tabId) {
        if (tabId == null) {
            return;
        }
        tabId = findTab(tabId);
        popToRoot(tabId);
        selectTab(tabId, false);
    }

    /**
     * Empties the stacks of every tab but the home (default) tab, pops the home tab back to its
     * root screen and selects it. The other tabs start again from new root screens when next shown.
     */
    public void clearAllStackExceptHome() {
        ITabId home = findTab(mActivity.getDefaultTabId());
        FragmentTransaction transaction = beginTransaction();
        for (Map.Entry<String, ArrayList<Fragment>> entry : mStacks.entrySet()) {
            ArrayList<Fragment> stack = entry.getValue();
            if (entry.getKey().equals(home.getUniqueTabIdName())) {
                while (stack.size() > 1) {
                    transaction.remove(stack.remove(stack.size() - 1));
                }
            } else {
                for (Fragment fragment : stack) {
                    transaction.remove(fragment);
                }
                stack.clear();
            }
        }
        mSelectedTab = home;
        showTopOfSelectedTab(transaction);
        commit(transaction);
        syncTabLayout(home);
    }

    /**
     * Called by the activity when the user picks a tab on the tab bar.
     */
    void onTabBarSelected(ITabId tabId) {
        if (mSyncingTabLayout || tabId == null || isSelected(tabId)) {
            return;
        }
        selectTab(tabId, false);
    }

    /**
     * Called by the activity when the user picks the tab that is already selected: the tab goes
     * back to its root screen.
     */
    void onTabBarReselected(ITabId tabId) {
        if (mSyncingTabLayout || tabId == null) {
            return;
        }
        popToRoot(findTab(tabId));
    }

    /**
     * Shows the top screen of the selected tab, creating the tab's root screen first when the
     * stack is empty.
     */
    private void showTopOfSelectedTab(FragmentTransaction transaction) {
        ArrayList<Fragment> stack = getStack(mSelectedTab);
        if (stack.isEmpty()) {
            Fragment root = mActivity.getRootFragmentForTab(mSelectedTab);
            if (root != null) {
                transaction.add(mContainerId, root, newTag(mSelectedTab, root));
                stack.add(root);
            }
        } else {
            transaction.show(stack.get(stack.size() - 1));
        }
    }

    /**
     * Moves the tab bar to the given tab without switching tabs a second time.
     */
    private void syncTabLayout(ITabId tabId) {
        TabLayout tabLayout = mActivity.getTabLayout();
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            ITabId tabOfBar = mActivity.getTabIdOf(tab);
            if (tab != null && tabOfBar != null && tabOfBar.getUniqueTabIdName().equals(tabId.getUniqueTabIdName())) {
                if (!tab.isSelected()) {
                    mSyncingTabLayout = true;
                    try {
                        tab.select();
                    } finally {
                        mSyncingTabLayout = false;
                    }
                }
                return;
            }
        }
    }

    /**
     * @return the tab of this manager with the same unique name (the given one when unknown)
     */
    private ITabId findTab(ITabId tabId) {
        for (ITabId tab : mTabs) {
            if (tab.getUniqueTabIdName().equals(tabId.getUniqueTabIdName())) {
                return tab;
            }
        }
        return tabId;
    }

    private boolean isSelected(ITabId tabId) {
        return mSelectedTab != null && mSelectedTab.getUniqueTabIdName().equals(tabId.getUniqueTabIdName());
    }

    private ArrayList<Fragment> getStack(ITabId tabId) {
        ArrayList<Fragment> stack = mStacks.get(tabId.getUniqueTabIdName());
        if (stack == null) {
            stack = new ArrayList<>();
            mStacks.put(tabId.getUniqueTabIdName(), stack);
        }
        return stack;
    }

    private String newTag(ITabId tabId, Fragment fragment) {
        mSequence++;
        return tabId.getUniqueTabIdName() + TAG_SEPARATOR + fragment.getClass().getSimpleName()
                + TAG_SEPARATOR + mSequence;
    }

    private FragmentTransaction beginTransaction() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        return fragmentManager.beginTransaction();
    }

    /**
     * Commits without failing after the activity saved its state: the stacks are not restored
     * from saved state anyway.
     */
    private void commit(FragmentTransaction transaction) {
        if (mActivity.isDestroyed() || mActivity.getSupportFragmentManager().isDestroyed()) {
            return;
        }
        transaction.commitAllowingStateLoss();
    }
}
