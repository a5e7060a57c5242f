/*
 * Shows the mobile-pay welcome screen, whose one continue button leads to the mobile-pay landing
 * screen or to login. onTabResumed decides which: the user counts as logged in when the login
 * preference is set or when MobilePayUtils reports authentication as not enabled, and the button
 * text follows. On each resume it also opens the landing screen directly when the
 * create-account-from-mobile-pay preference is set, clearing that preference first. Analytics
 * record the welcome state when the view is created and an action event on each continue click.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;

import java.util.HashMap;

public class MobilePayOnboardingFragment extends OGBaseTabFragment implements View.OnClickListener {

    private CustomTextView continueButton;
    /**
     * Set only in onTabResumed, so onClick relies on a tab resume having run first; until then it
     * is false and continue routes to login.
     */
    private boolean islogedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_pay_onboarding, container, false);
        onAnalyticsStateCalled();
        continueButton = (CustomTextView) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:
                clickEventContinue();
                Bundle bundle = new Bundle();
                bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
                // Only the login route receives the universal-link flag, copied from this
                // fragment's arguments when present; a missing key reads as false.
                if (!islogedIn) {
                    if (getArguments() != null) {
                        bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW",
                                getArguments().getBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW"));
                    }
                }
                getTabFragmentManager().addFragmentInCurrentTab(islogedIn ? (MobilePayLandingScreenFragment)
                        instantiate(getContext(), MobilePayLandingScreenFragment.class.getName(), bundle)
                        : (LoginFragment) instantiate(getContext(), LoginFragment.class.getName(), bundle));
                break;

            default:
                break;
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        hideFooterMenu();
        islogedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        if (!islogedIn) {
            // A user who is not logged in but for whom MobilePayUtils reports authentication as
            // not enabled is treated as logged in and skips login.
            islogedIn = !MobilePayUtils.isAuthenticatedEnabled(getContext());
        }
        continueButton.setText(islogedIn ? getResources().getText(R.string.continuetext) : getResources().getText(R.string.login_or_signup));
        if (PreferenceManager.CREATE_ACCOUNT_FROM_MOBILE_PAY.getBooleanValue(getContext())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
            if (!islogedIn) {
                if (getArguments() != null) {
                    bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW",
                            getArguments().getBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW"));
                }
            }
            // Cleared before navigating, so the automatic jump happens once per time the
            // preference is set rather than on every later resume.
            PreferenceManager.CREATE_ACCOUNT_FROM_MOBILE_PAY.setBooleanValue(getContext(), false);
            getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment)
                    instantiate(getContext(), MobilePayLandingScreenFragment.class.getName(), bundle));
        }
    }

    /**
     * call analytics
     */
    private void onAnalyticsStateCalled() {
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|welcome", "mobile pay");
    }

    /**
     * call analyticActionEvent for this screen
     */
    private void clickEventContinue() {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.lh.traffic.pagename", "mobile pay|welcome");
        contextData.put("talrino.lh.traffic.linkName", "Continue");
        contextData.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("mobile pay|welcome", contextData);
    }
}
