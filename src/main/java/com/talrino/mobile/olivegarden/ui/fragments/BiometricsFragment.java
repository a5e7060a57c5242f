/*
 * Asks a newly signed-up user whether to use fingerprint login, stores the choice in preferences
 * and then leaves the screen, recording analytics for the screen and for each button. onCreateView
 * wires the two in-page buttons and records the sign-up state. The close button is part of the
 * activity's layout, so it is looked up there and its listener is attached in onTabResumed.
 * goToHomePage reads origin flags from the arguments to decide which preference flag to set and
 * how far to unwind the tab's back stack.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;

import java.util.HashMap;

public class BiometricsFragment extends OGBaseTabFragment implements View.OnClickListener {

    private ImageView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biometrics, container, false);
        TextView notEnableFingerprintButton = (TextView) view.findViewById(R.id.not_enable_fingerprint_button);
        TextView enableFingerprintButton = (TextView) view.findViewById(R.id.enable_fingerprint_button);
        // Looked up in the activity, not in this fragment's layout.
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);

        notEnableFingerprintButton.setOnClickListener(this);
        enableFingerprintButton.setOnClickListener(this);
        // False when there are no arguments or the opt-in key is absent; when true, the email
        // opt-in is added to the sign-up tracking.
        boolean isEmailOptInSelected = (getArguments() != null && getArguments().getBoolean("keys.KEY_EMAIL_OPT")) ?
                true : false;

        HashMap<String, Object> trackingParams = new HashMap<String, Object>();
        trackingParams.put("talrino.lh.account.signUp", "1");
        trackingParams.put("talrino.lh.account.signUpType", "Email | Email");

        if (isEmailOptInSelected) {
            trackingParams.put("talrino.lh.account.emailoptin", "1");
        }

        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|touch id enable",
                "login", trackingParams);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_enable_fingerprint_button:
                goToHomePage(false);
                analyticButtonClick("do not enable");
                break;
            case R.id.enable_fingerprint_button:
                goToHomePage(true);
                analyticButtonClick("enable");
                break;
            // Closing counts as declining but records no button analytics.
            case R.id.closeButton:
                goToHomePage(false);
                break;
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        setHeaderContent(true, this.getResources().getString(R.string.biometrics_page_title), false, true);
        hideFooterMenu();

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();

        // Only when the account was created from home is the rate-app prompt flagged for after
        // sign-up.
        if (PreferenceManager.CREATE_ACCOUNT_FROM_HOME.getBooleanValue(getActivity())) {
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
        }
    }

    private void goToHomePage(boolean isEnabled) {


        // Each origin flag is false when there are no arguments or its key is absent.
        boolean fromSpecificPage = getArguments() != null &&
                getArguments().getBoolean("keys.KEY_FROM_SPECIFIC_PAGE") ? true : false;
        boolean isFromReorder = getArguments() != null &&
                getArguments().getBoolean("keys.KEY_FROM_REORDER") ? true : false;

        boolean isFromMobilePay = getArguments() != null &&
               getArguments().getBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT") ? true : false;

        if (isEnabled) {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), true);
        } else {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), false);
        }

        // Marked as shown on every path, whichever button was tapped.
        PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), true);

        if (fromSpecificPage) {
            // Reorder takes precedence. If both reorder and mobile pay are set, only FROM_REORDER
            // is stored, yet the stack is still cleared below because isFromMobilePay is checked
            // again on its own.
            if (isFromReorder) {
                PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), true);
            }else if(isFromMobilePay){
                PreferenceManager.CREATE_ACCOUNT_FROM_MOBILE_PAY.setBooleanValue(getActivity(), true);
            }
            getTabFragmentManager().popFragmentInCurrentTab();
            if (isFromMobilePay) {
                getTabFragmentManager().clearAllStackExceptHome();
            }

        } else {
            // Without a specific origin the screen is popped and the tab goes back to home.
            getTabFragmentManager().popFragmentInCurrentTab();
            getTabFragmentManager().clearAllStackExceptHome();
        }

    }

    public void analyticButtonClick(String actionName) {
        HashMap<String, Object> trackingParams = new HashMap<String, Object>();
        trackingParams.put("talrino.lh.traffic.linkName", actionName);
        trackingParams.put("talrino.lh.traffic.pagename", "login|touch id enable");
        trackingParams.put("talrino.lh.traffic.linkClick", "1");
        // Only the "enable" choice adds the biometrics type and the stored user id.
        if (actionName.equalsIgnoreCase("enable")) {
            trackingParams.put("talrino.lh.account.signUpBiometrics", "touch id");
            trackingParams.put("talrino.lh.account.atgid", PreferenceManager.PREF_USERID.getStringValue
                    (getContext()));
        }

        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|touch id enable",
                 trackingParams);
    }
}
