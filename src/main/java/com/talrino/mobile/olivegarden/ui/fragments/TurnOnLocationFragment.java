/*
 * Shows a screen that offers either enabling device location or choosing a location by hand.
 * onCreateView inflates the layout, records a page-state analytic, wires both buttons to this
 * fragment and caches the arguments bundle. onTabResumed and onClick then read that cached bundle:
 * the first picks the header variant, the second routes each button press. Every click also sends
 * an action analytic through turnOnLocationAnalyticTrackAction.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;

import java.util.HashMap;

public class TurnOnLocationFragment extends OGBaseTabFragment implements View.OnClickListener {
    /**
     * Argument flag. When true, enabling location also stores a preference, and choosing a
     * location replaces the order container instead of opening the restaurant finder.
     */
    public static final String KEY_FROM_BROWSE_MENU = "FROM_BROWSE_MENU";
    /**
     * The object returned by getArguments(), or null when no arguments were set, so every read
     * checks for null first. The browse-menu branch of onClick writes new flags into this same
     * object before passing it on.
     */
    private Bundle bundle;
    private TextView chooseLocationButton;
    private TextView turnOnLocationButton;

    public TurnOnLocationFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_turn_on_location, container, false);
        turnOnLocationButton = (TextView) view.findViewById(R.id.turn_on_loc_btn);
        chooseLocationButton = (TextView) view.findViewById(R.id.choose_loc_btn);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                                                "location services|enable or choose location",
                                                "location services");
        // Both helpers must run here. The listeners need the buttons just found, and bundle stays
        // null until handleArguments runs.
        setOnClickListener();
        handleArguments();
        return view;
    }

    private void setOnClickListener() {
        turnOnLocationButton.setOnClickListener(this);
        chooseLocationButton.setOnClickListener(this);
    }

    private void handleArguments() {
        bundle = getArguments();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // getBoolean returns false for a missing key, so a bundle without the more-page flag takes
        // the else branch. The two calls differ only in their last argument.
        if (bundle != null && bundle.getBoolean("keys.KEY_IS_FROM_MORE_PAGE")) {
            setHeaderContent(true,
                             getResources().getString(R.string.location_services_title),
                             false,
                             true);
        } else {
            setHeaderContent(true,
                             getResources().getString(R.string.location_services_title),
                             false,
                             false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.turn_on_loc_btn:
                turnOnLocationAnalyticTrackAction("Enable Location Services");
                // Stores the flag in preferences before leaving for settings, so the fact that the
                // user started from the browse menu outlives this screen.
                if (bundle != null && bundle.getBoolean(KEY_FROM_BROWSE_MENU)) {
                    PreferenceManager.TURN_ON_LOCATION_FROM_BROWSE_MENU.setBooleanValue(getActivity(),
                                                                                        true);
                }
                // The intent action opens the top-level system settings screen, not a
                // location-specific page.
                startActivity(new Intent("android.settings.SETTINGS"));
                break;
            case R.id.choose_loc_btn:
                turnOnLocationAnalyticTrackAction("Choose Loation");

                // Flags are checked in order, so the waitlist flag wins. With both the waitlist
                // and browse-menu flags true, only the waitlist finder opens, and it receives no
                // arguments.
                if (bundle != null && bundle.getBoolean("keys.KEY_WAITLIST_SELECT_LOCATION_FROM_MORE_PAGE")) {
                    getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFindLocationFragment) instantiate(getActivity(),
                                                                                                                   JoinWaitListFindLocationFragment.class
                                                                                                                       .getName()));
                }
                else if (bundle != null && bundle.getBoolean(KEY_FROM_BROWSE_MENU)) {
                    // These puts modify the fragment's own arguments bundle, so the three flags
                    // stay set on it after the bundle is handed to OrderContainer.
                    bundle.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_",
                                      true);
                    bundle.putBoolean("keys.IS_SHOW_HEADER",
                                      false);
                    bundle.putBoolean("keys.KEY_TRIGGERED_FROM_CHOOSE_LOCATION_BUTTON_IN_TURN_ON_LOCATION_PAGE",
                                      true);
                    // Replaces whatever sits in order_container instead of pushing onto the
                    // current tab, unlike the other two branches.
                    getTabFragmentManager().replaceFragmentInTab(R.id.order_container,
                                                                 (OrderContainer) instantiate(
                                                                     getContext(),
                                                                     OrderContainer.class.getName(),
                                                                     bundle));
                }
                else {
                    // This local shadows the field. The finder gets only these two flags, and the
                    // cached arguments stay unchanged.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.IS_SHOW_HEADER",
                                      false);
                    bundle.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_",
                                      true);
                    getTabFragmentManager().addFragmentInCurrentTab((RestaurantFinderFragment) instantiate(getActivity(),
                                                                                                           RestaurantFinderFragment.class
                                                                                                               .getName(),
                                                                                                           bundle));
                }
                break;
        }
    }

    /**
     * Tracks a click on one of the location buttons.
     */
    private void turnOnLocationAnalyticTrackAction(String linkName) {
        // The link name serves both as the action name and as a parameter, next to the screen
        // title as page name and "1" as the click marker.
        HashMap<String, Object> map = new HashMap<>();

        map.put("talrino.lh.traffic.pagename",
                getResources().getString(R.string.location_services_title));
        map.put("talrino.lh.traffic.linkName",
                linkName);

        map.put("talrino.lh.traffic.linkClick",
                "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(linkName,
                                                       map);
    }
}
