/*
 * Reservation endpoints behind a lazily created singleton. Each method serialises its model with
 * CommonUtils.getRequestBody, adds the saved cookie, the fixed "012" and "MOBILEAPP" arguments,
 * conceptCode, languageValue and commonCert, then hands the Call to sendRequest. None of the
 * reservation service codes used here is in OGBaseService's login-required list, so these requests
 * are enqueued without a session-expiry re-login.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Email;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.CheckReservationRequestModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationCancelModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationPayloadModel;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * this class is responsible for reservation related services
 */

public class ReservationService extends OGBaseService {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static ReservationService mReservationService;

    private ReservationService() {
    }

    /**
     * @return reservation service object
     */
    public static ReservationService getInstance() {
        if (mReservationService == null) {
            mReservationService = new ReservationService();
        }
        return mReservationService;
    }

    /**
     * The store ID is passed as its own argument, separate from the serialised request model.
     */
    public void checkReservation(Context aContext, String aStoreId, CheckReservationRequestModel aCheckReservationRequestModel, RetrofitCallBack aRetrofitCallBack) throws BaseException {
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aCheckReservationRequestModel);
        String lSavedCookie = getSavedCookie(aContext);

        Call<String> lCall = getServices(aContext).checkReservation("012", aStoreId, "MOBILEAPP", conceptCode, lBody, languageValue, commonCert, lSavedCookie);
        sendRequest(aContext, SERVICE_CODE.SERVICE_CHECK_RESERVATION, lCall, aRetrofitCallBack);
    }

    public void searchReservation(Context aContext, String aEmailId, RetrofitCallBack aCallBack) throws BaseException {
        // The bare email string is wrapped in an Email model so that it serialises as a JSON body.
        Email lEmail = new Email(aEmailId);
        RequestBody lBody = CommonUtils.getRequestBody(aContext, lEmail);
        String lSavedCookie = getSavedCookie(aContext);
        Call<String> lCall = getServices(aContext).searchReservation("012", "MOBILEAPP", conceptCode, languageValue, commonCert, lBody, lSavedCookie);
        sendRequest(aContext, SERVICE_CODE.SERVICE_SEARCH_RESERVATION, lCall, aCallBack);
    }

    public void cancelReservation(Context aContext, ReservationCancelModel aModel, RetrofitCallBack aCallBack) throws BaseException {
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aModel);
        String lSavedCookie = getSavedCookie(aContext);
        Call<String> lCall = getServices(aContext).cancelReservation("012", "MOBILEAPP", conceptCode, languageValue, commonCert, lBody, lSavedCookie);
        sendRequest(aContext, SERVICE_CODE.SERVICE_CANCEL_RESERVATION, lCall, aCallBack);
    }

    /**
     * The reservation ID is passed separately from the payload, which holds the updated details.
     */
    public void updateReservation(Context aContext, ReservationPayloadModel aModel, String aReservationId, RetrofitCallBack aCallBack) throws BaseException {
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aModel);
        String lSavedCookie = getSavedCookie(aContext);
        Call<String> lCall = getServices(aContext).updateReservation("012", aReservationId, "MOBILEAPP", conceptCode, languageValue, commonCert, lBody, lSavedCookie);
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_RESERVATION, lCall, aCallBack);
    }

    /**
     * Confirming a reservation calls the createReservation endpoint with the store ID and payload.
     */
    public void confirmReservation(Context aContext, ReservationPayloadModel aModel, String aStoreId, RetrofitCallBack aRetrofitCallBack) throws BaseException {
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aModel);
        String lSavedCookie = getSavedCookie(aContext);
        Call<String> lCall = getServices(aContext).createReservation("012", aStoreId, "MOBILEAPP", conceptCode, languageValue, commonCert, lBody, lSavedCookie);
        sendRequest(aContext, SERVICE_CODE.SERVICE_CREATE_RESERVATION, lCall, aRetrofitCallBack);
    }
}
