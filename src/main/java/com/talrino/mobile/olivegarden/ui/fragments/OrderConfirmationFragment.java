/*
 * Shows the confirmation screen for a placed pickup order and drives it through a chain of
 * asynchronous requests. On creation it reads the stored restaurant, the stored order id and the
 * last cached order, then requests the order details. A successful details response sends
 * analytics and requests the restaurant details. That response fills the screen, posts the map
 * setup, may ask for background location and notification access, and registers a geofence.
 * populateScreen starts two more requests, for the pickup text and the travel time, and each one
 * fills a single TextView when its callback returns. orderDetailsData and restaurantDetail are
 * fields shared by every callback and click handler.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.geofence.GeofenceUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.CustomInfoWindowAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own click listener for the four tappable views and as the ready callback for the
 * embedded map fragment.
 */
public class OrderConfirmationFragment extends OGBaseTabFragment implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = "OrderConfirmationFragment";
    private View rootView;
    private LinearLayout orderSummaryLayout, directionLayout, rewardPointsLayout, goToHomeButton;
    private TextView pickupTime, rewardPoints, pickupLocation, travelTime, phoneNumber, summarySubtitle, summaryAmount;
    /**
     * pickupDisplayTime is built in populateScreen and reused by dataToShare. eMailId comes from
     * the cached last order; it is sent with the order-details request and passed to the summary
     * page.
     */
    private String pickupPhoneNumber, eMailId, orderID, pickupDisplayTime;
    /**
     * Holds the arguments last built for the order summary page. onCreateView and openSurveyPage
     * use local bundles instead.
     */
    private Bundle bundle;
    /**
     * Parsed order-details response. It stays null until orderDetailsCallBack succeeds, so the
     * share tap and geofence registration check it first.
     */
    private OrderDetails orderDetailsData;
    /**
     * Starts as the copy stored under CURRENT_RESTAURANT and is replaced by the restaurant-details
     * response. Analytics sent from orderDetailsCallBack still read the stored copy.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * Name and address lines built in populateScreen, reused for directions and for the share
     * text. It is null before populateScreen has run.
     */
    private StringBuilder pickupAddress;
    private OrderService orderService;
    private List<OrderItemModel> menuItemModelArrayList;
    private MapWrapperLayout mMapLayout;
    private GoogleMap mMap;
    /**
     * Last order read from the reorder cache. It supplies the email, the pickup date and the
     * pickup time.
     */
    private CreateOrders createOrders;
    private OrdersModel ordersModel;
    private TextView startSurvey;
    /**
     * Null when the arguments carry no code or an empty one; sent as the coupon code in the state
     * analytics.
     */
    private String couponCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are bound before setListeners and before any request starts, because the click
        // handlers and callbacks write into them.
        rootView = inflater.inflate(R.layout.fragment_order_confirmation, container, false);

        orderSummaryLayout = rootView.findViewById(R.id.order_summary_layout);
        rewardPointsLayout = rootView.findViewById(R.id.reward_points_layout);
        directionLayout = rootView.findViewById(R.id.direction_layout);
        pickupTime = rootView.findViewById(R.id.pickup_time);
        rewardPoints = rootView.findViewById(R.id.reward_points);
        phoneNumber = rootView.findViewById(R.id.phone_number);
        pickupLocation = rootView.findViewById(R.id.pickup_location);
        travelTime = rootView.findViewById(R.id.travel_time);
        summarySubtitle = rootView.findViewById(R.id.summary_subtitle);
        summaryAmount = rootView.findViewById(R.id.summary_amount);
        mMapLayout = rootView.findViewById(R.id.mapWrapperLayout);
        startSurvey = rootView.findViewById(R.id.start_survey);
        orderService = OrderService.getInstance();
        goToHomeButton = rootView.findViewById(R.id.confirm_button);
        // Restaurant parsed from the JSON saved in preferences. It is used until
        // restaurantDetailsCallBack replaces it with fetched data.
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
        // This stored id later overwrites the id in the parsed order details, and it is passed to
        // the summary and survey pages.
        orderID = PreferenceManager.ORDER_ID.getStringValue(getActivity());

        createOrders = CacheUtils.getLastOrderForReorder(getContext());
        // A cached order without user info gives an empty email rather than null.
        if (createOrders.getUserInfo() != null) {
            eMailId = createOrders.getUserInfo().getEmail();
        } else {
            eMailId = "";
        }
        setListeners();

        // Starts the chain: order details, then restaurant details, then populateScreen. Nothing
        // on screen is filled until both responses arrive.
        orderDetailsServiceCall();

        // Removes the application's temporary credit card and gift card entries each time this
        // view is created.
        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());

        //get Coupon code from arguments if present
        Bundle bundle = getArguments();
        // The key is read exactly as written, so the caller must store the code under that same
        // string. Without arguments couponCode stays null.
        if (bundle != null) {
            couponCode = bundle.getString("keys,KEY_PAYMEN_COUPON_CODE");
            // An empty code becomes null, so analytics never get an empty string here.
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(couponCode)) {
                couponCode = null;
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the loading dialog again once the view exists. orderDetailsServiceCall has already
        // shown it during onCreateView.
        showLoadingProgressDialog(getActivity());
    }


    /**
     * Track the state analytics.
     */
    private void trackStateAnalytics() {

        HashMap<String, Object> linkTrack = new HashMap<>();

        // Payment labels and the order type go in first; both read orderDetailsData, which must
        // already be parsed when this runs.
        setPaymentTypeForAnalytics(linkTrack);
        setOrderType(linkTrack);
        // The reported total includes the tip. A total of 24.5 with a tip of 3.0 is sent as 27.5.
        linkTrack.put("talrino.lh.orderConfirmation.totalamount", orderDetailsData.getPricingSummary().getTotal() + orderDetailsData.getPricingSummary().getTip());
        linkTrack.put("talrino.lh.orderConfirmation.salesTax", orderDetailsData.getPricingSummary().getTax());

        // The tip and loyalty entries come before the coupon check. If reading the coupon info
        // throws, the catch keeps the entries already put, and only the coupon amount is left out.
        try {
            if (orderDetailsData.getPricingSummary().getTip() > 0) {
                linkTrack.put("talrino.lh.orderConfirmation.isTipAdded", "1");
                linkTrack.put("talrino.lh.orderConfirmation.tipAmount", orderDetailsData.getPricingSummary().getTip());
            }
            if (orderDetailsData.getEstimatedLoyaltyPoints() > 0) {
                linkTrack.put("talrino.lh.orderToGo.loyaltyInfo", orderDetailsData.getEstimatedLoyaltyPoints());
            }

            // Math.abs reports both -5.0 and 5.0 as 5.0. A zero amount adds no entry.
            if (Math.abs(orderDetailsData.getCouponInfo().getAmount()) > 0) {
                linkTrack.put("talrino.lh.orderConfirmation.CouponAmount", Math.abs(orderDetailsData.getCouponInfo().getAmount()));
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);

        }

        // Adds the &&products string built from the returned items.
        setCartItemsForAnalytics(linkTrack);
        linkTrack.put("talrino.lh.order.purchase", "1");
        linkTrack.put("talrino.lh.orderConfirmation.restaurantid", restaurantDetail.getId());
        linkTrack.put("talrino.lh.orderConfirmation.couponCode", couponCode);
        linkTrack.put("talrino.lh.orderConfirmation.orderID", orderDetailsData.getOrderId());
        linkTrack.put("talrino.lh.orderConfirmation.togoID", orderDetailsData.getOrderId());
        linkTrack.put("talrino.lh.orderToGo.loyaltyrestaurant", orderDetailsData.getRestaurantName());
        // Pickup time is taken from the server timestamp in h:mm a form, such as 6:30 PM. The
        // order date comes from the cached order instead.
        linkTrack.put("talrino.lh.cart.toGoPickUpTime", CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "h:mm a"));
        linkTrack.put("talrino.lh.cart.toGoOrderDate", createOrders.getPickupDate());
        // Both keys carry the number of line items, not the summed quantity. Two lines of quantity
        // 3 each give 2.
        linkTrack.put("talrino.lh.orderConfirmation.itemNumber", orderDetailsData.getItems().size());
        linkTrack.put("talrino.lh.orderConfirmation.numberOfItems", orderDetailsData.getItems().size());
        linkTrack.put("talrino.lh.orderConfirmation.togoZip", com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode()));
        // Reports yes or no depending on CommonUtils.isCapmanEnable for the current activity.
        linkTrack.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        linkTrack.put("talrino.lh.orderConfirmation.locationid", restaurantDetail.getRestaurantNumber());
        // Reads the order detail cache. orderDetailsCallBack calls this method before the
        // restaurant request returns, so the cache is still intact; populateScreen clears it
        // later.
        analyticAppendRecommendedProductIdInCart(linkTrack);
        // Sends everything as the state of the order confirmation page in the order togo section.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|order confirmation", "order togo", linkTrack);

    }

    /**
     * Set order type for analytics.
     *
     * @param filter The analytics map.
     */
    private void setOrderType(final HashMap<String, Object> filter) {
        int size = orderDetailsData.getItems().size();

        boolean isCateringOrder = false;
        // A single catering item labels the whole order as catering pickup, and the loop stops at
        // the first one found. An empty item list gives order togo.
        for (int i = 0; i < size; i++) {
            if (orderDetailsData.getItems().get(i).getIsCateringItem()) {
                isCateringOrder = true;
                break;
            }
        }
        if (isCateringOrder)
            filter.put("talrino.lh.togoFlow.orderType", "catering pickup");
        else
            filter.put("talrino.lh.togoFlow.orderType", "order togo");
    }

    /**
     * Set payment type for analytics .
     *
     * @param filter The analytics map.
     */
    private void setPaymentTypeForAnalytics(final HashMap<String, Object> filter) {
        // Collects one label per payment entry. Types are matched case-insensitively against
        // strings in resources, and an unmatched type adds no label.
        List<String> analyticsArray = new ArrayList<>();
        int size = orderDetailsData.getPaymentInfo().size();
        for (int i = 0; i < size; i++) {
            if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.instorepayment))) {
                analyticsArray.add(getString(R.string.pay_at_restaurant).toLowerCase());
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.creditcard))) {
                analyticsArray.add(getString(R.string.creditcardname));
                // Only the credit card branch records a card type. With two credit cards the key
                // is written twice, so the last one wins.
                filter.put("talrino.lh.orderConfirmation.creditCardType", orderDetailsData.getPaymentInfo().get(i).getCardInfo().getType().toLowerCase());

                // Per-method amounts are sent only for split payments, meaning more than one
                // payment entry.
                if(size>1){
                    filter.put("talrino.lh.orderconfirmation.creditcardamount",orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.gift_card_type))) {
                analyticsArray.add(getString(R.string.giftcardname));
                if(size>1){
                    filter.put("talrino.lh.orderconfirmation.giftcardamount",orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.paypal_type))) {
                analyticsArray.add(getString(R.string.paypal_analytics_identifier));
                if(size>1){
                    filter.put("talrino.lh.orderconfirmation.paypalamount",orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.googlePay_type))) {
                analyticsArray.add(getString(R.string.gpay_analytics_identifier));

                if(size>1){
                    filter.put("talrino.lh.orderconfirmation.googlepayamount",orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            }
        }

        //join the array list in formatted string
        String paymentTypes = TextUtils.join(" and ", analyticsArray);

        // A credit card plus a gift card gives the two labels joined by " and ". One payment gives
        // just its label, and no payments give an empty string. The same text goes under both
        // keys.
        filter.put("talrino.lh.orderConfirmation.toGoPaymentType", paymentTypes);
        filter.put("talrino.lh.payment.storedpayment", paymentTypes);

        // Split payment is yes for two or more payment entries and no for one or none.
        if(size>1){
            filter.put("talrino.lh.payment.splitpayment", "yes");
        }else{
            filter.put("talrino.lh.payment.splitpayment", "no");
        }
    }

    /**
     * Set cart item for analytics .
     *
     * @param filter The analytics map.
     */

    private void setCartItemsForAnalytics(final HashMap<String, Object> filter) {

        List<String> analyticsArray = new ArrayList<>();
        //products array list to send to analytics
        for (int i = 0; i < orderDetailsData.getItems().size(); i++) {
            OrderItemModel orderItemModel = orderDetailsData.getItems().get(i);
            // Each item becomes a semicolon-led id, quantity and line total, where the line total
            // is quantity times price. Item 101 with quantity 2 and price 5 gives ";101;2;10".
            String identifier = ";" + orderItemModel.getId() + ";" + orderItemModel.getQuantity() + ";" + orderItemModel.getQuantity() * orderItemModel.getPrice();
            analyticsArray.add(identifier);
        }

        //join the array list in formatted string
        String productArray = TextUtils.join(",", analyticsArray);
        // Entries are joined with commas, so two items give ";a;1;x,;b;2;y". No items give an
        // empty string.
        filter.put("&&products", productArray);
    }

    private void clearCache() {
        // Clears both cached order stores and sets the recommendation flag back to true, so the
        // next cart counts as a first shopping cart again.
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        SmartRecommendationConstants.IsFirstShoppingRecommendationCart = true;
    }

    private void populateScreen() {
        // This runs from a network callback, so it does nothing once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // The pickup date comes from the cached order. If that formats to empty and pickup info
        // exists, the date is rebuilt from the pickup timestamp in MM/dd/yyyy form.
        String pickuptime = CalenderUtils.getFormattedDate(createOrders.getPickupDate(), true, getActivity());
        if (orderDetailsData != null && orderDetailsData.getPickUpInfo() != null) {
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(pickuptime)) {
                pickuptime = CalenderUtils.getFormattedDate(CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "MM/dd/yyyy"), true, getActivity());
            }
            // Joins the date, the localized "at" string and the timestamp time, such as 6:30 PM,
            // each separated by a space.
            pickupDisplayTime = pickuptime + " " + getString(R.string.at) + " " + CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "h:mm a");
        } else { // Without pickup info, fall back to the pickup time of the cached order.
            pickupDisplayTime = pickuptime + " " + getString(R.string.at) + " " + createOrders.getPickupTime();
        }
        pickupTime.setText(pickupDisplayTime);

        // Curbside text is fetched from the server only when the restaurant supports car pickup
        // and curbside is available for the cached pickup date and time.
        if (restaurantDetail.isCarPickup() && CommonUtils.isCurbSidePickupTimeAvailable(getActivity(), restaurantDetail, createOrders.getPickupDate(), createOrders.getPickupTime())) {
            try {
                showLoadingProgressDialog(getContext());
                // The result arrives in responseCallBackText. That callback sets phoneNumber and
                // dismisses the dialog shown here.
                TextBasedService.getInstance().getSpecialNewsService(getContext(), "orderconfirmation", responseCallBackText);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        } else {
            // Without curbside pickup, the counter text is shown at once and no request is made.
            pickupPhoneNumber = getResources().getString(R.string.togo_counter);
            phoneNumber.setText(pickupPhoneNumber);
            phoneNumber.setVisibility(View.VISIBLE);
        }

        if (restaurantDetail != null) {
            // Builds three lines: the name, the first street line, then the city, state and
            // formatted zip separated by spaces.
            pickupAddress = new StringBuilder();
            pickupAddress.append(restaurantDetail.getName());
            pickupAddress.append(System.lineSeparator());
            pickupAddress.append(restaurantDetail.getAddress().getLineOne());
            pickupAddress.append(System.lineSeparator());
            pickupAddress.append(restaurantDetail.getAddress().getCity());
            pickupAddress.append(" ");
            pickupAddress.append(restaurantDetail.getAddress().getState());
            pickupAddress.append(" ");
            pickupAddress.append(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode()));
            pickupLocation.setText(pickupAddress);
            // Destination for the distance lookup, given as latitude,longitude.
            String restaurantLatLong = restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude();
            getDistanceMatrix(restaurantLatLong);
            if (restaurantDetail != null && restaurantDetail.isLoyaltyEnabled()) {
                // The points row shows only when loyalty is enabled and the estimate is non-zero.
                // MessageFormat groups digits, so 1200 points show as the label followed by 1,200.
                int loyaltyPoints = orderDetailsData != null ? orderDetailsData.getEstimatedLoyaltyPoints() : 0;
                if (loyaltyPoints != 0) {
                    rewardPointsLayout.setVisibility(View.VISIBLE);
                    rewardPoints.setText(MessageFormat.format("{0} {1}", getString(R.string.estimated_points), orderDetailsData.getEstimatedLoyaltyPoints()));
                } else {
                    rewardPointsLayout.setVisibility(View.GONE);
                }
            } else {
                rewardPointsLayout.setVisibility(View.GONE);
            }
        }
        if (orderDetailsData != null && orderDetailsData.getPricingSummary() != null) {
            // The sum goes through a string and back to a float before formatting. A total of 24.5
            // with a tip of 3.0 becomes "27.5" and is then shown as a US amount.
            String total = String.valueOf(orderDetailsData.getPricingSummary().getTotal() + orderDetailsData.getPricingSummary().getTip());
            summaryAmount.setText(CommonUtils.formatUSAmount(Float.parseFloat(total)));
        }
        if (orderDetailsData != null && orderDetailsData.getItems() != null) {
            menuItemModelArrayList = orderDetailsData.getItems();
            SpannableStringBuilder summarySubtitleBuilder = new SpannableStringBuilder();
            // Each item shows its name in bold black, then a line break. Any instructions follow
            // on their own line in grey.
            for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                OrderItemModel orderItemModel = menuItemModelArrayList.get(i);
                // A null name becomes an empty bold span rather than the text null.
                String menuItemString = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isNull(orderItemModel.getName()) ? "" : orderItemModel.getName();
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);

                SpannableString menuItemSpannableString = new SpannableString(menuItemString);
                menuItemSpannableString.setSpan(styleSpan,0, menuItemString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                menuItemSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_text)), 0, menuItemString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                summarySubtitleBuilder.append(menuItemSpannableString);
                // Quantity is appended only above 1. Quantity 3 adds " x 3", and quantity 1 adds
                // nothing.
                if(orderItemModel.getQuantity()>1){
                    String number = " x "+ orderItemModel.getQuantity();
                    SpannableString numberSpan = new SpannableString(number);
                    numberSpan.setSpan(styleSpan, 0 ,number.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    numberSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_text)), 0, number.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    summarySubtitleBuilder.append(numberSpan);
                }
                summarySubtitleBuilder.append(System.lineSeparator());

                // Instructions are URL-decoded as UTF-8, so "No+onions%21" shows as "No onions!".
                // If decoding throws, the raw text is shown with the same grey style.
                if (!TextUtils.isEmpty(orderItemModel.getItemInstructions())) {
                    StyleSpan styleSpan1 = new StyleSpan(Typeface.NORMAL);
                    try {
                        String instruction = URLDecoder.decode(orderItemModel.getItemInstructions(), "UTF-8");
                        SpannableString menuItemInstruction = new SpannableString(instruction);
                        menuItemInstruction.setSpan(styleSpan1, 0, instruction.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        menuItemInstruction.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_90)), 0, instruction.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        summarySubtitleBuilder.append(menuItemInstruction);
                        summarySubtitleBuilder.append(System.lineSeparator());
                    } catch (Exception e) {
                        SpannableString menuItemInstruction = new SpannableString(orderItemModel.getItemInstructions());
                        menuItemInstruction.setSpan(styleSpan1, 0, (orderItemModel.getItemInstructions()).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        menuItemInstruction.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_90)), 0, (orderItemModel.getItemInstructions()).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        summarySubtitleBuilder.append(menuItemInstruction);
                        summarySubtitleBuilder.append(System.lineSeparator());
                    }
                }
            }
            summarySubtitle.setText(summarySubtitleBuilder);
        }

        // Runs last, after the order detail cache has been read for analytics. Moving it earlier
        // would drop the "talrino.recommendations.inorder" flag.
        clearCache();
    }

    public void checkCallingPermission(String phoneNumber) {
        if (getActivity() != null && isAdded()) {
            // With CALL_PHONE granted it dials through callIntent. Otherwise it asks for the
            // permission with request code 144 and returns, so dialing waits for the permission
            // result.
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 144);
            } else {
                callIntent(phoneNumber);
            }
        }
    }

    public void getDistanceMatrix(String endLatLong) {
        GPSUtils gpsUtils = GPSUtils.getInstance(getContext());
        // Needs a current location from GPSUtils. Without one no request is sent, and travelTime
        // keeps whatever the layout shows.
        Location location = gpsUtils.getCurrentLocation();
        if (location != null) {
            String startLatLong = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(), startLatLong, endLatLong, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                    @Override
                    public void onResponse(@NonNull Call<DistanceMatrix> call, @NonNull Response<DistanceMatrix> response) {
                        // The response can arrive after the fragment has left the screen, so
                        // attachment, the view and the body are all checked first.
                        if (getActivity() != null && isAdded() && travelTime != null && response.isSuccessful() && response.body() != null) {
                            try {
                                // Only the first element of the first row is read, which matches
                                // one origin and one destination.
                                if (response.body().getRows().get(0).getElements().get(0) != null) {
                                    String duration = response.body().getRows().get(0).getElements().get(0).getDuration().getText();
                                    if (!CommonUtils.isEmptyTextOrNull(duration)) {
                                        // A text longer than two words is split across two lines.
                                        // "1 hour 5 mins" becomes "1 hour" and "5 mins", while "12
                                        // mins" stays as it is.
                                        if (duration.split(" ").length > 2) {
                                            String returnDuration[] = duration.split(" ");
                                            duration = returnDuration[0] + " " + returnDuration[1] + "\n" + returnDuration[2] + " " + returnDuration[3];
                                        }
                                        travelTime.setText(duration);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while reading the nested response shows "--" instead
                                // of a time.
                                LOG.e(TAG, "Error: ", e);
                                travelTime.setText("--");
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<DistanceMatrix> call, @NonNull Throwable t) {
                        // A failed request is only logged, and the travel time is left unchanged.
                        LOG.e(TAG, "Error: ", t.toString());
                    }
                });
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    private void setListeners() {
        // All four views route to onClick, which switches on the view id.
        orderSummaryLayout.setOnClickListener(this);
        goToHomeButton.setOnClickListener(this);
        directionLayout.setOnClickListener(this);
        startSurvey.setOnClickListener(this);
    }


    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // This flag is set each time the tab resumes. Opening the summary, survey or home page
        // sets it back to false.
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);

        setHeaderContent(true, getString(R.string.order_confirmation), false, false);
        hideFooterMenu();
        // Sharing works only after order details have loaded. Before that the tap does nothing.
        shareIcon(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderDetailsData != null) {
                    shareAnalytics();
                    shareDataExternal(dataToShare());
                }
            }
        });
        // While orderDetailsData is still null the guard skips registration, and
        // restaurantDetailsCallBack calls this again once the data is in.
        registerGeofenceforThisRestaurant();
    }

    private void registerGeofenceforThisRestaurant() {
        // Registers only for car-pickup restaurants, only with order details loaded, and only when
        // geofencing is enabled both in the site config and on the restaurant.
        if (restaurantDetail != null && orderDetailsData != null && restaurantDetail.isCarPickup() && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableGeoFence() && restaurantDetail.isEnableGeoFence()) {
            Log.d(TAG, "Flags: site isEnableGeoFence: " + com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableGeoFence()
                    + " site getGeoFenceLocationRadius: " + com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).getGeoFenceLocationRadius()
                    + " site getEstimatedGeoFenceAlertThreshold: " + com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).getEstimatedGeoFenceAlertThreshold()

                    + " restaurant isEnableGeoFence: " + restaurantDetail.isEnableGeoFence()

                    + " restaurant getGeoFenceLocationRadius: " + restaurantDetail.getGeoFenceLocationRadius());

            // Passes the curbside token, restaurant position, radius, order id, push flag and
            // pickup timestamp. The restaurant radius is used when positive; otherwise the site
            // radius is used, so 0 and 150 give 150.
            GeofenceTrackManager.getInstance(requireActivity()).notifyWhenEnterRestaurant(
                    orderDetailsData.getCurbSidePickUpToken(),
                    restaurantDetail.getLatitude(),
                    restaurantDetail.getLongitude(),
                    restaurantDetail.getGeoFenceLocationRadius() > 0 ? restaurantDetail.getGeoFenceLocationRadius() : com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).getGeoFenceLocationRadius(),
                    orderDetailsData.getOrderId(),
                    restaurantDetail.isGeoFencePushNotificationEnabled(),
                    orderDetailsData.getPickUpInfo().getTimestamp()
            );
        }else{
            Log.d(TAG, "restaurantDetail == null || orderDetailsData == null  so Geofence registration failed");
        }
    }

    private void shareAnalytics() {
        HashMap<String, Object> map = new HashMap<>();
        // Records the share tap as a link action on the confirmation page.
        map.put("talrino.lh.traffic.linkName", "share order details");
        map.put("talrino.lh.traffic.pagename", "order togo|order confirmation");
        map.put("talrino.lh.traffic.linkClick", "1");
        map.put("talrino.lh.shareorder", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|order confirmation", map);

    }

    /**
     * Share Data on external application.
     *
     * @param shareText the text to share
     */
    private void shareDataExternal(String shareText) {
        if (getActivity() != null && isAdded()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            // Sends the text as plain text through the system chooser, with an empty chooser
            // title.
            startActivity(Intent.createChooser(sendIntent, ""));
        }
    }


    /**
     * this method will return the data to share with the share icon on click.
     *
     * @return the share text, or an empty string when the activity is unavailable
     */
    private String dataToShare() {
        String shareData = "";

        // Returns an empty string when the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {


            boolean isPayAtStore = false;

            // Any in-store payment entry switches the label to the total due at the restaurant.
            // Otherwise the label reads as total paid.
            for (int i = 0; i < orderDetailsData.getPaymentInfo().size(); i++) {
                if (orderDetailsData.getPaymentInfo().get(i).getType()
                        .equalsIgnoreCase(getResources().getString(R.string.instorepayment))) {
                    isPayAtStore = true;
                }
            }

            // Uses the pickup name, or the first name when the pickup name is empty.
            String pickupName = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getPickUpName()) ? orderDetailsData.getPickUpInfo().getFirstName() : orderDetailsData.getPickUpInfo().getPickUpName();
            String total = getString(isPayAtStore ? R.string.total_due_at_restaurant : R.string.total_paid);
            // This is the raw sum of total and tip, such as "27.5", not the currency text shown on
            // screen.
            String amount = String.valueOf(orderDetailsData.getPricingSummary().getTotal() + orderDetailsData.getPricingSummary().getTip());
            String carDetails = getResources().getString(R.string.car_side_data_share, com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber()));
            // A car type means a car-side pickup, whose text includes the restaurant's formatted
            // phone number. Otherwise the counter text is used.
            String carLocation = !com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getCarType()) ? carDetails : getResources().getString(R.string.togo_counter);
            // Fills the share template in this order: order id, pickup time, address, name, total
            // label, amount and pickup place.
            shareData = getResources().getString(R.string.order_confirmation_shareText, orderDetailsData.getOrderId(),
                    pickupDisplayTime, pickupAddress, pickupName, total, String.valueOf(amount), carLocation);
        }
        return shareData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_summary_layout:
                openOrderSummaryPage();
                break;
            case R.id.confirm_button:
                setGoToHomePage();
                break;
            case R.id.direction_layout:
                launchMap();
                break;
            case R.id.start_survey:
                openSurveyPage();
                break;
            default:
                break;
        }


    }

    private void openSurveyPage() {
        Bundle bundle = new Bundle();
        // The survey page gets the stored order id, with the mobile pay flag false.
        bundle.putString("keys.KEY_ORDER_ID", orderID);
        bundle.putBoolean("keys.IS_FROM_MOBILE_PAY", false);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        // Pushes the survey page onto the current tab's stack, leaving this fragment beneath it.
        getTabFragmentManager().addFragmentInCurrentTab((SurveyFragment) instantiate(getActivity(), SurveyFragment.class.getName(), bundle));
    }

    private void launchMap() {
        // pickupAddress exists only after populateScreen has run, so a tap before then does
        // nothing.
        if (restaurantDetail != null && pickupAddress != null) {
            Intent intent = CommonUtils.getDirectionsIntent(getActivity(), restaurantDetail.getLatitude(), restaurantDetail.getLongitude(), pickupAddress.toString());
            getActivity().startActivity(intent);
        }
    }

    private void openOrderSummaryPage() {
        bundle = new Bundle();
        // The summary page gets the stored order id and the email from the cached order.
        bundle.putString("keys.KEY_ORDER_ID", orderID);
        bundle.putString("keys.KEY_EMAIL_ID", eMailId);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        getTabFragmentManager().addFragmentInCurrentTab((OrderSummaryFragment) instantiate(getActivity(), OrderSummaryFragment.class.getName(), bundle));
    }

    private void orderDetailsServiceCall() {
        String userRawData = PreferenceManager.USER_PROFILE.getStringValue(getActivity());

        OrderDetailsEmail orderDetailsEmail = new OrderDetailsEmail();
        // With no stored profile the cached order's email is used. A stored profile supplies its
        // own email instead, or an empty one.
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(userRawData)) {
            if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(eMailId)) {
                orderDetailsEmail.setEmailId(eMailId);
            }
        } else {
            UserProfileModel userModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userRawData, UserProfileModel.class);

            if (userModel != null && userModel.getUserInfo() != null) {
                UserInfoModel userData = userModel.getUserInfo();

                orderDetailsEmail.setEmailId((userData.getEmail()) != null ? userData.getEmail() : "");
            }
        }
        try {
            // The request goes out with eMailId from the cached order, which is empty when the
            // cached order had no user info.
            orderDetailsEmail.setEmailId(eMailId);
            showLoadingProgressDialog(getActivity());
            orderService.getOrderDetails(getActivity(), orderID, orderDetailsEmail, orderDetailsCallBack);
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void setGoToHomePage() {
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        // Pops every page in the tab except home.
        getTabFragmentManager().clearAllStackExceptHome();
    }

    private RetrofitCallBack<String> orderDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

            // Only a 200 response with a body is parsed. Anything else closes the dialog and shows
            // the service-off dialog.
            if ((response.code() == 200) && (response.body() != null)) {
                JSONObject copyOfjsonResponse = null;
                try {
                    // The body is tried as plain JSON first. If that fails it is decrypted with
                    // CommonUtils.decryptMessage and parsed again.
                    copyOfjsonResponse = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException ex) {
                    LOG.e(TAG, "Error: ", ex);
                    try {
                        copyOfjsonResponse = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex2) {
                        LOG.e(TAG, "Error: ", ex2);
                    }
                } catch (Exception ex2) {
                    LOG.e(TAG, "Error: ", ex2);
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                // When both parses fail the object stays null, and handling ends here.
                if (copyOfjsonResponse == null) {
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }

                try {
                    // A body with an error key is treated as a failed lookup, and the order caches
                    // are cleared.
                    if (copyOfjsonResponse.has("error")) {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                        clearCache();
                    } else {
                        // saveCookie runs before the body is converted.
                        saveCookie(getActivity(), response);
                        orderDetailsData = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(copyOfjsonResponse.toString(), OrderDetails.class);
                        if (orderDetailsData != null) {
                            // Pickup date and time preferences are filled from the timestamp only
                            // when they are empty. The time is upper-cased, so "6:30 pm" is stored
                            // as "6:30 PM".
                            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(PreferenceManager.DATE_PICK.getStringValue(getContext()))) {
                                PreferenceManager.DATE_PICK.setStringValue(getContext(), CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "MM/dd/yyyy"));
                            }
                            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(PreferenceManager.TIME_PICK.getStringValue(getContext()))) {
                                String timePickedUp = CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "h:mm a");
                                PreferenceManager.TIME_PICK.setStringValue(getContext(), timePickedUp.toUpperCase());
                            }
                            // Replaces the server's id with the stored ORDER_ID, so the share text
                            // and analytics use the same id as the summary and survey pages.
                            orderDetailsData.setOrderId(orderID);
                            LocationService instance = LocationService.getInstance();
                            showLoadingProgressDialog(getActivity());//showing Progressbar before service call
                            // The restaurant in the returned pickup info is fetched next, and its
                            // response fills the screen.
                            instance.getRestaurantDetails(getContext(), orderDetailsData.getPickUpInfo().getRestaurantId(), restaurantDetailsCallBack);
                        } else {
                            dismissProgressDialog();
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                        }
                        // This runs right after the restaurant request is sent. Analytics
                        // therefore read the stored restaurant copy and the order detail cache
                        // before populateScreen clears it.
                        trackStateAnalytics();
                    }
                } catch (Exception exception) {
                    // Any other failure while handling the body closes the dialog and shows the
                    // service-off dialog.
                    LOG.e(TAG, "Error: ", exception);
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                dismissProgressDialog();
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
        }
    };

    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            if (response.isSuccessful()) {
                // Replaces the stored restaurant with the fetched one. A null result shows the
                // service-off dialog and leaves the screen unfilled.
                restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());

                if (restaurantDetail == null) {
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                } else {
                    // Posting delays the map lookup until after this callback returns, so
                    // populateScreen below runs first.
                    new Handler().post(runnable);
                    dismissProgressDialog();
                    populateScreen();
                    // Uses the same conditions as registerGeofenceforThisRestaurant: a car-pickup
                    // restaurant, loaded order details, and geofencing enabled in both places.
                    if (restaurantDetail != null && orderDetailsData != null && restaurantDetail.isCarPickup() && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableGeoFence() && restaurantDetail.isEnableGeoFence()) {
                        Log.d(TAG, "BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG:  " + !PreferenceManager.BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG.getBooleanValue(getContext()));
                        Log.d(TAG, "ACCESS_BACKGROUND_LOCATION:  " + (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED));
                        Log.d(TAG, "areNotificationsEnabled:  " + !(NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled()));
                        // Once the user has chosen No thanks, the prompt is skipped for good.
                        // Otherwise it appears when background location is denied or notifications
                        // are off.
                        if (!PreferenceManager.BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG.getBooleanValue(getContext())) {
                            if ((requireActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED) || !(NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled())) {
                                GeofenceUtils.showAlertDialog(getActivity(), getString(R.string.improve_your_pickup_experiance), getString(R.string.request_locationg_background_permission), getString(R.string.settings), (dialog, which) -> {//Settings click listener
                                    // Opens this app's details page in system settings, where the
                                    // permission and notifications can be changed.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    TalrinoAnalyticUtils.improveYourExperianceModalAnalyticActionSettings(requireContext());
                                }, getString(R.string.no_thanks), (dialog, which) -> {//No Thanks click listener
                                    dialog.dismiss();
                                    // Saving true here keeps the prompt from showing again on
                                    // later confirmations.
                                    PreferenceManager.BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG.setBooleanValue(getContext(), true);
                                    TalrinoAnalyticUtils.improveYourExperianceModalAnalyticActionNoThanks(requireContext());
                                });
                                TalrinoAnalyticUtils.trackActionImproveYourExperianceModal(requireContext());// Improve Your Experience modal Analytics
                            }
                        }
                        // Registration happens whether or not the prompt was shown or accepted.
                        registerGeofenceforThisRestaurant();
                    }
                }
            } else {
                dismissProgressDialog();
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            // Skips the dialogs once the fragment is detached.
            if (!isAdded()) return;
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Wrapped in a Runnable so it can be posted to a Handler from
            // restaurantDetailsCallBack.
            getMapAsync();
        }
    };

    private void getMapAsync() {
        if (!isAdded()) {
            return;
        }
        // The map is a child fragment found by id. The map is requested only while that fragment
        // is added, and onMapReady receives it.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.confirm_dialog_map);
        if (supportMapFragment.isAdded()) {
            supportMapFragment.getMapAsync(OrderConfirmationFragment.this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // The map is a static preview with every gesture turned off, and scrolling disabled
            // once more on its own line.
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            // Centers on the fetched restaurant, so this needs restaurantDetail set. Any exception
            // is logged.
            LatLng latLng = new LatLng(restaurantDetail.getLatitude(), restaurantDetail.getLongitude());
            setLatLang(latLng);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private void setLatLang(LatLng latLng) {
        if (null != mMap) {
            // Zooms to level 15 on the restaurant and adds one custom marker.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map)));
            // init gets 45 dp converted to pixels for this device.
            mMapLayout.init(mMap, CommonUtils.getPixelsFromDp(getActivity(), 45f));
            // The info window for the marker is drawn by CustomInfoWindowAdapter using the
            // restaurant details.
            CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(getActivity(), mMapLayout, null, restaurantDetail);
            mMap.setInfoWindowAdapter(customInfoWindowAdapter);
            mMap.addMarker(markerOptions);
        }
    }

    private Bitmap getMarkerBitmapFromView(int resId) {

        Bitmap returnedBitmap = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMarkerView = inflater.inflate(R.layout.map_icon, null);
            TextView txvCount = customMarkerView.findViewById(R.id.TextView_count);
            txvCount.setText("");
            ImageView markerImageView = customMarkerView.findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(resId);
            // Measuring with UNSPECIFIED lets the inflated marker view take its natural size, and
            // that size then sets the bitmap dimensions.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // The background is drawn first, then the view on top of it.
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);
        } catch (Exception ex) {
            // Any failure is logged and null is returned.
            LOG.e(RestaurantAdapter.class.getSimpleName(), "BASE_EXCEPTION:", ex);
        }
        return returnedBitmap;
    }

    private void showTextFromApp() {
        if (!isAdded()) {
            return;
        }
        // Restaurants without car pickup show the counter text unless the order has a car type.
        // Car-pickup restaurants show the car-side text.
        if (restaurantDetail != null && !restaurantDetail.isCarPickup()) {
            if (orderDetailsData.getPickUpInfo() != null && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getCarType())) {
                pickupPhoneNumber = getResources().getString(R.string.togo_counter);
            } else {
                pickupPhoneNumber = getResources().getString(R.string.car_side_restaurant);
            }
        } else {
            pickupPhoneNumber = getResources().getString(R.string.car_side_restaurant);
        }
        phoneNumber.setText(pickupPhoneNumber);
        phoneNumber.setVisibility(View.VISIBLE);
    }

    private RetrofitCallBack<String> responseCallBackText = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            if (response.code() == 200) {

                // The request URL is passed to AEPUtils.appendToURL before the body is examined.
                String url = response.raw().request().url().toString();
                AEPUtils.appendToURL(url);

                org.json.JSONObject copyOfjsonResponse = null;
                try {
                    // An HTML body fails JSON parsing and leaves the object null, which sends it
                    // to the HTML branch below.
                    copyOfjsonResponse = new org.json.JSONObject(response.body());
                } catch (JSONException ex) {
                    LOG.e(TAG, "Error: ", ex);
                }

                if (copyOfjsonResponse != null && copyOfjsonResponse.has("error")) {
                    showTextFromApp(); // fall back to the local pickup text
                    dismissProgressDialog();
                } else {
                    String htmlString = response.body();

                    // The pattern is non-greedy with DOTALL, so the first body element's text is
                    // taken even across lines, then trimmed. "<body>\n Hello \n</body>" gives
                    // "Hello".
                    Pattern pat = Pattern.compile("<body>(.+?)</body>", Pattern.DOTALL);
                    Matcher mat = pat.matcher(htmlString);

                    if (mat.find()) {
                        phoneNumber.setText(mat.group(1).trim());
                        phoneNumber.setVisibility(View.VISIBLE);
                    } else {
                        showTextFromApp(); // fall back to the local pickup text
                    }
                    dismissProgressDialog();

                }
            } else {
                showTextFromApp(); // fall back to the local pickup text
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            showTextFromApp(); // fall back to the local pickup text
            dismissProgressDialog();
        }
    };

    //for append recommended product ids in cart
    private void analyticAppendRecommendedProductIdInCart(Map<String, Object> map) {
        // Adds the inorder flag once if any cached order item is a recommended product. A missing
        // cache, order or item list adds nothing.
        OrdersModel cacheData = CacheUtils.getOrderDetailCache(getActivity());
        if (cacheData != null) {
            CreateOrderModel orderData = cacheData.getOrders();
            if (orderData != null) {
                List<MenuItemModel> items = orderData.getItems();
                if (items != null) {
                    for (MenuItemModel item : items) {
                        if (SmartRecommendationAnalytics.isRecommendedProductIdInCart(getContext(), item.getId())) {
                            map.put("talrino.recommendations.inorder", "1");
                            break;
                        }
                    }
                }
            }
        }
    }
}
