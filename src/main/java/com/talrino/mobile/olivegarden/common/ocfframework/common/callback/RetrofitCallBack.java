/*
 * Base Retrofit callback that adds cookie-saving helpers and a message-only failure shortcut;
 * subclasses still implement onResponse and onFailure(Call, Throwable) and call the cookie helpers
 * with the response they received.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.callback;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.ServiceException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base Retrofit callback with helpers shared by all requests,
 * e.g. saving the latest cookie from a response.
 *
 * @param <T>
 */
public abstract class RetrofitCallBack<T> implements Callback<T> {
    private static final String TAG = RetrofitCallBack.class
            .getSimpleName();

    public void saveLogInCookie(Context context, Response<T> response) {
        CommonUtils.saveLatestCookie(context, response.raw().headers());

    }

    /**
     * Stores the response's cookie headers only while the logged-in preference is false, so a
     * logged-in session's cookie is not overwritten here; saveLogInCookie above stores them
     * unconditionally.
     */
    public void saveCookie(Context context, Response<T> response) {
        if (!PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(context)) {
            CommonUtils.saveLatestCookie(context, response.raw().headers());
        }
    }

    public void onFailure(String message) {
        // Passes a null Call, so any onFailure implementation reached this way must not
        // dereference the call.
        onFailure(null, new ServiceException(message));
    }
}
