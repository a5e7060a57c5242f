package com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;

/**
 * An activity with a tab bar where each tab keeps its own back stack of screens (fragments).
 * <p>
 * On creation it sets the content layout ({@link #getContentLayoutId()}), lets the subclass find
 * its views ({@link #initUi(Context)}) and build the tab bar ({@link #initTabs()}), then shows the
 * default tab. Picking a tab on the bar switches stacks, picking the selected tab again goes back
 * to its root screen, and the back key pops the selected tab's stack; at a tab's root screen it
 * goes to the default tab first, and leaves the activity only from the default tab's root.
 * Screens are placed in the view {@link #getFragmentContainerId()} of the content layout.
 */
public abstract class BaseTabActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Saved-state key of the selected tab's unique name.
     */
    private static final String KEY_SELECTED_TAB = "BaseTabActivity.SELECTED_TAB";

    /**
     * Arguments handed to every tab's root screen when it is created; null unless a subclass
     * sets them.
     */
    protected Bundle mTabArguments;

    private TabFragmentManager mTabFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab stacks are not restored: screens the system brought back are dropped and every tab
        // starts again from its root screen.
        removeRestoredFragments();
        setContentView(getContentLayoutId());
        initUi(this);
        ITabId[] tabs = initTabs();
        mTabFragmentManager = new TabFragmentManager(this, getFragmentContainerId(), tabs);
        TabLayout tabLayout = getTabLayout();
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(this);
        }
        String savedTab = savedInstanceState != null ? savedInstanceState.getString(KEY_SELECTED_TAB) : null;
        ITabId firstTab = getDefaultTabId();
        if (savedTab != null) {
            try {
                firstTab = getTabIdByUniqueTabIdName(savedTab, getDefaultTabId());
            } catch (IllegalArgumentException e) {
                firstTab = getDefaultTabId();
            }
        }
        mTabFragmentManager.selectTab(firstTab, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTabFragmentManager != null && mTabFragmentManager.getSelectedTab() != null) {
            outState.putString(KEY_SELECTED_TAB, mTabFragmentManager.getSelectedTab().getUniqueTabIdName());
        }
    }

    /**
     * Finds the views of the content layout; runs right after the layout is set.
     */
    protected abstract void initUi(Context context);

    /**
     * Builds the tab bar and returns its tabs in bar order.
     */
    protected abstract ITabId[] initTabs();

    /**
     * @return a new root screen for the given tab
     */
    public abstract Fragment getRootFragmentForTab(ITabId tabId);

    /**
     * @return the tab with the given unique name, or {@code defaultTabId} when the name is null
     */
    public abstract ITabId getTabIdByUniqueTabIdName(String uniqueTabIdName, ITabId defaultTabId);

    /**
     * @return the tab shown first, also the "home" tab that back returns to
     */
    public abstract ITabId getDefaultTabId();

    /**
     * @return the content layout; it must hold the tab bar and the view {@link #getFragmentContainerId()}
     */
    protected abstract int getContentLayoutId();

    /**
     * @return the tab bar, or null when the layout has none
     */
    public abstract TabLayout getTabLayout();

    /**
     * @return id of the view of the content layout in which the tabs' screens are shown
     */
    protected int getFragmentContainerId() {
        return R.id.tab_content;
    }

    /**
     * @return the manager of the tabs' back stacks
     */
    public TabFragmentManager getTabFragmentManager() {
        return mTabFragmentManager;
    }

    /**
     * @return the tab a tab bar entry stands for: its tag when that is a tab id, else the tab at
     * the same position
     */
    ITabId getTabIdOf(TabLayout.Tab tab) {
        if (tab == null) {
            return null;
        }
        if (tab.getTag() instanceof ITabId) {
            return (ITabId) tab.getTag();
        }
        ITabId[] tabs = mTabFragmentManager != null ? mTabFragmentManager.getTabs() : null;
        int position = tab.getPosition();
        if (tabs != null && position >= 0 && position < tabs.length) {
            return tabs[position];
        }
        return null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (mTabFragmentManager != null) {
            mTabFragmentManager.onTabBarSelected(getTabIdOf(tab));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // The newly selected tab does the switching.
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (mTabFragmentManager != null) {
            mTabFragmentManager.onTabBarReselected(getTabIdOf(tab));
        }
    }

    /**
     * Pops the selected tab's stack; at a tab's root screen goes to the default tab, and from the
     * default tab's root leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (mTabFragmentManager == null) {
            super.onBackPressed();
            return;
        }
        if (mTabFragmentManager.popFragmentInCurrentTab()) {
            return;
        }
        ITabId selected = mTabFragmentManager.getSelectedTab();
        ITabId home = getDefaultTabId();
        if (selected != null && home != null
                && !selected.getUniqueTabIdName().equals(home.getUniqueTabIdName())) {
            mTabFragmentManager.selectTab(home, false);
            return;
        }
        super.onBackPressed();
    }

    private void removeRestoredFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            String tag = fragment.getTag();
            if (tag != null && tag.contains(TabFragmentManager.TAG_SEPARATOR) && fragment.getId() != 0) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
