package com.talrino.mobile.olivegarden.ui.fragments;
import android.util.Log;
import android.view.View;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment screen fragment holding the Retrofit callbacks for submitting the order, applying and
 * removing a coupon, and refreshing the user profile.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;

    private RestaurantDetail restaurantDetail;
    private OrdersModel orderModel;
    private boolean needToUpdateCreateOrder;
    private boolean isFromMobilePay;
    private boolean mIsAppPausedMpayFlow;
    private UserProfileModel userProfileModel;

    /**
     * Handles the submit-order reply. An "error" key sends the reply to the error handler, and an
     * "orders" key counts as a completed order.
     */
    RetrofitCallBack<String> retrofitCallBackSubmitOrder = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            JSONObject jsonObject;
            // Dismissed before any branch so that every outcome, including the early returns,
            // leaves the progress dialog closed.
            dismissProgressDialog();
            if (response.isSuccessful()) {
                try {
                    // The body is first read as plain JSON. If that fails it is treated as
                    // encrypted, decrypted and parsed again. If both fail, the service-off dialog
                    // is shown and nothing else runs.
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        final String decryptedString = CommonUtils.decryptMessage(response.body(), getContext());
                        jsonObject = new JSONObject(decryptedString);
                    } catch (Exception e1) {
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }
                if (jsonObject.has("error")) {
                    // Set on every error reply, from both the success and the error-body paths.
                    needToUpdateCreateOrder = true;
                    submitOrderErrorResponseHandler(jsonObject.toString());
                } else if (jsonObject.has("orders")) {
                    // The stored order id comes from the fragment's own orderModel, not from the
                    // reply.
                    PreferenceManager.ORDER_ID.setStringValue(getActivity(),
                            orderModel.getOrders().getOrderId());
                    PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(),
                            "keys.TRANSACTION_ORDER");
                    // The confirmation screen opens before the app-wide order state below is
                    // cleared.
                    openOrderConfirmationScreen();
                    // Signed-in users have their active order cleared and the order-list timestamp
                    // zeroed. Guests instead get a fresh create-orders model and their car-side
                    // pickup details cleared.
                    if (isUserLoggedIn()) {
                        OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
                        OliveGardenApplication.getInstance().setActiveOrder(null);
                        PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(), 0L);
                    } else {
                        OliveGardenApplication.getInstance().initializeCreateOrdersModel();
                        PreferenceManager.IS_CARSIDE_CHECKED.setBooleanValue(getActivity(), false);
                        OliveGardenApplication.getInstance().setCarSidePickupDetails(null, null);
                    }
                    // The tip choice goes back to the fifteen-percent resource so the next order
                    // starts from it.
                    PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), getString(R.string.fifteen_per));
                    LOG.e(TAG + "resp", jsonObject.toString());
                }
            } else {
                try {
                    // A null error body throws here and is caught below, which shows the
                    // service-off dialog.
                    jsonObject = new JSONObject(response.errorBody().string());
                    if (jsonObject.has("error")) {
                        needToUpdateCreateOrder = true;
                        submitOrderErrorResponseHandler(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext());
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", t);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    private RetrofitCallBack<String> applyCouponPayOnlineCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            Log.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            JSONObject jsonObjectFromResponse;


            if (response.isSuccessful()) {

                LOG.d(TAG, "Response: " + response.body());
                jsonObjectFromResponse = PaymentInfoFragment.this.getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                try {
                    if (jsonObjectFromResponse.has("error")) {
                        try {
                            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObjectFromResponse.toString(), ErrorModel.class);
                            dismissProgressDialog();
                            checkErrorResponseCreateOrder(errorModel, jsonObjectFromResponse);
                        } catch (JsonSyntaxException jse) {
                            dismissProgressDialog();
                            LOG.e(TAG, "Error: ", jse);
                        }
                    } else if (jsonObjectFromResponse.has("orders")) {

                        dismissProgressDialog();
                        orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObjectFromResponse.toString(), OrdersModel.class);
                        CommonUtils.checkLunchMenuAvailability(orderModel, restaurantDetail, getContext(), TAG);
                        /*Copy the food item and alcohol flags from the cached order*/
                        OrdersModel storedOrder = CacheUtils.getOrderDetailCache(getActivity());
                        // Items are paired by index, so the reply must list items in the same
                        // order as the cached order and have at least as many. The loop length
                        // comes from the cached list.
                        for (int i = 0; i < storedOrder.getOrders().getItems().size(); i++) {
                            orderModel.getOrders().getItems().get(i).setFoodItem(storedOrder.getOrders().getItems().get(i).isFoodItem());
                            orderModel.getOrders().getItems().get(i).setAlcohol(storedOrder.getOrders().getItems().get(i).isAlcohol());
                        }
                        // The cache is overwritten only after the food and alcohol flags have been
                        // copied, so those flags survive in it.
                        CacheUtils.setOrderDetailCache(getActivity(), orderModel);
                        // Check Coupon Status
                        checkCoupon(orderModel);

                        // Math.abs means the sign of the discount does not matter, so -5.00 and
                        // 5.00 both count as applied. Only exactly 0.00 is treated as "coupon not
                        // applied".
                        if (Math.abs(orderModel.getOrders().getPricingSummary().getCouponDiscount()) > 0.00) {
                            applyCouponDiscount(orderModel);
                            couponSuccess();
                        } else {
                            // With no discount, the coupon payload is cleared and the user sees
                            // the not-applied dialog.
                            resetCouponPayloadFromOrder();
                            CommonUtils.showErrorDialog(getContext(), getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg),
                                    getString(R.string.ok_button), "");
                            couponFailure(getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg));
                        }
                        LOG.d(TAG, "Response: convertion" + jsonObjectFromResponse.toString());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                // An error body that fails to read or parse is only logged, with no dialog. The
                // progress dialog is dismissed after the try in every case.
                try {
                    if (response.errorBody() != null) {
                        String responseString = response.errorBody().string();
                        LOG.e(TAG, "Response: " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        showErrorCreate(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }

                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
                dismissProgressDialog();

            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {

            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
        }
    };

    private RetrofitCallBack<String> removeCouponPayOnlineCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            JSONObject jsonObjectFromResponse;
            LOG.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            if (response.isSuccessful()) {
                LOG.d(TAG, "Response: " + response.body());
                try {
                    jsonObjectFromResponse = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        final String decryptedString = CommonUtils.decryptMessage(response.body(), getContext());
                        jsonObjectFromResponse = new JSONObject(decryptedString);
                        LOG.e(TAG, "create response" + jsonObjectFromResponse);
                    } catch (Exception e1) {
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }
                try {
                    if (jsonObjectFromResponse.has("error")) {
                        try {
                            dismissProgressDialog();
                            showErrorCreate(jsonObjectFromResponse.toString());
                        } catch (JsonSyntaxException jse) {
                            dismissProgressDialog();
                            LOG.e(TAG, "Error: ", jse);
                        }
                    } else if (jsonObjectFromResponse.has("orders")) {

                        dismissProgressDialog();
                        // This local shadows the orderModel field, so removing a coupon leaves the
                        // field holding the previous model.
                        OrdersModel orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObjectFromResponse.toString(), OrdersModel.class);
                        CommonUtils.checkLunchMenuAvailability(orderModel, restaurantDetail, getContext(), TAG);
                        /*Copy the food item and alcohol flags from the cached order*/
                        OrdersModel storedOrder = CacheUtils.getOrderDetailCache(getActivity());
                        for (int i = 0; i < storedOrder.getOrders().getItems().size(); i++) {
                            orderModel.getOrders().getItems().get(i).setFoodItem(storedOrder.getOrders().getItems().get(i).isFoodItem());
                            orderModel.getOrders().getItems().get(i).setAlcohol(storedOrder.getOrders().getItems().get(i).isAlcohol());
                        }
                        CacheUtils.setOrderDetailCache(getActivity(), orderModel);
                        // Only the tax from the new pricing summary is passed on.
                        removeCouponDiscount(orderModel.getOrders().getPricingSummary().getTax());


                        LOG.d(TAG, "Response: convertion" + jsonObjectFromResponse.toString());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                try {
                    if (response.errorBody() != null) {
                        String responseString = response.errorBody().string();
                        LOG.e(TAG, "Response: " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        showErrorCreate(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }

                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
        }
    };

    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Replies can arrive after the fragment is detached, when getActivity() would be null.
            // Both paths return before touching it.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    final JSONObject jsonObject = getProfileJson(response.body());
                    // The stored profile is replaced only when the reply carries a "userId". Any
                    // other reply keeps the previous stored profile.
                    if (jsonObject.has("userId")) {
                        saveCookie(getActivity(), response);
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                    }
                }
            }
            // This reads the stored profile whether or not the fetch succeeded, so a failed or
            // empty reply falls back to the last saved profile.
            String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
            setUpdatedUserProfileToCardView();
            dismissProgressDialog();
            // The payment check resumes only when both flags are true: the screen was reached from
            // mobile pay, and the app was paused during that flow.
            if (isFromMobilePay && mIsAppPausedMpayFlow) {
                checkPaymentDetails();
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            // On failure the last saved profile is still loaded so the card view is filled, but
            // the mobile-pay check is not resumed.
            String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
            setUpdatedUserProfileToCardView();
        }
    };
}
