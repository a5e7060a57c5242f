/*
 * Shown to a guest who was taken off a restaurant wait list; it greets them by first name and
 * offers two buttons. Rejoin pushes JoinWaitListFragment with the same restaurant detail, and
 * return-home empties the stored guest info and clears the back stack down to home.
 * SHOULD_NAVIGATE_TO_HOME_PAGE is set true each time the tab resumes, and both buttons set it
 * false before navigating. An analytics state is recorded when the view is created.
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
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;

public class JoinWaitListRemovedListFragment extends OGBaseTabFragment implements
        View.OnClickListener {
    private TextView userRemovedNotice;
    private RestaurantDetail restaurantDetail;
    private String waitListId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_wait_list_removed_list, container,
                false);
        userRemovedNotice = view.findViewById(R.id.waitlist_removed_username);
        TextView cancelButton = view.findViewById(R.id.waitlist_removed_return_home);
        TextView joinButton = view.findViewById(R.id.waitlist_removed_rejoin);
        // Must run before setPageAnalyticTrackState, which reads waitListId and restaurantDetail
        // from the arguments.
        setArguments();
        cancelButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        // Tracking
        setPageAnalyticTrackState();
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.join_wait_list_button_text),
                false, true);
        // Set on every resume, so the flag stays true unless one of the two buttons clears it.
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        hideFooterMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.waitlist_removed_rejoin:
                Bundle bundle = new Bundle();
                // The restaurant detail is passed on under the same key, so the join screen reuses
                // it; it is null when no arguments were given.
                bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
                PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
                getTabFragmentManager().addFragmentInCurrentTab(
                        (JoinWaitListFragment) instantiate(getContext(), JoinWaitListFragment.class.
                                getName(), bundle));
                break;
            case R.id.waitlist_removed_return_home:
                PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(),
                        false);
                // The stored guest info is emptied before the stack is cleared, so the removed
                // guest's details are not read again.
                PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), "");
                getTabFragmentManager().clearAllStackExceptHome();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        // Without stored guest info the notice is formatted with an empty name.
        String userName = guestInfo != null ? guestInfo.getFirstName() : "";
        userRemovedNotice.setText(getResources().getString(R.string.waitlist_removed_notice_user,
                userName));
    }

    private void setArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            restaurantDetail = (RestaurantDetail) arguments.getSerializable(
                    "keys.KEY_RESTAURANT_DETAIL");
            waitListId = arguments.getString("keys.KEY_WAITLIST_ID");
        }
    }


    /**
     * The wait list id and restaurant id are added only when present, while the cancel marker "1"
     * is sent on every call.
     */
    private void setPageAnalyticTrackState() {
        HashMap<String, Object> data = new HashMap<>();
        if (!TextUtils.isEmpty(waitListId)) {
            data.put("talrino.lh.waitlist.waitlistID", waitListId);
        }

        if (restaurantDetail != null) {
            data.put("talrino.lh.orderConfirmation.restaurantid", restaurantDetail.getId());
        }
        data.put("talrino.lh.waitlist.waitListCancel", "1");

        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "waitlist|join waitlist|cancel waitlist confirmation",
                "waitlist", data);
    }
}
