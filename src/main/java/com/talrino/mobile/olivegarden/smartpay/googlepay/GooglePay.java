package com.talrino.mobile.olivegarden.smartpay.googlepay;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Google Pay rules of the payment screen: whether the device can pay with Google Pay, and
 * whether an order's pickup date is close enough for a Google Pay payment.
 */
public class GooglePay {

    private static final String TAG = "GooglePay";
    /** Format of the order's pickup date. */
    private static final String PICKUP_DATE_FORMAT = "MM/dd/yyyy";

    private static GooglePay sGooglePay;

    private GooglePay() {
    }

    public static GooglePay getInstance() {
        if (sGooglePay == null) {
            sGooglePay = new GooglePay();
        }
        return sGooglePay;
    }

    /**
     * Asks the payments client whether the user can pay with a card accepted here; the task
     * gives true when the Google Pay button should be shown.
     */
    public Task<Boolean> possiblyShowGooglePayButton(PaymentsClient paymentsClient) {
        Optional<JSONObject> request = PaymentsUtil.getIsReadyToPayRequest();
        if (paymentsClient == null || !request.isPresent()) {
            return Tasks.forResult(false);
        }
        return paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(request.get().toString()));
    }

    /**
     * Whether the pickup date lies no more than thresholdDays days after today (a date today or
     * earlier, or no date at all, is allowed).
     *
     * @param pickupDate    pickup date as MM/dd/yyyy
     * @param thresholdDays how many days ahead Google Pay may be used
     */
    public boolean isGPayAllowedForThisDay(String pickupDate, int thresholdDays) {
        if (pickupDate == null || pickupDate.trim().isEmpty()) {
            return true;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(PICKUP_DATE_FORMAT, Locale.US);
            format.setLenient(false);
            Date pickup = format.parse(pickupDate.trim());
            Date today = format.parse(format.format(Calendar.getInstance().getTime()));
            // Rounded, so a 23- or 25-hour day at a daylight-saving change still counts as one.
            long days = Math.round((pickup.getTime() - today.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
            return days <= thresholdDays;
        } catch (ParseException e) {
            LOG.e(TAG, "Error: ", e);
            return false;
        }
    }
}
