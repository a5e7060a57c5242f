package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;

import retrofit2.Call;

/**
 * Card tokenisation support: the keys for the Payeezy route (security token), the session for
 * the CORS route (session token), validation of a tokeniser nonce, and the e-mailed receipt of a
 * paid bill. Replies are the raw body, parsed (or decrypted) by the caller.
 */
public class PaymentService extends OGBaseService {

    private static PaymentService mPaymentService;

    private PaymentService() {
    }

    public static PaymentService getInstance() {
        if (mPaymentService == null) {
            mPaymentService = new PaymentService();
        }
        return mPaymentService;
    }

    /**
     * RSA public key, API key and token id for the transaction type in the model (e.g.
     * "profileRSAToken", "ToGoRSAToken", "MobilePayRSAToken").
     */
    public void getSecurityToken(Context aContext, GetSecurityTokenModel aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getSecurityToken(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, lCall, aCallBack);
    }

    /**
     * Session token, correlation id and customer id for the CORS card tokeniser.
     */
    public void getSessionToken(Context aContext, SessionTokenReq aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getSessionToken(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, lCall, aCallBack);
    }

    /**
     * Validates a tokeniser nonce against the card token; the reply has "status": "success".
     */
    public void validateToken(Context aContext, ValidateTokenModel aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).validateToken(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, lCall, aCallBack);
    }

    /**
     * E-mails the receipt of a paid order to the address in the model.
     */
    public void sendEmailReceipt(Context aContext, String aOrderId, EmailTemplateReq aModel,
                                 RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).sendEmailReceipt(conceptCode, languageValue, aOrderId,
                commonCert, CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_GET_ORDER_DETAILS, lCall, aCallBack);
    }
}
