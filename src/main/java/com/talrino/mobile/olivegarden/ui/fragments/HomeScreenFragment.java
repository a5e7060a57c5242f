/*
 * Binds the home layout's buttons to this fragment's single click handler. Each time the tab
 * resumes, it refreshes the greeting from the user profile and the restaurant card from the stored
 * restaurant. Button taps either switch to another tab through the tab manager or push a new
 * screen onto the current tab's stack, with the mobile pay screen chosen by login state.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the HOME tab: greets the guest (by first name when logged in), shows the current
 * restaurant and leads to the main jobs: order to go (ORDER tab), find or change the restaurant
 * (FIND tab), join the waitlist, read the specials and pay a check by code.
 */
public class HomeScreenFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Held from onCreateView so the refresh methods can update them on every resume.
     */
    private TextView mWelcomeText;
    private TextView mRestaurantName;
    private TextView mRestaurantAddress;
    private TextView mChangeRestaurant;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
        mWelcomeText = view.findViewById(R.id.home_welcome_text);
        mRestaurantName = view.findViewById(R.id.home_restaurant_name);
        mRestaurantAddress = view.findViewById(R.id.home_restaurant_address);
        mChangeRestaurant = view.findViewById(R.id.home_change_restaurant);
        mChangeRestaurant.setOnClickListener(this);
        view.findViewById(R.id.home_order_button).setOnClickListener(this);
        view.findViewById(R.id.home_waitlist_button).setOnClickListener(this);
        view.findViewById(R.id.home_specials_button).setOnClickListener(this);
        view.findViewById(R.id.home_mobile_pay_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Runs on every return to the tab, not only on creation, so a login or a restaurant change
        // made elsewhere shows when the guest comes back.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "home", "home");
        showWelcome();
        showCurrentRestaurant();
    }

    private void showWelcome() {
        String firstName = null;
        if (isUserLoggedIn()) {
            UserProfileModel profile = getUserProfileData();
            // The profile, its user info and the name may each be missing; any gap falls back to
            // the plain greeting.
            if (profile != null && profile.getUserInfo() != null && profile.getUserInfo().getName() != null) {
                firstName = profile.getUserInfo().getName().getFirstname();
            }
        }
        // An empty first name is treated like a missing one, so the string with the name is used
        // only when there is a non-empty name.
        mWelcomeText.setText(TextUtils.isEmpty(firstName)
                ? getString(R.string.home_welcome)
                : getString(R.string.home_welcome_name, firstName));
    }

    private void showCurrentRestaurant() {
        RestaurantDetail restaurant = null;
        // The stored restaurant is read only when the have-restaurant flag is set; otherwise
        // restaurant stays null and the empty state is shown.
        if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())) {
            restaurant = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getHierarchicalRestaurant(getActivity()),
                    RestaurantDetail.class);
        }
        // A restaurant without a name counts as none: the card shows the no-restaurant text, hides
        // the address and relabels the link as finding a restaurant.
        if (restaurant == null || TextUtils.isEmpty(restaurant.getName())) {
            mRestaurantName.setText(R.string.home_no_restaurant);
            mRestaurantAddress.setVisibility(View.GONE);
            mChangeRestaurant.setText(R.string.home_find_restaurant);
            return;
        }
        mRestaurantName.setText(restaurant.getName());
        String address = formatAddress(restaurant);
        mRestaurantAddress.setText(address);
        // The address line is hidden when none of its parts are present.
        mRestaurantAddress.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        mChangeRestaurant.setText(R.string.home_change_restaurant);
    }

    /**
     * @return "line one, city, state", leaving out missing parts
     */
    private String formatAddress(RestaurantDetail restaurant) {
        if (restaurant.getAddress() == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        // E.g. line one " A ", city "B" and a null state give "A, B"; empty parts leave no stray
        // comma.
        for (String part : new String[]{restaurant.getAddress().getLineOne(),
                restaurant.getAddress().getCity(), restaurant.getAddress().getState()}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part.trim());
            }
        }
        return TextUtils.join(", ", parts);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The order and change-restaurant taps switch tabs; the other buttons push their screen
        // onto the current tab's stack.
        if (id == R.id.home_order_button) {
            getTabFragmentManager().selectTab(OGTabId.ORDER, false);
        } else if (id == R.id.home_change_restaurant) {
            // Goes to the FIND tab whichever label showCurrentRestaurant gave the link.
            getTabFragmentManager().selectTab(OGTabId.FIND, false);
        } else if (id == R.id.home_waitlist_button) {
            getTabFragmentManager().addFragmentInCurrentTab(
                    instantiate(getActivity(), JoinWaitListFindLocationFragment.class.getName()));
        } else if (id == R.id.home_specials_button) {
            getTabFragmentManager().addFragmentInCurrentTab(
                    instantiate(getActivity(), SpecialNewsFragment.class.getName()));
        } else if (id == R.id.home_mobile_pay_button) {
            // Guests first see how paying by code works; logged-in users go straight to entering it.
            String screen = isUserLoggedIn() ? MobilePayLandingScreenFragment.class.getName()
                    : MobilePayOnboardingFragment.class.getName();
            getTabFragmentManager().addFragmentInCurrentTab(instantiate(getActivity(), screen));
        }
    }
}
