/*
 * Builds the settings screen. It binds the rows, sets their accessibility descriptions, syncs the
 * push switch with a stored preference, and shows the do-not-sell row only when the site settings
 * enable it and give a URL. onCreateView does this wiring once, while onTabResumed runs on every
 * return and refreshes the header, the build version and the rows that depend on login state.
 * onClick sends each row tap to another fragment in the current tab, or to an outside app for the
 * do-not-sell link. Most of those taps also report link-click analytics through trackAction.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;

public class SettingsFragment extends OGBaseTabFragment implements View.OnClickListener {


    /**
     * Tappable rows, all handled by this fragment's onClick and told apart by view id.
     */
    private RelativeLayout legalContent, faqContent, privacyContent, personalInfoContent, paymentPreferencesContent, loginCreateAccountContent, ccpaContent;
    private TextView nameTextView, languageTextView;
    TextView buildVersionTextView;
    private String language, token;
    private SwitchCompat pushSwitch;
    /**
     * Set only when checkCCPAFromSiteSetting finds the feature enabled with a non-empty URL;
     * onClick checks it again before opening anything.
     */
    private String ccpaUrl;
    private boolean isCardMandateShowed ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        personalInfoContent = view.findViewById(R.id.personalInfoContent);
        paymentPreferencesContent = view.findViewById(R.id.paymentPreferencesContent);
        faqContent = view.findViewById(R.id.faqContent);
        privacyContent = view.findViewById(R.id.privacyContent);
        ccpaContent = view.findViewById(R.id.ccpaContent);
        legalContent = view.findViewById(R.id.legalContent);
        nameTextView = view.findViewById(R.id.firstName);
        loginCreateAccountContent = view.findViewById(R.id.loginCreateContent);
        buildVersionTextView = view.findViewById(R.id.build_version);
        pushSwitch = view.findViewById(R.id.olive_garden_switch);
        personalInfoContent.setContentDescription(getResources().getString(R.string.edit_personal_info_page_title)+", "+getResources().getString(R.string.talk_edit_personal_info));
        paymentPreferencesContent.setContentDescription(getResources().getString(R.string.setting_payment_preferences)+", "+getResources().getString(R.string.talk_payment_preference));
        pushSwitch.setContentDescription(getResources().getString(R.string.push_notivications_label)+", "+getResources().getString(R.string.talk_push_notification));
        faqContent.setContentDescription(getResources().getString(R.string.faq_label)+", "+getResources().getString(R.string.talk_faQ_content));
        privacyContent.setContentDescription(getResources().getString(R.string.privacy_policy_label)+", "+getResources().getString(R.string.talk_privacy_policy));
        legalContent.setContentDescription(getResources().getString(R.string.legal_notice_label)+", "+getResources().getString(R.string.talk_legal_notices));
        // The switch must be bound above before this call, because it reads and styles pushSwitch.
        controlPushNotificationSwitch();
        checkCCPAFromSiteSetting();
        setOnClickListener();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options|Settings", "More Options : Settings");
        return view;
    }

    private void checkCCPAFromSiteSetting() {
        // The stored site settings JSON is parsed into the model; a null result falls into the
        // hiding branch below.
        SiteConfigModel siteConfigModel =  CommonUtils.convertJsonToClass(PreferenceManager.
                SITE_SETTINGS.getStringValue(getActivity()),SiteConfigModel.class);

        // The row is shown only when all three hold: settings parsed, feature enabled, and a
        // non-empty URL; otherwise it is hidden and ccpaUrl stays unset.
        if (siteConfigModel != null && siteConfigModel.isEnableCCPAForApps() && !TextUtils.isEmpty(siteConfigModel.getCcpaDoNotSellUrl())) {
            ccpaUrl = siteConfigModel.getCcpaDoNotSellUrl();
            ccpaContent.setVisibility(View.VISIBLE);
        } else {
            ccpaContent.setVisibility(View.GONE);
        }
    }

    private void controlPushNotificationSwitch() {
        boolean isPushSwitched = PreferenceManager.IS_PUSH_NOTIFICATIONS_ENABLED.getBooleanValue(getContext());
        // The stored state is applied before the listener is attached, so restoring it does not
        // write the preference or reset the push identifier.
        pushSwitch.setChecked(isPushSwitched);
        CommonUtils.setSwitchTrackColor(pushSwitch.isChecked(), pushSwitch, getActivity());

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // The saved notification token is looked up only when enabling; turning the
                 // switch off yields null.
                 token = isChecked? PreferenceManager.NOTIFICATION_TOKEN.getStringValue(getContext()) : null;
                 PreferenceManager.IS_PUSH_NOTIFICATIONS_ENABLED.setBooleanValue(getContext(), isChecked);
                CommonUtils.setSwitchTrackColor(isChecked, pushSwitch, getActivity());

                // The identifier is always cleared first and set again only when a token was
                // found, so turning the switch off leaves it cleared.
                AEPUtils.setPushIdentifier(null);
                if (token != null) {
                    AEPUtils.setPushIdentifier(token);
                }
            }
        });
      }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * All rows share this fragment as their listener, so adding a row needs both a registration
     * here and a case in onClick.
     */
    private void setOnClickListener() {
        personalInfoContent.setOnClickListener(this);
        paymentPreferencesContent.setOnClickListener(this);
        faqContent.setOnClickListener(this);
        privacyContent.setOnClickListener(this);
        ccpaContent.setOnClickListener(this);
        legalContent.setOnClickListener(this);
        loginCreateAccountContent.setOnClickListener(this);

    }

    /**
     * Navigate to other fragments based on user actions
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // One bundle serves every case; only the web-page rows put a value in it, and the login
        // row passes it empty.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.personalInfoContent:
                getTabFragmentManager().addFragmentInCurrentTab((EditProfileInformationsFragment) Fragment.instantiate(getActivity(), EditProfileInformationsFragment.class.getName()));
                trackAction("Edit Personal Information", false);
                break;
            case R.id.paymentPreferencesContent:
                getTabFragmentManager().addFragmentInCurrentTab((PaymentSettingsFragment) Fragment.instantiate(getActivity(), PaymentSettingsFragment.class.getName()));
                trackAction("Payment Preferences", false);
                break;
            case R.id.faqContent:
                // The FAQ, privacy and legal rows all open the same WebViewFragment class and
                // differ only in the SELECTED value they pass.
                bundle.putString("SELECTED", "FAQs");
                getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
                trackAction("FAQs", false);
                break;
            case R.id.privacyContent:
                bundle.putString("SELECTED", "PrivacyPolicy");
                getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
                trackAction("Privacy Policy", false);
                break;
            case R.id.legalContent:
                bundle.putString("SELECTED", "LegalNotices");
                getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
                trackAction("Legal Notices", false);
                break;
            case R.id.loginCreateContent:
                // The flag is set before the login screen opens; onTabResumed sets it back to
                // false when this screen resumes.
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(true);
                getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName(), bundle));
                break;
            // This row skips trackAction and reports through the CCPA tracker instead, and only
            // when a URL is present.
            case R.id.ccpaContent:
                if (!TextUtils.isEmpty(ccpaUrl)) {
                    TalrinoAnalyticUtils.trackActionCCPA(getResources().getString(R.string.settings_page_title));
                    Uri webpage = Uri.parse(ccpaUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    // Starting the intent only when some activity can handle it avoids a crash on
                    // devices with no app for the link.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
        }
    }

    /**
     * Sends a link-click action whose page name is fixed whatever link was tapped. The
     * language-updated entry is added only when the flag is true, and every call in this file
     * passes false.
     */
    public void trackAction(String linkName, boolean isLanguageUpdated) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.lh.traffic.linkName", linkName);
        contextData.put("talrino.lh.traffic.pagename", "More Options|Settings| Edit Personal Information");
        contextData.put("talrino.lh.traffic.linkClick","1");
        if (isLanguageUpdated) {
            contextData.put("talrino.lh.traffic.languageupdated", "1");
        }
      TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options|Settings| Edit Personal Information",contextData);
    }

    /**
     * Refresh the header, build version and login-dependent rows when the tab resumes
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        String name;
        // Clears the flag that the login row set, so it holds only while the login screen opened
        // from here is showing.
        OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(false);
        setHeaderContent(true, getResources().getString(R.string.settings_page_title), true, false);
        setBuildVersion();
        // Logged-in users see the personal info and payment rows with the login row hidden;
        // logged-out users see the login row with personal info hidden.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            name = CommonUtils.getUserName(getActivity());
            nameTextView.setText(name);
            personalInfoContent.setVisibility(View.VISIBLE);
            loginCreateAccountContent.setVisibility(View.GONE);
            paymentPreferencesContent.setVisibility(View.VISIBLE);
            checkCardAcknowledgement();
        } else {
            personalInfoContent.setVisibility(View.GONE);
            loginCreateAccountContent.setVisibility(View.VISIBLE);
        }


    }

    /**
     * A non-empty version string is shown through the version_info format. An empty one is shown
     * as is, leaving the text blank. A null version does not equal "", so it goes through the
     * format branch.
     */
    public void setBuildVersion()
    {
        String currentVersion = CommonUtils.getCurrentAppVersion(getActivity());
        if(!"".equalsIgnoreCase(currentVersion))
        {
            buildVersionTextView.setText(getResources().getString(R.string.version_info,currentVersion));
        }else{
            buildVersionTextView.setText(currentVersion);
        }
    }

}
