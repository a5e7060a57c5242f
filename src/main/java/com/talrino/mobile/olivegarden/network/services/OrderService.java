/*
 * Order endpoints behind a lazily created singleton built on OGBaseService. Each method gathers
 * its arguments or a request body, usually adds conceptCode, languageValue, commonCert and the
 * saved cookie, and gets the Call from getServices. It then hands the call to sendRequest with a
 * service code that decides whether an expired session forces a re-login first. submitOrders
 * copies an order held in a CreateOrders into a SubmitOrderModel before sending, while
 * createOrders sends the CreateOrders itself. Results reach callers only through the supplied
 * RetrofitCallBack.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderStatusSummaryPojo;
import com.talrino.mobile.olivegarden.network.model.FeedbackModel;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Orders services
 */
public class OrderService extends OGBaseService {

    /**
     * The single shared instance, so every order request shares one mReloginCount.
     */
    private static OrderService mOrderService;

    private OrderService() {
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static OrderService getInstance() {
        if (mOrderService == null) {
            mOrderService = new OrderService();
        }
        return mOrderService;
    }

    /**
     * @param aContext         Context
     * @param aSubmitOrder     SubmitOrderModel
     * @param aCreateOrder     CreateOrders
     * @param aRetrofitCallBack RetrofitCallBack
     * @throws BaseException BaseException
     */
    public void submitOrders(Context aContext, SubmitOrderModel aSubmitOrder, CreateOrders aCreateOrder, RetrofitCallBack aRetrofitCallBack) throws BaseException {
        // The caller's CreateOrders is modified here. Its page name becomes "payment", and that
        // value is copied into the submit model further down, so submitted orders always carry
        // "payment".
        aCreateOrder.setPageName("payment");
        // Fields are copied one by one. A field added to CreateOrders is not submitted unless a
        // matching line is added to this list.
        aSubmitOrder.setUserInfo(aCreateOrder.getUserInfo());
        aSubmitOrder.setSilverwareQty(aCreateOrder.getSilverwareQty());
        aSubmitOrder.setIncludeSilverware(aCreateOrder.getIncludeSilverware());
        aSubmitOrder.setInstructions(aCreateOrder.getInstructions());
        aSubmitOrder.setRestaurantId(aCreateOrder.getRestaurantId());
        aSubmitOrder.setPickupTime(aCreateOrder.getPickupTime());
        aSubmitOrder.setOrderName(aCreateOrder.getOrderName());
        aSubmitOrder.setPickupDate(aCreateOrder.getPickupDate());
        aSubmitOrder.setPickUpName(aCreateOrder.getPickUpName());
        aSubmitOrder.setRemoveCouponFromOrder(aCreateOrder.isRemoveCouponFromOrder());
        aSubmitOrder.setMenus(aCreateOrder.getMenus());
        aSubmitOrder.setBreadIncluded(aCreateOrder.isBreadIncluded());
        aSubmitOrder.setCondimentsList(aCreateOrder.getCondimentsList());
        aSubmitOrder.setMenuPeriodCheck(aCreateOrder.isMenuPeriodCheck());
        aSubmitOrder.setReOrderFlow(aCreateOrder.isReOrderFlow());
        aSubmitOrder.setDeliveryTime(aCreateOrder.getDeliveryTime());
        aSubmitOrder.setDeliveryDate(aCreateOrder.getDeliveryDate());
        aSubmitOrder.setCateringInfo(aCreateOrder.getCateringInfo());
        aSubmitOrder.setDeliveryInstruction(aCreateOrder.getDeliveryInstruction());
        aSubmitOrder.setGiftCards(aCreateOrder.getGiftCards());
        aSubmitOrder.setOrderType(aCreateOrder.getOrderType());
        aSubmitOrder.setCarSideEnabled(aCreateOrder.getCarSideEnabled());
        aSubmitOrder.setCarType(aCreateOrder.getCarType());
        aSubmitOrder.setCarColor(aCreateOrder.getCarColor());
        aSubmitOrder.setIgnoreAddressValidation(aCreateOrder.isIgnoreAddressValidation());
        aSubmitOrder.setIncludePlate(aCreateOrder.isIncludePlate());
        aSubmitOrder.setPlateQty(aCreateOrder.getPlateQty());
        aSubmitOrder.setIncludeBowl(aCreateOrder.isIncludeBowl());
        aSubmitOrder.setBowlQty(aCreateOrder.getBowlQty());
        aSubmitOrder.setIncludeCup(aCreateOrder.isIncludeCup());
        aSubmitOrder.setCupQty(aCreateOrder.getCupQty());
        aSubmitOrder.setIncludeIce(aCreateOrder.isIncludeIce());
        aSubmitOrder.setIceQty(aCreateOrder.getIceQty());
        aSubmitOrder.setPageName(aCreateOrder.getPageName());
        // The action type is fixed to "submitOrder" whatever the caller set.
        aSubmitOrder.setActionType("submitOrder");
        String lSavedCookie = getSavedCookie(aContext);
        // The body is serialised only after every field has been copied, so it reflects the full
        // copied order.
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aSubmitOrder);

        Call submitOrderService = getServices(aContext).submitOrderService(conceptCode, languageValue, commonCert, lBody, lSavedCookie);
        // SERVICE_MANAGE_ORDER is in the login-required set, so an expired session signs in again
        // before the order is submitted.
        sendRequest(aContext, SERVICE_CODE.SERVICE_MANAGE_ORDER, submitOrderService, aRetrofitCallBack);
    }

    /**
     * @param aContext         Context
     * @param aOrders          CreateOrders
     * @param aUpdateView      String
     * @param aRetrofitCallBack RetrofitCallBack
     * @throws BaseException BaseException
     */
    public void createOrders(Context aContext, CreateOrders aOrders, String aUpdateView, RetrofitCallBack<String> aRetrofitCallBack) throws BaseException {
        // The page name comes from the caller's view and overwrites any earlier value on the
        // caller's object.
        aOrders.setPageName(aUpdateView);
        // A null or empty coupon code sets the remove-coupon flag to true. With a code such as a
        // non-empty string, the flag keeps whatever value the caller gave it.
        if (CommonUtils.isEmptyTextOrNull(aOrders.getCouponCode()))
            aOrders.setRemoveCouponFromOrder(true);
        String lSavedCookie = getSavedCookie(aContext);
        RequestBody lRequestBody = CommonUtils.getRequestBody(aContext, aOrders);

        Call lCreatOrderCall = getServices(aContext).createOrderService(conceptCode, languageValue, commonCert, lRequestBody, lSavedCookie);

        sendRequest(aContext, SERVICE_CODE.SERVICE_MANAGE_ORDER, lCreatOrderCall, aRetrofitCallBack);

    }

    /**
     * @param aContext         Context
     * @param aUserId          UserId
     * @param aPageIndex       int
     * @param aPageCount       int
     * @param aSortOrder       String
     * @param aRetrofitCallBack RetrofitCallBack
     * @param aDateFilter      String
     * @throws BaseException BaseException
     */
    public void getAllRecentMenuOrders(Context aContext, UserId aUserId, int aPageIndex, int aPageCount, String aSortOrder, RetrofitCallBack aRetrofitCallBack, String aDateFilter) throws BaseException {
        // Paging, sorting and date-filter values pass straight through unchecked;
        // SERVICE_ORDER_LIST requires login.
        Call<String> orderListCall = getServices(aContext).allRecentOrdersService(conceptCode, languageValue, aDateFilter, aPageIndex, aSortOrder, aPageCount, commonCert, aUserId, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_ORDER_LIST, orderListCall, aRetrofitCallBack);
    }

    /**
     * @param aContext         Context
     * @param aOrderID         String
     * @param aDetailsEmail    OrderDetailsEmail
     * @param aRetrofitCallBack RetrofitCallBack
     * @throws BaseException BaseException
     */
    public void getOrderDetails(Context aContext, String aOrderID, OrderDetailsEmail aDetailsEmail, RetrofitCallBack aRetrofitCallBack) throws BaseException {
        // The email model is serialised as the body, while the order ID is passed as a separate
        // argument.
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aDetailsEmail);
        Call orderDetailsCall = getServices(aContext).getOrderDetails(aOrderID, conceptCode, languageValue, commonCert, lBody, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_GET_ORDER_DETAILS, orderDetailsCall, aRetrofitCallBack);
    }

    /**
     * @param aContext         Context
     * @param aOrderID         String
     * @param aDetailsEmail    String
     * @param aExtraParam1     String
     * @param aExtraParam2     String
     * @param aCallback RetrofitCallBack
     * @throws BaseException BaseException
     */
    public void getOderPickUpStatus(Context aContext, String aOrderID, String aDetailsEmail,String aExtraParam1,String aExtraParam2, RetrofitCallBack<OrderStatusSummaryPojo> aCallback) throws BaseException {
        // No concept, language, certificate flag or cookie is sent, and the callback is typed to
        // the status model. SERVICE_GET_ORDER_DETAILS can still trigger a re-login.
        Call<OrderStatusSummaryPojo> orderDetailsCall = getServices(aContext).getOrderPickUpStatus(aOrderID,aDetailsEmail,aExtraParam1,aExtraParam2);
        sendRequest(aContext, SERVICE_CODE.SERVICE_GET_ORDER_DETAILS, orderDetailsCall, aCallback);
    }


    /**
     * @param aContext         Context
     * @param aFeedbackModel   OrderPickUpReqModel
     * @param aRetrofitCallBack RetrofitCallBack
     * @throws BaseException BaseException
     */
    public void setOrderPickUpDetails(Context aContext, OrderPickUpReqModel aFeedbackModel, RetrofitCallBack aRetrofitCallBack) throws BaseException {
        String lSavedCookie = getSavedCookie(aContext);
        // The model object is passed as is rather than through CommonUtils.getRequestBody, which
        // leaves its serialisation to the Retrofit interface's converter.
        Call lOrderPickUpDetCall = getServices(aContext).setOrderPickUpDetails(conceptCode, languageValue, commonCert, aFeedbackModel, lSavedCookie);
        sendRequest(aContext, SERVICE_CODE.SERVICE_ORDER_TIMINGS, lOrderPickUpDetCall, aRetrofitCallBack);

    }

    /**
     * @param aContext         Context
     * @param aOrderno         String
     * @param aRate            String
     * @param aFeedbackText    String
     * @param aRetrofitCallBack RetrofitCallBack
     * @throws BaseException BaseException
     */
    public void submitFeedback(Context aContext, String aOrderno, String aRate, String aFeedbackText, RetrofitCallBack aRetrofitCallBack) throws BaseException {
        // The feedback body is built here from the order number, rating and comment text.
        FeedbackModel aFeedbackModel = new FeedbackModel();
        aFeedbackModel.setOrderId(aOrderno);
        aFeedbackModel.setRate(aRate);
        aFeedbackModel.setComment(aFeedbackText);
        RequestBody lBody = CommonUtils.getRequestBody(aContext, aFeedbackModel);
        Call lSubmitFeedbackCall = getServices(aContext).submitFeedback(conceptCode, languageValue, commonCert, lBody, getSavedCookie(aContext));
        // SERVICE_FEEDBACK is not in the login-required set, so feedback is enqueued without a
        // session-expiry check.
        sendRequest(aContext, SERVICE_CODE.SERVICE_FEEDBACK, lSubmitFeedbackCall, aRetrofitCallBack);
    }

    /**
     * Passes the party count, restaurant ID, date and reservation type, with no certificate flag.
     * It also uses SERVICE_FEEDBACK, so it is never preceded by a re-login.
     */
    public void getCapacitySlot(Context aContext, String aDate, String aRestId, int aCount, String reservationType, RetrofitCallBack aRetrofitCallBack) throws BaseException {
        Call lCapacitySlot = getServices(aContext).getCapacitySlot(conceptCode, languageValue, aCount, aRestId, aDate, reservationType, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_FEEDBACK, lCapacitySlot, aRetrofitCallBack);
    }

}
