/*
 * Each method builds a Retrofit call on the services interface with the shared conceptCode,
 * languageValue, commonCert and saved cookie from OGBaseService, then passes it to
 * RetrofitNetworkClient.enqueue with the caller's callback. This differs from the account calls in
 * ProfileService and PaymentService, which go through sendRequest with a service code. The reply
 * reaches aCallBack later as the raw body string, and the caller parses it.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import retrofit2.Call;

/**
 * Text content: FAQ, privacy, legal notice and terms (JSON with mainContent[{name, content}]),
 * and HTML pages such as specials or the gift-card page. Public content, enqueued directly.
 */
public class TextBasedService extends OGBaseService {

    private static TextBasedService mTextBasedService;

    private TextBasedService() {
    }

    /**
     * Created on the first call and kept in the static field, so every later caller shares that
     * one instance.
     */
    public static TextBasedService getInstance() {
        if (mTextBasedService == null) {
            mTextBasedService = new TextBasedService();
        }
        return mTextBasedService;
    }

    /**
     * FAQ content needs no request body, only the shared values and cookie; if getServices throws
     * BaseException, it reaches the caller and enqueue is never reached.
     */
    public void getFaqs(Context aContext, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getFaqs(conceptCode, languageValue, commonCert,
                getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    public void getPrivacy(Context aContext, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getPrivacy(conceptCode, languageValue, commonCert,
                getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    public void getLegal(Context aContext, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getLegal(conceptCode, languageValue, commonCert,
                getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    public void getTermsConditions(Context aContext, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getTermsConditions(conceptCode, languageValue, commonCert,
                getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * HTML of a content page: "specials", "specials/&lt;offer id&gt;", "gift-card-triage",
     * "orderconfirmation".
     */
    public void getSpecialNewsService(Context aContext, String aPage, RetrofitCallBack<String> aCallBack) throws BaseException {
        // aPage is passed on unchanged, so for an offer page the caller builds the path itself,
        // for example "specials/" followed by the offer id.
        Call<String> lCall = getServices(aContext).getSpecialNewsService(conceptCode, languageValue, aPage,
                commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }
}
