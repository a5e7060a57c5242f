package com.talrino.mobile.olivegarden.geofence;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Helpers of the curbside-arrival (geofence) feature.
 */
public final class GeofenceUtils {

    /**
     * Digits kept from an order number, so the value always fits an int.
     */
    private static final int MAX_DIGITS = 9;

    private GeofenceUtils() {
    }

    /**
     * A stable int for an order id, used as notification id and request code: the id's digits,
     * the last nine when it has more (e.g. "OG-1234567890123" gives 567890123). An id without
     * digits gives a non-negative hash of the text; null gives 0.
     */
    public static int trimAnyNumberToInt(String value) {
        if (value == null) {
            return 0;
        }
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return value.hashCode() & 0x7fffffff;
        }
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(digits.length() - MAX_DIGITS);
        }
        return Integer.parseInt(digits);
    }

    /**
     * A two-button alert that stays until one of the buttons is chosen. Nothing is shown when
     * the activity is gone.
     */
    public static void showAlertDialog(Activity activity, String title, String message,
                                       String positiveLabel, DialogInterface.OnClickListener positiveListener,
                                       String negativeLabel, DialogInterface.OnClickListener negativeListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(negativeLabel, negativeListener)
                .show();
    }
}
