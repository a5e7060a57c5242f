package com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayCouponReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayGooglePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayPaypalModel;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.OGBaseService;

import retrofit2.Call;

/**
 * Paying a table bill by its payment code: look up the bill, apply a coupon, pay it with cards /
 * gift cards, PayPal or Google Pay, and report a code whose card checks keep failing. Guests may
 * use all of it; order-bound calls still go through {@link #sendRequest} so a signed-in user's
 * expired session is renewed first. Replies are the raw body, parsed by the caller.
 */
public class MobilePayPaymentServices extends OGBaseService {

    private static MobilePayPaymentServices mMobilePayPaymentServices;

    private MobilePayPaymentServices() {
    }

    public static MobilePayPaymentServices getInstance() {
        if (mMobilePayPaymentServices == null) {
            mMobilePayPaymentServices = new MobilePayPaymentServices();
        }
        return mMobilePayPaymentServices;
    }

    /**
     * Bill (order, items, amounts, paid state) of a payment code such as "123-456-789-012".
     */
    public void getPaymentDetails(Context aContext, String aPaymentCode, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getPaymentDetails(conceptCode, languageValue, aPaymentCode,
                commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Applies or removes (per the model) a coupon on the bill's order.
     */
    public void applyCoupon(Context aContext, String aOrderId, MobilePayCouponReq aModel,
                            RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).applyCoupon(conceptCode, languageValue, aOrderId, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_GET_COUPON, lCall, aCallBack);
    }

    /**
     * Pays the bill with credit cards and/or gift cards.
     */
    public void submitMobilePayPayment(Context aContext, String aOrderId, SubmitMobilePayModel aModel,
                                       RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).submitMobilePayPayment(conceptCode, languageValue, aOrderId,
                commonCert, CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_SUBMIT_ORDER, lCall, aCallBack);
    }

    /**
     * Pays the bill with an authorised PayPal account.
     */
    public void submitMobilePayPaypalPayment(Context aContext, String aOrderId, SubmitMobilePayPaypalModel aModel,
                                             RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).submitMobilePayPaypalPayment(conceptCode, languageValue,
                aOrderId, commonCert, CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_SUBMIT_ORDER, lCall, aCallBack);
    }

    /**
     * Pays the bill with Google Pay payment data.
     */
    public void submitMobilePayGooglePayPayment(Context aContext, String aOrderId, SubmitMobilePayGooglePayModel aModel,
                                                RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).submitMobilePayGooglePayPayment(conceptCode, languageValue,
                aOrderId, commonCert, CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_SUBMIT_ORDER, lCall, aCallBack);
    }

    /**
     * Reports a payment code whose card checks failed too often (model: payment code, concept).
     */
    public void mobilepayLockCheck(Context aContext, LockCheckRequestModel aModel,
                                   RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).mobilepayLockCheck(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }
}
