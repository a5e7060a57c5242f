/*
 * Base for the request services: subclasses build a Retrofit Call through getServices,
 * getServicesCustom or getServicesForSpecial and pass it to sendRequest, which enqueues it on
 * RetrofitNetworkClient. Before a call goes out, sendRequest may sign the user in again. This
 * happens when the user is marked logged in, the service code is in the login-required set, and
 * the minutes since the stored login time have reached the stored timeout. The re-login callback
 * stores the new session time and cookie, then replays the original call through sendRequest. A
 * failed sign-in gets one retry, counted by mReloginCount, before session data is reset and a
 * dialog asks the user to log in.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;
import com.talrino.mobile.olivegarden.utils.InvalidRequestException;

import java.security.GeneralSecurityException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class handles whole app network layer
 */
public abstract class OGBaseService {

    private final static String TAG = "OGBaseService";

    protected String channel = "mobileapp";
    /**
     * Passed by subclasses as the concept argument of most service calls.
     */
    protected String conceptCode = "LH";
    /**
     * Static, so one value is shared by every service subclass and its singleton; changing it
     * changes the language sent by all of them.
     */
    protected static String languageValue = "en_US";
    /**
     * Passed as a flag argument into most service calls built by subclasses.
     */
    protected boolean commonCert = true;
    /**
     * Retry counter for the re-login flow, kept per instance so each singleton service has its
     * own. A value of 0 means no sign-in attempt has failed yet. doReloginFailedProcess raises it
     * to 1 to allow exactly one retry. Success or showReLoginErrorMessage puts it back to 0.
     */
    private int mReloginCount;

    /**
     * Builds the Retrofit interface for the default base URL, choosing the secure setting from
     * Constants.isSecureUrl() on every call.
     */
    protected RetrofitServices getServices(Context aContext) {
        return RetrofitNetworkClient.getServices(aContext, Constants.isSecureUrl());
    }

    /**
     * Same as getServices, but against a base URL supplied by the caller.
     */
    protected RetrofitServices getServicesCustom(Context aContext, String aURL) {
        return RetrofitNetworkClient.getServicesCustom(aContext, Constants.isSecureUrl(), aURL);
    }


    /**
     * Builds the interface from SpecialNetworkClient instead of RetrofitNetworkClient, with the
     * same secure-URL choice.
     */
    protected RetrofitServices getServicesForSpecial(Context context) {
        return SpecialNetworkClient.getServices(context, Constants.isSecureUrl());
    }

    /**
     * Common method to send request and check for user Logged in or not.
     *
     * @param aContext         Context Object
     * @param aServicesCode    Types of services to light security
     * @param aServiceCall     call object
     * @param aRetrofitListner Common callback
     * @throws BaseException All Exceptions in application extends this Exception class
     */
    protected void sendRequest(Context aContext, SERVICE_CODE aServicesCode, Call aServiceCall, RetrofitCallBack aRetrofitListner) throws BaseException {
        // A null context or call throws InvalidRequestException before anything is sent; a null
        // listener is not checked here.
        if (aContext != null && aServiceCall != null) {
            // The re-login check runs only when both the logged-in flag is set and the service
            // needs login, so anonymous users and other services are enqueued directly. For
            // example, a logged-in user calling SERVICE_GET_COUPON after the timeout is signed in
            // again first, while SERVICE_FEEDBACK is always enqueued at once.
            if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(aContext) && isServiceRequiredLogin(aServicesCode)) {
                if (isLoginSessionLimitReached(aContext)) {
                    // The original call is not sent here; the re-login callback passes it back
                    // into sendRequest after a successful sign-in.
                    doReLoginProcess(aContext, aServicesCode, aServiceCall, aRetrofitListner);
                } else {
                    startSendingRequest(aServiceCall, aRetrofitListner);
                }
            } else {
                startSendingRequest(aServiceCall, aRetrofitListner);
            }

        } else {
            throw new InvalidRequestException("Invalid Request");
        }
    }

    /**
     * Re-login Process for particular services
     *
     * @param aContext         Context Object
     * @param aServicesCode    Types of services to light security
     * @param aServiceCall     call object
     * @param aRetrofitListner Common callback
     * @throws BaseException All Exceptions in application extends this Exception class
     */
    public void doReLoginProcess(final Context aContext, final SERVICE_CODE aServicesCode, final Call aServiceCall, final RetrofitCallBack aRetrofitListner) throws BaseException {
        SimpleCrypto lCrypto = SimpleCrypto.getInstance();
        try {
            // The saved cookie is cleared first, so getSavedCookie returns an empty string until
            // saveLogInCookie stores the one from the new login.
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(aContext, "");
            String lEncryptedValue = PreferenceManager.USER_EMAIL.getStringValue(aContext);
            // The stored email is kept encrypted in preferences and is decrypted with the same key
            // used for the password and social ID.
            String lUserEmail = SimpleCrypto.getInstance().decrypt(aContext, "ENCRYPTION_KEY_PLACEHOLDER", lEncryptedValue);

            // Password login and social-ID login take separate sign-in calls. The matching flag is
            // handed to the callback, which writes it back to IS_SOCIAL_LOGIN on success.
            if (!PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(aContext)) {
                String lEAValue = PreferenceManager.EP.getStringValue(aContext);
                String lUserPass = lCrypto.decrypt(aContext, "ENCRYPTION_KEY_PLACEHOLDER", lEAValue);
                AccountService.getInstance().signIn(aContext, lUserEmail, lUserPass, getReLoginCallBack(aContext, aServicesCode, aServiceCall, false, aRetrofitListner));
            } else {
                String lSUID = PreferenceManager.SUID.getStringValue(aContext);
                String lAFB = lCrypto.decrypt(aContext, "ENCRYPTION_KEY_PLACEHOLDER", lSUID);
                AccountService.getInstance().signInWSocialId(aContext, lUserEmail, lAFB, getReLoginCallBack(aContext, aServicesCode, aServiceCall, true, aRetrofitListner));
            }
        } catch (GeneralSecurityException lE) {
            LOG.e(TAG, "Error: ", lE);
            CommonUtils.showForceLoginDialog(aContext);
            aRetrofitListner.onFailure("credentialCorrupted");
        }
    }

    /**
     * Enqueues the request on the network client
     *
     * @param aServiceCall     call object
     * @param aRetrofitListner Common callback
     * @throws BaseException All Exceptions in application extends this Exception class
     */
    private void startSendingRequest(Call aServiceCall, RetrofitCallBack aRetrofitListner) throws BaseException {
        // Enqueuing is asynchronous; the result reaches the caller only through the listener.
        RetrofitNetworkClient.enqueue(aServiceCall, aRetrofitListner);
    }


    /**
     * call back for login success or fail
     *
     * @param aContext         Context Object
     * @param aServicesCode    Types of services to light security
     * @param aServiceCall     call object
     * @param aIsFromSocial    social login
     * @param aRetrofitListner Common callback
     */
    private <T> RetrofitCallBack<String> getReLoginCallBack(final Context aContext, final SERVICE_CODE aServicesCode, final Call aServiceCall, final boolean aIsFromSocial, final RetrofitCallBack<T> aRetrofitListner) {
        // Handles the sign-in result. Success replays the held call, and every failure path goes
        // to doReloginFailedProcess.
        return new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only HTTP 200 is parsed; any other status counts as a failed re-login.
                if (response.code() == 200) {
                    JSONObject lResponseModel;
                    try {
                        // The body is first read as plain JSON. If that fails, it is decrypted
                        // with CommonUtils.decryptMessage and parsed again. If both fail, the
                        // failure path runs and the method returns.
                        lResponseModel = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            lResponseModel = new JSONObject(CommonUtils.decryptMessage(response.body(), aContext));
                        } catch (Exception e1) {
                            doReloginFailedProcess(aContext, aServicesCode, aServiceCall, aRetrofitListner);
                            LOG.e(TAG, "Error: ", e1);
                            return;
                        }
                    }
                    try {
                        Date lCurrentDate = new Date();
                        // An "error" body counts as success only when its message contains "You
                        // are already logged in". In that case the session is restored exactly as
                        // for a normal login.
                        if (lResponseModel.has("error")) {
                            ErrorModel lErrorModel = CommonUtils.convertJsonToClass(lResponseModel.toString(), ErrorModel.class);
                            if (lErrorModel != null && lErrorModel.getError() != null && lErrorModel.getError().getMessage().contains("You are already logged in")) {
                                // Resetting the session time to now makes the replayed sendRequest
                                // see the limit as not reached, instead of starting another
                                // re-login.
                                PreferenceManager.LOGIN_SESSION_TIME.setLongValue(aContext, lCurrentDate.getTime());
                                PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(aContext, true);
                                PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(aContext, aIsFromSocial);
                                saveLogInCookie(aContext, response);
                                mReloginCount = 0;
                                if (aServicesCode != null && aServiceCall != null && aRetrofitListner != null) {
                                    // The replay goes through sendRequest rather than straight to
                                    // enqueue, so the usual checks apply to the original call and
                                    // listener.
                                    sendRequest(aContext, aServicesCode, aServiceCall, aRetrofitListner);
                                }
                            } else {
                                doReloginFailedProcess(aContext, aServicesCode, aServiceCall, aRetrofitListner);
                            }
                        } else {
                            // A 200 body with neither "error" nor "userId" changes no state and
                            // neither replays nor retries.
                            if (lResponseModel.has("userId")) {
                                PreferenceManager.LOGIN_SESSION_TIME.setLongValue(aContext, lCurrentDate.getTime());
                                PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(aContext, true);
                                PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(aContext, aIsFromSocial);
                                saveLogInCookie(aContext, response);
                                mReloginCount = 0;
                                if (aServicesCode != null && aServiceCall != null && aRetrofitListner != null) {
                                    sendRequest(aContext, aServicesCode, aServiceCall, aRetrofitListner);
                                }
                            }
                        }
                    } catch (Exception aE) {
                        LOG.e(TAG, "Error: ", aE);
                        doReloginFailedProcess(aContext, aServicesCode, aServiceCall, aRetrofitListner);
                    }
                } else {
                    doReloginFailedProcess(aContext, aServicesCode, aServiceCall, aRetrofitListner);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network-level failure of the sign-in call takes the same path as a rejected
                // login.
                doReloginFailedProcess(aContext, aServicesCode, aServiceCall, aRetrofitListner);
            }
        };
    }

    /**
     * handles Re-login failure process
     *
     * @param aContext         Context Object
     * @param aServicesCode    Types of services to light security
     * @param aServiceCall     call object
     * @param aRetrofitListner Common callback
     */
    private void doReloginFailedProcess(Context aContext, SERVICE_CODE aServicesCode, Call aServiceCall, RetrofitCallBack aRetrofitListner) {
        // A first failure (count 0) raises the count to 1 and tries the sign-in once more. A
        // second failure (count 1) shows the error dialog. An exception thrown by the retry also
        // ends in the dialog.
        try {
            if (mReloginCount == 0) {
                mReloginCount++;
                doReLoginProcess(aContext, aServicesCode, aServiceCall, aRetrofitListner);
            } else {
                showReLoginErrorMessage(aContext);
            }
        } catch (Exception lE) {
            showReLoginErrorMessage(aContext);
        }
    }

    /**
     * re-login error message
     *
     * @param aContext Context Object
     */
    private void showReLoginErrorMessage(final Context aContext) {
        // Resetting the count lets the next expiry get a fresh sign-in plus one retry. Stored data
        // is cleared through CommonUtils.resetDataAfterLogout before the dialog is built.
        mReloginCount = 0;
        CommonUtils.resetDataAfterLogout(aContext);
        final TalrinoDialog serviceOffDialog = new TalrinoDialog(aContext);
        serviceOffDialog.createDialog(aContext.getResources().getString(R.string.relogin_title), aContext.getResources().getString(R.string.relogin_message), aContext.getResources().getString(R.string.ok_btn), null);
        // The dialog cannot be cancelled, so the user must press OK. OK dismisses it and
        // broadcasts an Intent with action "relogin" for any receiver registered for it.
        serviceOffDialog.setCancelAble(false);
        serviceOffDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceOffDialog.dismiss();
                Intent lReloginIntent = new Intent();
                lReloginIntent.setAction("relogin");
                aContext.sendBroadcast(lReloginIntent);
            }
        });
        // The dialog is shown only if it is not already on screen.
        if (!serviceOffDialog.isShowing()) {
            serviceOffDialog.show();
        }
    }

    /**
     * checks for time limit in app
     *
     * @param aContext Context Object
     * @return limit reached
     */
    public static boolean isLimitReached(Context aContext) {
        // This is the same elapsed-minutes test as isLoginSessionLimitReached, made static so it
        // can be called without a service instance. For example, a login saved 90 minutes ago
        // gives 5,400,000 ms, then 5400 s, then 90 minutes. With a timeout of 60 that returns
        // true. Integer division truncates, so 59 min 59 s counts as 59.
        long lSAvedTime = PreferenceManager.LOGIN_SESSION_TIME.getLongValue(aContext);
        Date lDate = new Date();
        long lDiff = lDate.getTime() - lSAvedTime;
        long lTimeDiff = (lDiff / 1000L) / 60L;
        return lTimeDiff >= PreferenceManager.SESSION_TIME_OUT.getIntegerValue(aContext);

    }

    /**
     * checks for service login required
     *
     * @param aService services used in activity
     * @return service required
     */
    private boolean isServiceRequiredLogin(SERVICE_CODE aService) {
        // Only these codes can trigger re-login; SERVICE_FEEDBACK and the reservation codes fall
        // to default. A null code throws NullPointerException on the switch, but only for a
        // logged-in user, because sendRequest tests the flag first.
        switch (aService) {
            case SERVICE_MANAGE_ORDER:
            case SERVICE_SUBMIT_ORDER:
            case SERVICE_SEARCH_ORDER_BY:
            case SERVICE_GET_PROFILE:
            case SERVICE_UPDATE_PROFILE:
            case SERVICE_UPDATE_PROFILE_EXPRESS:
            case SERVICE_ORDER_LIST:
            case SERVICE_GET_ORDER_DETAILS:
            case SERVICE_GET_COUPON:
            case SERVICE_PAYMENT_SESSION_TOKEN:
            case SERVICE_ORDER_TIMINGS:
            case SERVICE_SUBSCRIBE:
                return true;
            default:
                return false;
        }

    }

    /**
     * checks for user session login max time reached or not
     *
     * @param aContext Context Object
     * @return session limit reached
     */
    public boolean isLoginSessionLimitReached(Context aContext) {
        // sendRequest uses this instance version. Elapsed milliseconds since LOGIN_SESSION_TIME
        // are truncated to whole minutes and compared with SESSION_TIME_OUT, so a difference equal
        // to the timeout already counts as reached.
        long lSAvedTime = PreferenceManager.LOGIN_SESSION_TIME.getLongValue(aContext);
        Date lDate = new Date();
        long lDiff = lDate.getTime() - lSAvedTime;
        long lTimeDiff = (lDiff / 1000L) / 60L;
        return lTimeDiff >= PreferenceManager.SESSION_TIME_OUT.getIntegerValue(aContext);
    }

    /**
     * A missing cookie becomes an empty string, so callers never pass null. Otherwise every
     * occurrence of the escaped character is replaced with "o" before the cookie is used in a
     * call.
     */
    protected String getSavedCookie(Context aContext) {
        String lSavedCookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(aContext);
        if (lSavedCookie == null) {
            lSavedCookie = "";
        } else {
            lSavedCookie = lSavedCookie.replace("\u00f3", "o");
        }
        return lSavedCookie;
    }
}
