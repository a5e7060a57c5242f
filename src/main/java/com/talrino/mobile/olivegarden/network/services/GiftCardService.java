package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceReqModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import retrofit2.Call;

/**
 * Gift card balance look-up. Open to guests, so it is enqueued without a session check.
 */
public class GiftCardService extends OGBaseService {

    private static GiftCardService mGiftCardService;

    private GiftCardService() {
    }

    public static GiftCardService getInstance() {
        if (mGiftCardService == null) {
            mGiftCardService = new GiftCardService();
        }
        return mGiftCardService;
    }

    /**
     * Balance of the gift card (number, PIN, origin) in the model; raw body with the balance or
     * "error".
     */
    public void checkGiftCardBalance(Context aContext, GiftCardBalanceReqModel aModel,
                                     RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).checkGiftCardBalance(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }
}
