package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Root of the ORDER tab. It shows nothing itself: as soon as it is on screen it replaces itself
 * with the screen the order flow starts from:
 * <ul>
 * <li>the restaurant finder, when it was opened by "choose location" (arguments
 * {@code FROM_BROWSE_MENUSELECT_RESTAURANT_} and the others of that button are passed on);</li>
 * <li>the menu ({@link MenuCategoryFragment}) of the restaurant in {@code keys.KEY_RESTAURANT_ID},
 * else of the current restaurant; the menu itself opens the reorder list when
 * {@code FROM_REORDER} is set;</li>
 * <li>without a restaurant, the restaurant finder when location is on, else
 * {@link TurnOnLocationFragment} (flag {@code FROM_BROWSE_MENU}).</li>
 * </ul>
 */
public class OrderContainer extends OGBaseTabFragment {

    private static final String TAG = OrderContainer.class.getSimpleName();

    static final String KEY_RESTAURANT_ID = "keys.KEY_RESTAURANT_ID";
    static final String KEY_FROM_BROWSE_MENU_SELECT_RESTAURANT = "FROM_BROWSE_MENUSELECT_RESTAURANT_";
    static final String KEY_IS_SHOW_HEADER = "keys.IS_SHOW_HEADER";

    private boolean mDispatched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout orderContainer = new FrameLayout(inflater.getContext());
        orderContainer.setId(R.id.order_container);
        return orderContainer;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (mDispatched) {
            return;
        }
        TabFragmentManager tabFragmentManager = getTabFragmentManager();
        if (tabFragmentManager == null) {
            return;
        }
        mDispatched = true;
        Fragment start = chooseStartScreen();
        LOG.d(TAG, "Order flow starts at " + start.getClass().getSimpleName());
        tabFragmentManager.replaceFragmentInTab(R.id.order_container, start);
    }

    /**
     * @return the screen the ORDER tab starts from (see the class comment)
     */
    Fragment chooseStartScreen() {
        Bundle args = getArguments();
        if (args != null && args.getBoolean(KEY_FROM_BROWSE_MENU_SELECT_RESTAURANT)) {
            return instantiate(getActivity(), RestaurantFinderFragment.class.getName(), new Bundle(args));
        }

        String restaurantId = args != null ? args.getString(KEY_RESTAURANT_ID) : null;
        if (CommonUtils.isEmptyTextOrNull(restaurantId) && hasCurrentRestaurant()) {
            restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        }
        if (!CommonUtils.isEmptyTextOrNull(restaurantId)) {
            Bundle menuArgs = new Bundle();
            menuArgs.putString(KEY_RESTAURANT_ID, restaurantId);
            return instantiate(getActivity(), MenuCategoryFragment.class.getName(), menuArgs);
        }

        if (isGPSEnabled()) {
            Bundle finderArgs = new Bundle();
            finderArgs.putBoolean(KEY_IS_SHOW_HEADER, false);
            finderArgs.putBoolean(KEY_FROM_BROWSE_MENU_SELECT_RESTAURANT, true);
            return instantiate(getActivity(), RestaurantFinderFragment.class.getName(), finderArgs);
        }
        Bundle turnOnArgs = new Bundle();
        turnOnArgs.putBoolean(TurnOnLocationFragment.KEY_FROM_BROWSE_MENU, true);
        return instantiate(getActivity(), TurnOnLocationFragment.class.getName(), turnOnArgs);
    }

    private boolean hasCurrentRestaurant() {
        return PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())
                && !CommonUtils.isEmptyTextOrNull(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
    }
}
