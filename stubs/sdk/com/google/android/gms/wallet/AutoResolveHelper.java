// Stand-in for the Google Pay client library (not served here): answers as a payer who did not pay.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

/**
 * Turns the outcome of a payments task into an activity result, delivered to the activity's
 * onActivityResult with the caller's request code on the main thread: RESULT_OK with the payment
 * data, RESULT_CANCELED when the task was cancelled (or failed as cancelled), else
 * {@link #RESULT_ERROR} with the failure's {@link Status}.
 */
public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String TAG = "AutoResolveHelper";
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> done) {
                if (done.isCanceled()) {
                    deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
                } else if (done.isSuccessful()) {
                    Intent data = new Intent();
                    Object result = done.getResult();
                    if (result instanceof PaymentData) {
                        data.putExtra(PaymentData.EXTRA_PAYMENT_DATA, ((PaymentData) result).toJson());
                    }
                    deliver(activity, requestCode, Activity.RESULT_OK, data);
                } else {
                    Exception e = done.getException();
                    Status status = e instanceof ApiException ? ((ApiException) e).getStatus()
                            : new Status(CommonStatusCodes.INTERNAL_ERROR, e == null ? null : e.getMessage());
                    if (status.getStatusCode() == CommonStatusCodes.CANCELED) {
                        deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
                    } else {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_STATUS, status);
                        deliver(activity, requestCode, RESULT_ERROR, data);
                    }
                }
            }
        });
    }

    /** The status of a failed result, or null when the intent carries none. */
    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, requestCode, resultCode, data);
                return;
            } catch (NoSuchMethodException e) {
                // Look in the superclass.
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "could not deliver the result", e);
                return;
            }
        }
    }
}
