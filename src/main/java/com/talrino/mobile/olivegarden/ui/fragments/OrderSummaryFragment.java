/*
 * Shows the confirmation summary for one placed order. When the view is created, the fragment
 * reads the order ID and email from its arguments. Each time its tab resumes, it records an
 * analytics state, sets the header, shows or hides optional sections from stored site and
 * restaurant settings and, when the network is up, requests the order details.
 * orderDetailsCallBack parses the response into orderDetailsData and calls setOrderSummaryData to
 * fill the pickup, vehicle, payment, silverware, instruction, complimentary and menu views.
 * restaurantDetail is shared state, reloaded from the stored current restaurant by both
 * onTabResumed and getRestaurantAddress.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CondimentInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UtensilsEnabled;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.view.OrderMenuListWidget;
import com.talrino.mobile.olivegarden.ui.view.PaymentDetailsWidget;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.VehicleUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderSummaryFragment extends OGBaseTabFragment {

    public static final String TAG = "OrderSummaryFragment";
    /**
     * Vehicle colour names compared with equalsIgnoreCase in setOrderSummaryData; a colour
     * matching GRAY is replaced by SILVERGRAY before the colour lookup and display.
     */
    private static final String GRAY = "Gray";
    private static final String SILVERGRAY = "Grey";
    private ImageView paymentLogoImage, vehicleIconImage, vehicleColorImage;
    private TextView orderConfirmationIdTextView, pickUpTimeFieldTextView, pickUpLocationTextView,
            carSidePickupField, vehicleTypeTextView, vehicleColorTextView, silverwareInfoLabel,
            pickUpNameField, specialInstructionField, importantTextView, complimentary_info;
    private View rootView;
    private LinearLayout vehicleLayout, carSidePickupLayout, complimentary_layout;
    /**
     * Both come from the fragment arguments in setArguments. orderID is the ID sent in the details
     * request; emailID is used only when no user profile is stored.
     */
    private String orderID, emailID;
    private OrderMenuListWidget orderMenuListWidget;
    private PaymentDetailsWidget paymentDetailsWidget;
    private Bundle bundle;
    private OrderService orderService;
    /**
     * Set only by orderDetailsCallBack after a successful parse. setOrderSummaryData and
     * setMenuList read it.
     */
    private OrderDetails orderDetailsData;
    /**
     * Overwritten from the stored current restaurant in onTabResumed and again in
     * getRestaurantAddress. setOrderSummaryData relies on that second load happening before the
     * car pickup check.
     */
    private RestaurantDetail restaurantDetail;
    private LinearLayout breadInfoLayout,condimentsInfoLayout;
    private TextView breadInfoTextView,condimentsInfoTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Every view reference below is looked up once here. The other methods assume these fields
        // are set, so they must run only after this method.
        rootView = inflater.inflate(R.layout.fragment_order_summary, container, false);
        orderConfirmationIdTextView = rootView.findViewById(R.id.order_confirmation_number);
        pickUpTimeFieldTextView = rootView.findViewById(R.id.pickup_time_value);
        pickUpLocationTextView = rootView.findViewById(R.id.pickup_location_value);
        carSidePickupField = rootView.findViewById(R.id.car_side_pickup_field);
        importantTextView = rootView.findViewById(R.id.important_text);
        vehicleLayout = rootView.findViewById(R.id.vehicle_layout);
        carSidePickupLayout = rootView.findViewById(R.id.carSidePickup_layout);
        orderMenuListWidget = rootView.findViewById(R.id.orderMenuListWidget);
        complimentary_layout = rootView.findViewById(R.id.complimentary_layout);
        vehicleIconImage = rootView.findViewById(R.id.img_vehicle_type_icon);
        vehicleTypeTextView = rootView.findViewById(R.id.vehicle_type);
        vehicleColorImage = rootView.findViewById(R.id.img_vehicle_color);
        vehicleColorTextView = rootView.findViewById(R.id.vehicle_color);
        silverwareInfoLabel = rootView.findViewById(R.id.silverware_info_label);
        complimentary_info = rootView.findViewById(R.id.complimentary_info);
        pickUpNameField = rootView.findViewById(R.id.pick_up_name_field);
        specialInstructionField = rootView.findViewById(R.id.special_instruction_field);
        paymentDetailsWidget = rootView.findViewById(R.id.paymentDetailsWidget);
        breadInfoLayout = rootView.findViewById(R.id.bread_info_layout);
        breadInfoTextView = rootView.findViewById(R.id.bread_info_label);
        condimentsInfoLayout = rootView.findViewById(R.id.condiments_info_layout);
        condimentsInfoTextView = rootView.findViewById(R.id.condiments_info_label);
        // Arguments are read last so that orderConfirmationIdTextView already exists when
        // setArguments writes the order ID into it.
        orderService = OrderService.getInstance();
        setImportantTextColor();
        setArguments();
        return rootView;
    }

    /**
     * Sends the analytics page state for this screen with a single context value of "yes" or "no",
     * taken from whether capacity management is enabled for the activity.
     */
    private void trackingState() {
        HashMap<String, Object> contextData = new HashMap<>();
        String capmanStatus;
        if (CommonUtils.isCapmanEnable(getActivity())) {
            capmanStatus = "yes";
        } else {
            capmanStatus = "no";
        }
        contextData.put("talrino.lh.orderToGo.capacitymgmt",
                capmanStatus);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|order confirmation|order summary", "order togo", contextData);
    }


    /**
     * Colours the start of the important notice red by putting a ForegroundColorSpan over
     * characters 0 to index of the localized string. The rest of the text keeps its layout colour.
     */
    private void setImportantTextColor() {
        String importantText = getString(R.string.order_summary_important_text);
        Spannable spannable = new SpannableString(importantText);
        // Length of the leading label that is coloured red; the Spanish text is one character longer
        int index = 10;
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getCurrentLanguage(getActivity())
                == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH) {
            index = 11;
        }
        // With index 10, characters 0 through 9 are red. The span uses SPAN_EXCLUSIVE_EXCLUSIVE,
        // so text inserted at either edge would not take the colour.
        spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_color)),
                0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        importantTextView.setText(spannable);
    }

    /**
     * Builds the email body for the details request. A stored profile wins over the argument
     * email; a profile with user info but no email sends an empty string; a profile without user
     * info leaves the email unset.
     */
    private void callOrderDetailsWebservice() {
        String userJSONData = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        OrderDetailsEmail orderDetailsEmail = new OrderDetailsEmail();
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(userJSONData)) {
            orderDetailsEmail.setEmailId(emailID);
        } else {
            UserProfileModel userDetails = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userJSONData, UserProfileModel.class);
            UserInfoModel userInfo = userDetails.getUserInfo();
            if (userInfo != null) {
                String email = (userInfo.getEmail() != null) ? userInfo.getEmail() : "";
                orderDetailsEmail.setEmailId(email);
            }
        }
        try {
            // The progress dialog is shown before the call and is dismissed by every path of
            // orderDetailsCallBack. The catch below dismisses it only when starting the request
            // throws.
            showLoadingProgressDialog(getActivity());
            orderService.getOrderDetails(getActivity(), orderID, orderDetailsEmail, orderDetailsCallBack);
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }

    }

    /**
     * Stores the arguments bundle and shows the order ID right away, before any details arrive.
     * The later request in callOrderDetailsWebservice sends the orderID read here.
     */
    private void setArguments() {
        bundle = getArguments();
        if (bundle != null) {
            orderID = bundle.getString("keys.KEY_ORDER_ID");
            emailID = bundle.getString("keys.KEY_EMAIL_ID");
            orderConfirmationIdTextView.setText(orderID);
        }
    }

    /**
     * Fills the summary views from orderDetailsData. It does nothing beyond rewriting the order ID
     * when no details have been parsed yet.
     */
    private void setOrderSummaryData() {
        orderConfirmationIdTextView.setText(orderID);
        if (orderDetailsData != null) {
            // Formats the pickup timestamp with a long date and a 12-hour time. An empty result
            // leaves the time view unchanged.
            String pickUpTime = CalenderUtils.
                    getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "MMMM dd', ' yyyy 'at' h:mm aa");
            if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(pickUpTime)) {
                // Only the first character is upper-cased. For example, a result starting with a
                // lowercase "j" starts with "J", and the rest is kept as formatted.
                pickUpTime = Character.toUpperCase(pickUpTime.charAt(0)) + pickUpTime.substring(1);
                pickUpTimeFieldTextView.setText(pickUpTime);
            }
            // getRestaurantAddress also reloads restaurantDetail. The payment widget call and the
            // car pickup check below use that freshly loaded value, so this line must stay before
            // them.
            pickUpLocationTextView.setText(getRestaurantAddress());
            paymentDetailsWidget.init(getActivity()).setLoggedIn(isUserLoggedIn()).
                    setPaymentDetails(orderDetailsData, restaurantDetail, OrderSummaryFragment.class.getSimpleName());

            // Everything below calls getString or getResources, which need the fragment to be
            // attached to its activity; a detached fragment skips the whole block.
            if (isAdded()) {
                // Car pickup rows appear only for restaurants that allow it. Inside, the answer is
                // "no" with the vehicle row hidden when both type and colour are empty, and "yes"
                // with the vehicle shown when either one is present.
                if (restaurantDetail.isCarPickup()) {
                    carSidePickupLayout.setVisibility(VISIBLE);
                    String vehicleType = orderDetailsData.getPickUpInfo().getCarType();
                    String vehicleColor = orderDetailsData.getPickUpInfo().getCarColor();
                    String valueToSet;
                    int valueColor = getContext().getResources().getColor(R.color.text_color_lh);
                    if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(vehicleType)
                            && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(vehicleColor)) {
                        valueToSet = getString(R.string.no_button);
                        vehicleLayout.setVisibility(GONE);
                    } else {
                        valueToSet = getString(R.string.yes_button);
                        vehicleLayout.setVisibility(VISIBLE);
                        // The type is turned into a position in VehicleUtils' icon array, and that
                        // drawable is shown beside the type text.
                        int vehicleTypeIconID = VehicleUtils.getVehicleIconsList()[VehicleUtils.getVehicleTypePositionByType(vehicleType)];
                        vehicleIconImage.setImageResource(vehicleTypeIconID);
                        vehicleTypeTextView.setText(vehicleType);

                        if (GRAY.equalsIgnoreCase(vehicleColor)) {
                            vehicleColor = SILVERGRAY;
                        }
                        // The colour goes through the same kind of position lookup into the colour
                        // drawable array. It runs after the GRAY rewrite, so "gray" in any case is
                        // looked up and shown as SILVERGRAY.
                        int vehicleColorPosition = VehicleUtils.getVehicleColorPositionByColor(vehicleColor);
                        int vehicleColorID = VehicleUtils.getVehicleColorValues()[vehicleColorPosition];
                        vehicleColorImage.setImageResource(vehicleColorID);
                        vehicleColorTextView.setText(vehicleColor);
                    }
                    // The yes/no value is drawn in text_color_lh after the label, using the
                    // coloured overload.
                    setValueOfOrderDetails(getResources().getString(R.string.car_side_pickup), valueToSet, carSidePickupField, true, valueColor);
                } else {
                    vehicleLayout.setVisibility(GONE);
                    carSidePickupLayout.setVisibility(GONE);
                }

                String valueToSetSilverwareInfo;
                // The silverware flag becomes the localized yes or no string; the boolean copy on
                // the next line is not read afterwards.
                valueToSetSilverwareInfo = orderDetailsData.getPickUpInfo().isIncludeSilverware() ? getString(R.string.yes_button) : getString(R.string.no_button);
                boolean valueToSetSilverWareInfoBoolean = orderDetailsData.getPickUpInfo().isIncludeSilverware();
                int silverwareTextColor = getContext().getResources().getColor(R.color.text_color_lh);

                setValueOfOrderDetails(getResources().getString(R.string.silverware_info_label), valueToSetSilverwareInfo, silverwareInfoLabel,
                        true, silverwareTextColor);
                // An empty or null pickup name is shown as the localized "n/a" string. The plain
                // overload leaves the text in its default colour.
                String pickUpName = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getPickUpName()) ? getString(R.string.n_a) : orderDetailsData.getPickUpInfo().getPickUpName();
                setValueOfOrderDetails(getResources().getString(R.string.to_be_picked_up_by), pickUpName, pickUpNameField);
                String specialInstrText;
                // An empty instruction text is shown as the localized "none" string.
                specialInstrText = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getInstructionText())?getString(R.string.none_oc):orderDetailsData.getSpecialInstruction().getInstructionText();

                setValueOfOrderDetails(getResources().getString(R.string.special_instructions_colon), specialInstrText,specialInstructionField);

                // Bread is reported as yes only when the bread value is non-empty and does not
                // contain "No". For example, a value containing "No" and an empty value both show
                // no.
                String breadText = (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getBread())&&!orderDetailsData.getSpecialInstruction().getBread().contains("No")  )?getString(R.string.yes_button):getString(R.string.no_button);
                setValueOfOrderDetails(getResources().getString(R.string.bread_info_label),breadText,breadInfoTextView,true,getContext().getResources().getColor(R.color.text_color_lh));

                // Condiments show the stored value itself when present, otherwise the localized no
                // string.
                String condimentsText = !com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getCondiments())?orderDetailsData.getSpecialInstruction().getCondiments():getString(R.string.no_button);
                setValueOfOrderDetails(getResources().getString(R.string.condiments_info_label),condimentsText,condimentsInfoTextView,true,getContext().getResources().getColor(R.color.text_color_lh));

                // Builds a comma-separated list of requested complimentary items in the fixed
                // order cups, bowls, ice, plates. Each non-empty field adds its localized name,
                // with ", " only after an earlier entry; for example, bowls and plates set with
                // cups and ice empty gives "bowls, plates".
                String complimentary_no = "";
                if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getCups()))
                {
                    complimentary_no = complimentary_no + getString(R.string.cups);
                }

                if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getBowls()))
                {
                    if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentary_no))
                        complimentary_no = complimentary_no + ", " + getString(R.string.bowls);
                    else
                        complimentary_no = getString(R.string.bowls);
                }

                if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getIce()))
                {
                    if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentary_no))
                        complimentary_no = complimentary_no + ", " + getString(R.string.ice);
                    else
                        complimentary_no = getString(R.string.ice);
                }

                if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getPlates()))
                {
                    if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentary_no))
                        complimentary_no = complimentary_no + ", " + getString(R.string.plates);
                    else
                        complimentary_no = getString(R.string.plates);
                }

                // The loop stops at the first item flagged as catering. One such item is enough to
                // treat the order as catering below.
                boolean hasCateringItem = false;
                for (OrderItemModel item : orderDetailsData.getItems()) {
                    if (item.getIsCateringItem()) {
                        hasCateringItem = true;
                        break;
                    }
                }

                // Complimentary items are only shown for catering orders
                if (!orderDetailsData.isCatering() && !hasCateringItem){
                    complimentary_layout.setVisibility(GONE);
                }else{
                    // With items requested, the label and the list are drawn through Html.fromHtml
                    // in two font colours, black_90 and green_color_text. With none requested, the
                    // label is followed by the localized "none" string in plain text.
                    complimentary_layout.setVisibility(VISIBLE);
                    if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentary_no)) {
                        String complimentary_text="<font color="+getResources().getColor(R.color.black_90)+">" + getString(R.string.complimentary_info_label) + "</font>" + " <font color="+getResources().getColor(R.color.green_color_text)+">" +complimentary_no+"</font>";
                        complimentary_info.setText(Html.fromHtml(complimentary_text));
                    }
                    else
                        complimentary_info.setText(String.format("%s %s", getString(R.string.complimentary_info_label), getString(R.string.none_oc)));
                }

                // The menu list is filled last and only inside the attached check.
                setMenuList();
            }

        }
    }


    /**
     * Passes the order items to the menu widget only when the list is non-null and non-empty.
     * Otherwise the widget is left as it was.
     */
    private void setMenuList() {
        if (orderDetailsData.getItems() != null && orderDetailsData.getItems().size() > 0)
            orderMenuListWidget.init(getActivity()).setMenus((orderDetailsData.getItems()));
    }

    private int getTextColor(Context context, String valueToSetSilverwareInfo) {
        if (valueToSetSilverwareInfo.equalsIgnoreCase(getString(R.string.yes_button))) {
            return ContextCompat.getColor(getContext(), R.color.green_color_text);
        }
        if (valueToSetSilverwareInfo.equalsIgnoreCase(getString(R.string.no_button))) {
            return ContextCompat.getColor(getContext(), R.color.error_color);
        }
        return ContextCompat.getColor(getContext(), R.color.green_color_text);
    }

    /**
     * Shortcut for a label and value with no colour change; the 0 colour is ignored because
     * isColorChange is false.
     */
    private void setValueOfOrderDetails(String label, String value, TextView textView) {
        setValueOfOrderDetails(label, value, textView, false, 0);
    }

    /**
     * Joins the label and value with one space. When colouring, the span runs from label.length()
     * to the end, so it covers the space and the value. For example, a 10-character label with
     * value "Yes" gives 14 characters with 10 to 14 coloured. A detached fragment returns before
     * any text is set, but only on the coloured path.
     */
    private void setValueOfOrderDetails(String label, String value, TextView textView, boolean isColorChange, int color) {
        String stringToSet = label + " " + value;
        Spannable spannable = new SpannableString(stringToSet);
        if (isColorChange) {
            if (!isAdded()) {
                return;
            }
            spannable.setSpan(new ForegroundColorSpan(color),
                    label.length(), stringToSet.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
        } else {
            textView.setText(stringToSet);
        }
    }

    /**
     * Parses the stored current restaurant JSON into restaurantDetail as a side effect, then
     * returns the address built from it.
     */
    protected String getRestaurantAddress() {
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()),
                RestaurantDetail.class);
        return com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getRestaurantAddress(restaurantDetail);
    }

    /**
     * Handles the order details response. A 200 body is parsed as JSON; if that fails with a
     * JSONException, the body is decrypted and parsed again. Any other status, an unparsable body
     * or an "error" key ends with the progress dialog dismissed and the service-off dialog shown.
     */
    private RetrofitCallBack<String> orderDetailsCallBack = new RetrofitCallBack<String>(){
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            // Responses that arrive after the fragment has left its activity are dropped, because
            // the steps below need an attached context.
            if (getActivity() == null || !isAdded()) return;
            if (response.code() == 200) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    // The dialog is dismissed here only when plain parsing succeeds. On the
                    // decrypted path, it is dismissed later by whichever branch runs.
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("error")) {
                            dismissProgressDialog();
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                        } else {
                            // Cookies from the response are saved before mapping, but only for
                            // bodies without an "error" key.
                            saveCookie(getActivity(), response);
                            // The JSON is converted to OrderDetails. A null result is treated like
                            // a service error rather than leaving stale data on screen.
                            orderDetailsData = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), OrderDetails.class);
                            if (orderDetailsData != null) {
                                LOG.e(TAG, CommonUtils.convertClassToJson(orderDetailsData));
                                dismissProgressDialog();
                                setOrderSummaryData();
                            } else {
                                dismissProgressDialog();
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                    }
                } else {
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                dismissProgressDialog();
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network failure gets the same user-facing result as a bad response, unless the
            // fragment is already detached.
            if (getActivity() == null || !isAdded()) return;
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
        }
    };


    @Override
    public void onTabResumed() {
        super.onTabResumed();
        trackingState();
        setHeaderContent(true, getResources().getString(R.string.ordersummary), true, false);
        setCartLayout(false);
        hideFooterMenu();
        // Without a network connection no request is made and no message is shown; the views keep
        // whatever they held before.
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            callOrderDetailsWebservice();
        }
        // The site settings and current restaurant are re-read from preferences on every resume,
        // so changes stored elsewhere take effect the next time the tab opens.
        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.
                CURRENT_RESTAURANT.getStringValue(getActivity()),
                RestaurantDetail.class);

        boolean isComplimentaryItemsEnabled = siteConfigModel.isComplimentaryItemsEnabled();
        boolean isRestCatering = restaurantDetail.isComplimentaryItemsEnabled();
        List<UtensilsEnabled> utensilsEnabledList = siteConfigModel.getUtensilsEnabled();
        List<CondimentInfo> condimentInfoList = siteConfigModel.getCondimentInfo();
        // The bread and condiment rows can appear only when complimentary items are enabled both
        // site-wide and for the restaurant and the utensil list has entries. Otherwise both rows
        // are hidden.
        if (isComplimentaryItemsEnabled && isRestCatering && !CommonUtils.isNull(utensilsEnabledList)&&utensilsEnabledList.size()>0) {
            // Entries whose code is not "BC" hide both rows and the scan continues. The first "BC"
            // entry decides the result and stops the loop: rows are shown if the condiment list is
            // non-empty, hidden if not. For example, a list of [other, BC] with condiments present
            // ends with both rows visible.
            for (int i = 0; i < utensilsEnabledList.size(); i++) {
                if (utensilsEnabledList.get(i).getUtensilCode().equalsIgnoreCase("BC")) {
                    if (!CommonUtils.isNull(condimentInfoList)&&condimentInfoList.size()>0) {
                            breadInfoLayout.setVisibility(VISIBLE);
                            condimentsInfoLayout.setVisibility(VISIBLE);
                            break;
                    } else {
                        breadInfoLayout.setVisibility(GONE);
                        condimentsInfoLayout.setVisibility(GONE);
                        break;
                    }

                } else {
                    breadInfoLayout.setVisibility(GONE);
                    condimentsInfoLayout.setVisibility(GONE);
                }
            }
        }else{
            breadInfoLayout.setVisibility(GONE);
            condimentsInfoLayout.setVisibility(GONE);
        }

        // The special instruction row is shown or hidden purely from the site flag, whatever text
        // setOrderSummaryData puts in it.
        boolean isSpecialInstruction = siteConfigModel.isEnableSplInstrsApprvlRule();
        if(isSpecialInstruction){
            specialInstructionField.setVisibility(VISIBLE);
        }else{
            specialInstructionField.setVisibility(GONE);
        }

    }

}
