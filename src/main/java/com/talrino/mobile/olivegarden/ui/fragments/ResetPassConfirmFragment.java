/*
 * Confirmation screen shown after a password reset. When its view is created it reports the
 * reset-password event to analytics, and its single button logs the click and opens the login
 * screen in the current tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;

import java.util.HashMap;

public class ResetPassConfirmFragment extends OGBaseTabFragment implements View.OnClickListener{

    private CustomTextView loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_pass_confirm, container, false);
        loginButton = (CustomTextView) view.findViewById(R.id.reset_pass_login_btn);
        loginButton.setOnClickListener(this);

        HashMap<String, Object>  eventsAndProductsNew = new HashMap<>();
        // Flag value "1" marks the reset-password event in the tracked state.
        eventsAndProductsNew.put("talrino.lh.account.resetPassword", "1");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|reset password confirmation", "login", eventsAndProductsNew);

        return view;
    }

    @Override
    public void onTabResumed()
    {
        super.onTabResumed();
        // Shows the header with an empty title.
        setHeaderContent(true,"",true,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reset_pass_login_btn:
                analyticClickButton();
                getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) LoginFragment.instantiate(getActivity(),LoginFragment.class.getName()));
                break;
        }
    }

    /**
     * Sends the link name, page name and a click flag as a single analytics action.
     */
    private void analyticClickButton() {
        HashMap<String, Object> mapSkQuicklist = new HashMap<>();
        mapSkQuicklist.put("talrino.lh.traffic.linkName", "login");
        mapSkQuicklist.put("talrino.lh.traffic.pagename", "login|reset password confirmation");
        mapSkQuicklist.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|reset password confirmation",mapSkQuicklist);
    }
}
