package com.lormeto.cyfsecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Receives what {@link CYFWebViewService} broadcasts when a profiling run ends: the result
 * (data, values, supported flag, status code), a cancel (page error) or a stop (set-up failure).
 * The extras are read under the service's own (hidden) key names; the last outcome is kept for
 * the SDK to read.
 */
public class CYFWebViewBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = "CYFWebViewBroadCastReceiver";

    /** How a profiling run ended. */
    public enum Outcome { RESULT, CANCELLED, STOPPED }

    private static Outcome sLastOutcome;
    private static Bundle sLastExtras;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Outcome outcome;
        if (isTrue(extras, CYFWebViewService.cancelExtraKey)) {
            outcome = Outcome.CANCELLED;
        } else if (isTrue(extras, CYFWebViewService.stopExtraKey)) {
            outcome = Outcome.STOPPED;
        } else {
            outcome = Outcome.RESULT;
        }
        synchronized (CYFWebViewBroadCastReceiver.class) {
            sLastOutcome = outcome;
            sLastExtras = new Bundle(extras);
        }
        LOG.d(TAG, "profiling run ended: " + outcome);
    }

    /** The outcome of the last run received; null when none was. */
    public static synchronized Outcome getLastOutcome() {
        return sLastOutcome;
    }

    /** The extras of the last run received (under the service's key names); null when none. */
    public static synchronized Bundle getLastExtras() {
        return sLastExtras == null ? null : new Bundle(sLastExtras);
    }

    private static boolean isTrue(Bundle extras, String key) {
        if (key == null) {
            return false;
        }
        Object value = extras.get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
