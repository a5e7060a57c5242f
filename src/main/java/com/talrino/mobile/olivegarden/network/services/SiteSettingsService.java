/*
 * Settings lookups behind a lazily created singleton. Each method enqueues directly on
 * RetrofitNetworkClient instead of going through sendRequest. That means no null check on the
 * context or call and no re-login, whatever the login state.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppCriticalStatusResponseModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import retrofit2.Call;

/**
 * This class is responsible for Settings related services
 */

public class SiteSettingsService extends OGBaseService {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static SiteSettingsService mSiteSettingsService;

    private SiteSettingsService() {
    }

    /**
     * for singleTon
     *
     * @return site settings service
     */
    public static SiteSettingsService getInstance() {
        if (mSiteSettingsService == null) {
            mSiteSettingsService = new SiteSettingsService();
        }
        return mSiteSettingsService;
    }


    /**
     * @param aCONTEXT       Context
     * @param aLanguageType  language
     * @param aCallBack      callBack
     * @throws BaseException
     */
    public void getSiteSettingsDetails(Context aCONTEXT, String aLanguageType, RetrofitCallBack<String> aCallBack) throws BaseException {
        // Both the shared languageValue and the caller's aLanguageType are sent, and the
        // certificate flag is the literal true rather than commonCert.
        Call lSiteSettingsService = getServices(aCONTEXT).siteSettingsService(conceptCode, languageValue, aLanguageType, true, getSavedCookie(aCONTEXT));
        RetrofitNetworkClient.enqueue(lSiteSettingsService, aCallBack);

    }

    /**
     * calls Nutrition disclaimer message service
     *
     * @param aContext CONTEXT
     * @param aCallBack      callBack
     * @throws BaseException
     */
    public void getNutritionDisclaimer(Context aContext, RetrofitCallBack<String> aCallBack) throws BaseException {
        // All arguments except the language and cookie are literals, so changing conceptCode does
        // not affect this call.
        Call nutritionDisclaimerService = getServices(aContext).nutritionDisclaimerService("LH", languageValue, "mobileapp", "nutritionDisclaimer", "json", true, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(nutritionDisclaimerService, aCallBack);
    }

    public void getAppCriticalStatus(Context aContext, String aUrl, RetrofitCallBack<AppCriticalStatusResponseModel> aCallBack) throws BaseException {
        // The caller supplies the full URL, and no cookie or concept arguments are sent.
        Call criticalStatusService = getServices(aContext).siteAppCriticalStatusService(aUrl);
        RetrofitNetworkClient.enqueue(criticalStatusService, aCallBack);
    }

}
