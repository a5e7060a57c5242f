package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ResetPasswordReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UpdateCard;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfile;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.VerifyResetPasswordReqModel;
import com.talrino.mobile.olivegarden.network.model.CreateAccount;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Account services: sign-in (password or social id), sign-up, profile, password reset and the
 * saved cards of the account. Calls made before a session exists (sign-in, sign-up, password
 * reset) are enqueued directly; calls on the account go through {@link #sendRequest}, so an
 * expired session is renewed first. Every reply is the raw body, parsed by the caller.
 */
public class AccountService extends OGBaseService {

    private static AccountService mAccountService;

    private AccountService() {
    }

    public static AccountService getInstance() {
        if (mAccountService == null) {
            mAccountService = new AccountService();
        }
        return mAccountService;
    }

    /**
     * Signs in with e-mail and password. Body {"email", "password"}; the reply carries "userId"
     * (or "error") and the session cookie, which the caller saves.
     */
    public void signIn(Context aContext, String aEmail, String aPassword, RetrofitCallBack aCallBack) throws BaseException {
        Map<String, String> lBody = new LinkedHashMap<>();
        lBody.put("email", aEmail);
        lBody.put("password", aPassword);
        Call<String> lCall = getServices(aContext).signIn(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        // Not through sendRequest: a sign-in must never wait for a re-login (which is itself a
        // sign-in).
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Signs in with e-mail and the user id of a social network. Body {"email", "socialId"}.
     */
    public void signInWSocialId(Context aContext, String aEmail, String aSocialId, RetrofitCallBack aCallBack) throws BaseException {
        Map<String, String> lBody = new LinkedHashMap<>();
        lBody.put("email", aEmail);
        lBody.put("socialId", aSocialId);
        Call<String> lCall = getServices(aContext).signInWSocialId(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Creates an account from the sign-up form.
     */
    public void signUp(Context aContext, CreateAccount aCreateAccount, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).signUp(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aCreateAccount), getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Reads the profile of a user id.
     */
    public void getProfileDetails(Context aContext, UserId aUserId, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getProfileDetails(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aUserId), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_GET_PROFILE, lCall, aCallBack);
    }

    /**
     * Links a social sign-in to the existing account described by the profile.
     */
    public void relinkAccount(Context aContext, UserProfile aUserProfile, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).relinkAccount(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aUserProfile), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Sets a new password with the token of a reset link.
     */
    public void resetPassword(Context aContext, ResetPasswordReqModel aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).resetPassword(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Asks for a reset-password e-mail. Body {"email"}.
     */
    public void resetPasswordByEmail(Context aContext, String aEmail, RetrofitCallBack aCallBack) throws BaseException {
        Map<String, String> lBody = new LinkedHashMap<>();
        lBody.put("email", aEmail);
        Call<String> lCall = getServices(aContext).resetPasswordByEmail(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Checks the token and user id of a reset link before the new password is asked for.
     */
    public void verifyPassword(Context aContext, VerifyResetPasswordReqModel aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).verifyPassword(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Adds, updates or deletes a saved card; the action is in the model's transaction.
     */
    public void updateCardDetails(Context aContext, CreditDebitCardDetails aDetails, RetrofitCallBack<String> aCallBack) throws BaseException {
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aDetails);
        Call<String> lCall = getServices(aContext).updateCardDetails(conceptCode, languageValue, commonCert,
                lBody, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Makes a saved card the default one (transaction action "default").
     */
    public void callDefaultCardDetails(Context aContext, CreditDebitCardDetails aDetails, RetrofitCallBack<String> aCallBack) throws BaseException {
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aDetails);
        Call<String> lCall = getServices(aContext).callDefaultCardDetails(conceptCode, languageValue, commonCert,
                lBody, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Updates expiry, security code and billing address of a saved card, found by its token.
     */
    public void updateCard(Context aContext, UpdateCard aUpdateCard, RetrofitCallBack<String> aCallBack) throws BaseException {
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aUpdateCard);
        Call<String> lCall = getServices(aContext).updateCard(conceptCode, languageValue, commonCert,
                lBody, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }
}
