/*
 * Supports the mobile pay flow: payment-code checks, alerts and a failure lockout. Each failed
 * code is recorded in a local Room database with a count and the time of its last failure.
 * isPaymentCodeBlocked first clears records using a one-day cutoff, then compares the stored count
 * against getAttemptThreshold, which comes from site configuration. validatePaymentCode and
 * formatPaymentCode work on the raw code string, and startBrowserMobilePay opens a web page for a
 * code.
 */
package com.talrino.mobile.olivegarden.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.room.Room;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * MobilePayUtils is used in Mobile pay Flow and locking functionality.
 */
public class MobilePayUtils {

    private static final String TAG = "MobilePayUtils";

    /**
     * Equals 24 × 60 × 60 × 1000 milliseconds.
     */
    public static final long ONE_DAY_IN_MILLIS = 86400000;

    /**
     * Show Alert Popup
     */
    public static void showPaymentCheckedAlert() {
        Context context = CommonUtils.getActivity();
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showErrorDialog(context,
                context.getString(R.string.payment_checked_title),
                context.getString(R.string.payment_checked_message),
                context.getString(R.string.ok_got_it_btn),
                null);
    }

    /**
     * payment Code Locked Alert
     */
    public static void paymentCodeLockedAlert() {
        Context context = CommonUtils.getActivity();
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showErrorDialog(context,
                "",
                context.getString(R.string.mobile_pay_charge_back_error_message),
                context.getString(R.string.ok_button),
                "");
    }

    /**
     * Method for Update/insert Error Mobile payment to local Data base
     *
     * @param errorStatus payment code that failed
     */
    public static void setErrorMobilePayToDatabase(Context context, String errorStatus) {
        // The database is built again on each call, and main-thread queries are allowed, so the
        // lookup and write run synchronously on the calling thread.
        AppDatabase db = Room.databaseBuilder(context, AppDatabase.class,
                "blocked-payment-code").allowMainThreadQueries().build();
        BlockedPaymentCode blockedPaymentCode = db.blockedPaymentCodeDAO().loadByCode(errorStatus);

        // A known code has its count raised by one and its errorTime reset to now; an unseen code
        // starts at a count of 1.
        if (blockedPaymentCode != null) {
            int errorCount = blockedPaymentCode.errorCount;
            blockedPaymentCode.errorCount = ++errorCount;
            blockedPaymentCode.errorTime = Calendar.getInstance().getTimeInMillis();
            db.blockedPaymentCodeDAO().update(blockedPaymentCode);
        } else {
            BlockedPaymentCode model = new BlockedPaymentCode();
            model.code = errorStatus;
            model.errorCount = 1;
            model.errorTime = Calendar.getInstance().getTimeInMillis();
            db.blockedPaymentCodeDAO().insert(model);
        }
    }

    /**
     * Check local Data base for Locked payment code
     */
    public static boolean isPaymentCodeBlocked(Context context, String paymentCode) {
        AppDatabase db = Room.databaseBuilder(context,
                AppDatabase.class, "blocked-payment-code").allowMainThreadQueries().build();

        long currentMills = Calendar.getInstance().getTimeInMillis();
        // Before the lookup, deleteExpiredCode is passed a cutoff of one day before now.
        db.blockedPaymentCodeDAO().deleteExpiredCode(currentMills - ONE_DAY_IN_MILLIS);

        BlockedPaymentCode blockedPaymentCode =
                db.blockedPaymentCodeDAO().loadByCode(paymentCode);
        // With the default threshold of 3, a code is blocked once its third failure has been
        // recorded.
        if (blockedPaymentCode != null &&
                blockedPaymentCode.errorCount >= getAttemptThreshold(context)) {
            return true;
        } else
            return false;
    }

    public static int getAttemptThreshold(Context context) {
        SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getSiteConfig(context);
        int payAttemptThreshold;
        // Defaults to 3 attempts; a site-config value replaces it unless that value is 0.
        payAttemptThreshold = 3;
        if (siteConfig != null) {
            if (siteConfig.getmPayAttemptsThreshold() != 0) {
                payAttemptThreshold = siteConfig.getmPayAttemptsThreshold();
            }
        }
        return payAttemptThreshold;
    }

    /**
     * Shows an alert dialog with an OK button.
     */
    public static void showAlertDialog(String title, String message) {
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showDialog(CommonUtils.getActivity(), title, message,
                CommonUtils.getActivity().getString(R.string.ok_btn),
                null,
                new DialogInterface.OnClickListener() {
                    // The click listener does nothing, so the button only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                null);
    }

    /**
     * validate payment code
     */
    public static boolean validatePaymentCode(String paymentCode) {
        // The code must be non-null, because trim is called on it before any check.
        return !TextUtils.isEmpty(paymentCode.trim()) && validate(paymentCode);
    }

    public static boolean validate(String paymentCode) {
        // The pattern is matched against the untrimmed code, so surrounding spaces fail. The
        // repeated group needs at least 10 digits and nothing else: "1234567890" passes, and
        // "123456789" fails.
        return !TextUtils.isEmpty(paymentCode.trim()) &&
                isPatternValid(paymentCode, Pattern.compile("^([0-9]+){10}$"));
    }

    /**
     * check Regular expression for payment code
     */
    public static boolean isPatternValid(final String s, final Pattern pattern) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return pattern.matcher(s).matches();
    }

    /**
     * Load web link for mobile pay
     */
    public static void startBrowserMobilePay(String payCode) {
        // The code is appended to the path as given, without encoding.
        Intent finalIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.dining.example/mobile-pay/" + payCode));
        CommonUtils.getActivity().startActivity(finalIntent);
    }

    /**
     * check if authenticate enabled
     */
    public static boolean isAuthenticatedEnabled(Context mContext) {
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getSiteConfig(mContext);
        // Returns true when no site configuration is available.
        return siteConfigModel == null || siteConfigModel.getMobilePay().isEnabledForAuthenticated();
    }

    /**
     * format payCode to be xxx-xxx-xxx-xxx
     */
    public static String formatPaymentCode(String paymentCode) {
        MessageFormat paymentFormatter = new MessageFormat("{0}-{1}-{2}-{3}");
        // The code is split as 3-3-3-rest, so "123456789012" becomes "123-456-789-012" and a
        // 10-digit code ends with one digit. Inputs must have at least 9 characters for the
        // substrings, and codes longer than 12 are returned unchanged.
        if (paymentCode.length() <= 12) {
            return paymentFormatter.format(new String[]{
                    paymentCode.substring(0, 3),
                    paymentCode.substring(3, 6),
                    paymentCode.substring(6, 9),
                    paymentCode.substring(9)
            });
        } else
            //payCode format unsuccessful
            return paymentCode;
    }

}
