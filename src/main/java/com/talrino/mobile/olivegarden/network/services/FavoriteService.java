package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;

import retrofit2.Call;

/**
 * Preferred restaurants of the signed-in user.
 */
public class FavoriteService extends OGBaseService {

    private static FavoriteService mFavoriteService;

    private FavoriteService() {
    }

    public static FavoriteService getInstance() {
        if (mFavoriteService == null) {
            mFavoriteService = new FavoriteService();
        }
        return mFavoriteService;
    }

    /**
     * Adds a restaurant to the user's preferred ones (aAction "add") or makes it the default one
     * (aAction "default"). The reply is the updated profile ("userId", "userInfo") or "error".
     */
    public void setPreferredRestaurant(Context aContext, String aRestaurantId, String aAction,
                                       RetrofitCallBack<String> aCallBack) throws BaseException {
        String lUserId = PreferenceManager.PREF_USERID.getStringValue(aContext);
        Call<String> lCall = getServices(aContext).setPreferredRestaurant(conceptCode, languageValue, commonCert,
                lUserId, aRestaurantId, aAction, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }
}
