/*
 * Collects who will pick up a to-go order and, where offered, the car for curbside pickup, then
 * stores those answers in the cached order draft before the payment step. onCreateView binds the
 * views, shows the restaurant and the chosen pickup date and time, and pre-fills the fields from
 * the draft and preferences. Vehicle type and colour are held as indexes into the VehicleUtils
 * lists; VehicleSelectionFragment sets them through onActivityResult. On Continue, validate checks
 * the entries in a fixed order, and onContinue writes the draft, the curbside flag and the loyalty
 * number. Those values are read back by fillFromDraft the next time the screen opens.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.VehicleUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Checkout step between the cart and payment: who picks the order up (first and last name,
 * e-mail, phone), an optional loyalty phone number and, where the restaurant offers curbside
 * pickup, the car to bring it to (type and colour picked on {@link VehicleSelectionFragment}).
 * Continue writes the answers into the cached order draft and opens {@link PaymentInfoFragment}.
 * <p>
 * The cart passes {@code FROM_SHOPPING_CART} and {@code prepAndCookTime}; the payment screen reads
 * the preparation time from the cached order itself, so neither is needed here.
 */
public class PickupInfoFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Request codes passed to setTargetFragment, so that onActivityResult knows whether a returned
     * position is a vehicle type or a vehicle colour.
     */
    static final int REQUEST_VEHICLE_TYPE = 301;
    static final int REQUEST_VEHICLE_COLOR = 302;
    /**
     * Argument key under which the loyalty digits are handed to PaymentInfoFragment.
     */
    static final String KEY_LOYALTY_PHONE_NUMBER = "loyaltyPhoneNumber";
    /**
     * Values written to the draft's car-side flag; fillFromDraft compares against YES ignoring
     * case.
     */
    private static final String YES = "YES";
    private static final String NO = "NO";

    /**
     * Values that stand in for the guest's details in a draft order until they are entered.
     */
    private static final String GUEST_FIRST_NAME = "Guest";
    private static final String GUEST_LAST_NAME = "User";
    private static final String GUEST_EMAIL = "guest@user.com";
    private static final String GUEST_PHONE = "(555)555-5555";

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mPhone;
    private EditText mLoyaltyPhone;
    private CheckBox mCurbsideCheckBox;
    private View mVehicleLayout;
    private TextView mVehicleType;
    private TextView mVehicleColor;
    private TextView mError;

    /**
     * Parsed from the hierarchical restaurant JSON; may be null, so every use checks it first.
     */
    private RestaurantDetail mRestaurantDetail;
    /**
     * Decided once in onCreateView; when false, curbside is treated as off in onContinue even if
     * the hidden checkbox is checked.
     */
    private boolean mCurbsideOffered;
    /**
     * Index into VehicleUtils.getVehicleTypeList, or -1 while no type is chosen; the colour index
     * below works the same way with getVehicleColor.
     */
    private int mVehicleTypePosition = -1;
    private int mVehicleColorPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_info, container, false);
        mFirstName = view.findViewById(R.id.pickup_first_name);
        mLastName = view.findViewById(R.id.pickup_last_name);
        mEmail = view.findViewById(R.id.pickup_email);
        mPhone = view.findViewById(R.id.pickup_phone);
        mLoyaltyPhone = view.findViewById(R.id.pickup_loyalty_phone);
        mCurbsideCheckBox = view.findViewById(R.id.pickup_curbside_checkbox);
        mVehicleLayout = view.findViewById(R.id.pickup_vehicle_layout);
        mVehicleType = view.findViewById(R.id.pickup_vehicle_type);
        mVehicleColor = view.findViewById(R.id.pickup_vehicle_color);
        mError = view.findViewById(R.id.pickup_info_error);
        mVehicleType.setOnClickListener(this);
        mVehicleColor.setOnClickListener(this);
        view.findViewById(R.id.pickup_continue_button).setOnClickListener(this);

        mRestaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getHierarchicalRestaurant(getActivity()),
                RestaurantDetail.class);
        showPickupPlaceAndTime(view);
        fillFromDraft();

        // Curbside is offered only when the restaurant supports car pickup and CommonUtils reports
        // a curbside time is available.
        mCurbsideOffered = mRestaurantDetail != null && mRestaurantDetail.isCarPickup()
                && CommonUtils.isCurbSidePickupTimeAvailable(getActivity(), mRestaurantDetail, null, null);
        mCurbsideCheckBox.setVisibility(mCurbsideOffered ? View.VISIBLE : View.GONE);
        // The listener is attached after fillFromDraft has already set the checked state, so it
        // does not fire for that first value.
        mCurbsideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mVehicleLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // The vehicle layout is sized here for the state the listener missed, and it stays hidden
        // whenever curbside is not offered.
        mVehicleLayout.setVisibility(mCurbsideOffered && mCurbsideCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        showVehicle();
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.pickup_info_title), true, false);
        setBackButtonListener();
        setCartLayout(false);
        hideFooterMenu();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|checkout|pick up information", "order togo");
    }

    private void showPickupPlaceAndTime(View view) {
        TextView location = view.findViewById(R.id.pickup_info_location);
        TextView time = view.findViewById(R.id.pickup_info_time);
        location.setText(mRestaurantDetail != null ? mRestaurantDetail.getName() : "");
        // Date and time come from the preference values saved when the pickup time was chosen.
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        StringBuilder when = new StringBuilder();
        if (!TextUtils.isEmpty(date)) {
            when.append(CommonUtils.getSelectedDateFormat(date, getActivity()));
        }
        if (!TextUtils.isEmpty(pickupTime)) {
            // A space is added only between two parts, so a time without a date shows as the time
            // alone, with no leading space.
            when.append(when.length() > 0 ? " " : "").append(pickupTime);
        }
        time.setText(when.toString());
    }

    /**
     * Fills the fields from the draft order, leaving out the stand-in guest values.
     */
    private void fillFromDraft() {
        CreateOrders draft = CacheUtils.getOrderCache(getActivity());
        if (draft != null && draft.getUserInfo() != null) {
            UserInfo userInfo = draft.getUserInfo();
            if (userInfo.getName() != null) {
                setIfReal(mFirstName, userInfo.getName().getFirstName(), GUEST_FIRST_NAME);
                setIfReal(mLastName, userInfo.getName().getLastName(), GUEST_LAST_NAME);
            }
            setIfReal(mEmail, userInfo.getEmail(), GUEST_EMAIL);
            if (userInfo.getPhone() != null) {
                setIfReal(mPhone, userInfo.getPhone().getPhoneNumber(), GUEST_PHONE);
            }
        }
        // The loyalty number is restored from the preference that onContinue saves, not from the
        // draft.
        mLoyaltyPhone.setText(PreferenceManager.LOYALTY_POINTS_NUMBER.getStringValue(getActivity()));
        if (draft != null) {
            // Stored car strings are mapped back to list positions; a value no longer in the list
            // gives -1 and shows as not chosen.
            mVehicleTypePosition = indexOf(VehicleUtils.getVehicleTypeList(getContext()), draft.getCarType());
            mVehicleColorPosition = indexOf(VehicleUtils.getVehicleColor(getContext()), draft.getCarColor());
            // The box starts checked if either the draft says YES or the last Continue saved
            // curbside as checked.
            mCurbsideCheckBox.setChecked(YES.equalsIgnoreCase(draft.getCarSideEnabled())
                    || PreferenceManager.IS_CARSIDE_CHECKED.getBooleanValue(getActivity()));
        }
    }

    private static void setIfReal(EditText field, String value, String standIn) {
        if (!TextUtils.isEmpty(value) && !standIn.equalsIgnoreCase(value)) {
            field.setText(value);
        }
    }

    /**
     * Case-insensitive lookup; returns -1 for a null list, an empty value or no match.
     */
    private static int indexOf(String[] values, String value) {
        if (values == null || TextUtils.isEmpty(value)) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (value.equalsIgnoreCase(values[i])) {
                return i;
            }
        }
        return -1;
    }

    private void showVehicle() {
        String[] types = VehicleUtils.getVehicleTypeList(getContext());
        String[] colors = VehicleUtils.getVehicleColor(getContext());
        // Out-of-range or -1 positions fall back to the prompt strings, so a stale index cannot
        // throw here.
        mVehicleType.setText(mVehicleTypePosition >= 0 && mVehicleTypePosition < types.length
                ? types[mVehicleTypePosition] : getString(R.string.vehicle_type));
        mVehicleColor.setText(mVehicleColorPosition >= 0 && mVehicleColorPosition < colors.length
                ? colors[mVehicleColorPosition] : getString(R.string.vehicle_color));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pickup_vehicle_type) {
            openVehicleSelection("Type", REQUEST_VEHICLE_TYPE);
        } else if (id == R.id.pickup_vehicle_color) {
            openVehicleSelection("Color", REQUEST_VEHICLE_COLOR);
        } else if (id == R.id.pickup_continue_button) {
            onContinue();
        }
    }

    private void openVehicleSelection(String forVehicle, int requestCode) {
        Bundle args = new Bundle();
        args.putString("For", forVehicle);
        // Negative positions are clamped to 0 for the list, and the paired flags tell the
        // selection screen whether anything is really chosen.
        args.putInt("selectedVehicleType", Math.max(mVehicleTypePosition, 0));
        args.putBoolean("isCarTypeSelected", mVehicleTypePosition >= 0);
        args.putInt("selectedVehicleColor", Math.max(mVehicleColorPosition, 0));
        args.putBoolean("isCarColorSelected", mVehicleColorPosition >= 0);
        Fragment fragment = instantiate(getActivity(), VehicleSelectionFragment.class.getName(), args);
        fragment.setTargetFragment(this, requestCode);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A missing extra gives -1, which clears that choice.
        int position = data.getIntExtra("Vehicle", -1);
        if (requestCode == REQUEST_VEHICLE_TYPE) {
            mVehicleTypePosition = position;
        } else if (requestCode == REQUEST_VEHICLE_COLOR) {
            mVehicleColorPosition = position;
        }
        // showVehicle needs the views bound in onCreateView, so it is skipped when they are not
        // bound.
        if (mVehicleType != null) {
            showVehicle();
        }
    }

    /**
     * @return the first problem with the entries, or null when they can be used
     */
    String validate(String firstName, String lastName, String email, String phoneDigits,
                    String loyaltyDigits, boolean curbside) {
        // Checks run in this order and only the first failure is reported; for example, a bad
        // e-mail is reported before a short phone number.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            return getString(R.string.pickup_info_error_name);
        }
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return getString(R.string.pickup_info_error_email);
        }
        // The phone number arrives as digits only, so "(555) 123-4567" becomes 5551234567, which
        // has 10 digits and passes.
        if (phoneDigits.length() != 10) {
            return getString(R.string.pickup_info_error_phone);
        }
        // An empty loyalty number is allowed; any other loyalty number must also be exactly 10
        // digits.
        if (!loyaltyDigits.isEmpty() && loyaltyDigits.length() != 10) {
            return getString(R.string.pickup_info_error_loyalty);
        }
        // Curbside needs both a type and a colour; either one alone fails.
        if (curbside && (mVehicleTypePosition < 0 || mVehicleColorPosition < 0)) {
            return getString(R.string.pickup_info_error_vehicle);
        }
        return null;
    }

    private void onContinue() {
        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        // Every non-digit character is stripped before validation, so any punctuation the user
        // types is accepted.
        String phoneDigits = mPhone.getText().toString().replaceAll("[^0-9]", "");
        String loyaltyDigits = mLoyaltyPhone.getText().toString().replaceAll("[^0-9]", "");
        boolean curbside = mCurbsideOffered && mCurbsideCheckBox.isChecked();

        String problem = validate(firstName, lastName, email, phoneDigits, loyaltyDigits, curbside);
        if (problem != null) {
            mError.setText(problem);
            mError.setVisibility(View.VISIBLE);
            return;
        }
        mError.setVisibility(View.GONE);
        hideSoftKeyboard();

        // The draft is reused when cached so that other order data is kept; only the user info and
        // car fields are replaced below.
        CreateOrders draft = CacheUtils.getOrderCache(getActivity());
        if (draft == null) {
            draft = new CreateOrders();
        }
        NameUserModel name = new NameUserModel();
        name.setFirstName(firstName);
        name.setLastName(lastName);
        PhoneNumberModel phone = new PhoneNumberModel();
        phone.setPhoneNumber(CommonUtils.formatPhoneNumber(phoneDigits));
        phone.setType("Mobile");
        // A new UserInfo replaces the old one whole, so fields not set here are not carried over.
        UserInfo userInfo = new UserInfo();
        userInfo.setName(name);
        userInfo.setEmail(email);
        userInfo.setPhone(phone);
        draft.setUserInfo(userInfo);
        if (curbside) {
            draft.setCarSideEnabled(YES);
            // validate has already ensured both positions are non-negative whenever curbside is
            // true.
            draft.setCarType(VehicleUtils.getVehicleTypeList(getContext())[mVehicleTypePosition]);
            draft.setCarColor(VehicleUtils.getVehicleColor(getContext())[mVehicleColorPosition]);
        } else {
            // With curbside off, the flag is NO and both car fields are cleared to empty strings,
            // so stale car data is not sent.
            draft.setCarSideEnabled(NO);
            draft.setCarType("");
            draft.setCarColor("");
        }
        CacheUtils.setOrderCache(getActivity(), draft);
        // Saved so that fillFromDraft can restore the checkbox and loyalty number next time.
        PreferenceManager.IS_CARSIDE_CHECKED.setBooleanValue(getActivity(), curbside);
        PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getActivity(), loyaltyDigits);

        Bundle args = new Bundle();
        args.putString(KEY_LOYALTY_PHONE_NUMBER, loyaltyDigits);
        // This path always opens payment with mobile pay off.
        args.putBoolean(Constants.KEY_IS_MOBILE_PAY, false);
        getTabFragmentManager().addFragmentInCurrentTab(
                instantiate(getActivity(), PaymentInfoFragment.class.getName(), args));
    }
}
