/*
 * Reads one boolean argument to pick which title and description to show. When the tab resumes, it
 * sets the header and the analytics state for that mode. It leaves by popping the current tab's
 * stack.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;

/**
 * Explains where to find what the mobile pay screen asks for: the payment code printed on the
 * check (argument {@link MobilePayLandingScreenFragment#KEY_PAYMENT_CODE} true) or the QR code on
 * the check (false). The button returns to the mobile pay screen.
 */
public class MobilePayHelpFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * True unless the arguments say otherwise, so a missing bundle or key shows the payment code
     * help.
     */
    private boolean mIsPaymentCodeHelp = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_pay_help, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Read before the texts are set below, and used again by onTabResumed for the
            // analytics state name.
            mIsPaymentCodeHelp = args.getBoolean(MobilePayLandingScreenFragment.KEY_PAYMENT_CODE, true);
        }
        TextView title = view.findViewById(R.id.mobile_pay_help_title);
        TextView description = view.findViewById(R.id.mobile_pay_help_description);
        title.setText(mIsPaymentCodeHelp ? R.string.mobile_pay_help_payment_code : R.string.mobile_pay_help_qr_code);
        description.setText(mIsPaymentCodeHelp ? R.string.mobile_pay_help_payment_code_description
                : R.string.mobile_pay_help_qr_code_description);
        view.findViewById(R.id.mobile_pay_help_done_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header shows the mobile pay title, and the footer menu is hidden while this screen
        // is up.
        setHeaderContent(true, getString(R.string.mobile_pay_text), true, false);
        setBackButtonListener();
        hideFooterMenu();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                mIsPaymentCodeHelp ? "mobile pay|help|payment code" : "mobile pay|help|qr code", "mobile pay");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mobile_pay_help_done_button) {
            // Removes the top screen of the current tab.
            getTabFragmentManager().popFragmentInCurrentTab();
        }
    }
}
