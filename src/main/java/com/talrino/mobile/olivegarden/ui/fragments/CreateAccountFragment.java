/*
 * Runs the sign-up form: onCreateView binds the fields, error views and listeners and prefills
 * them from the arguments, a held card or a wait-list guest record, while onViewCreated and the
 * zip watcher look up the nearest restaurant, whose zip becomes the submitted postal code. Each
 * validate method recolours its own field and also bumps the shared errorCount and errorMessage,
 * so createAccount resets them, runs all eight checks, and only then posts the request. Success
 * chains createAccountCallBack, getUserDetails, getProfileCallBack and, when a preferred
 * restaurant id is known, getRestaurantDetailsCallBack, before doCreateAccountSucceed picks the
 * next screen. Google and Facebook sign-in both feed checkSocialLoginExist, whose callback
 * prefills this form, opens the link-account screen, or logs the user straight in.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUserRegister;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Profile;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Restaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoRegister;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.model.CreateAccount;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MainContentFragmentUtils;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PicassoUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Create Account Fragment.
 */

public class CreateAccountFragment
        extends OGBaseTabFragment
        implements View.OnClickListener,
                   SpannableTextUtils.OnSpannableTextClickListener,
                   CompoundButton.OnCheckedChangeListener {
    public static final String TAG_FRAGMENT = "CreateAccountFragment";
    /**
     * Compared with response.code() in the location, sign-up, profile and social-login callbacks;
     * only an exact 200 counts, so 201 or 204 take the error branch just like a 500.
     */
    public static final int SUCCESS_CODE = 200;
    /**
     * Bundle key under which navigateToFindRestaurant passes the current postalCode to the
     * restaurant finder.
     */
    public static final String KEY_ZIP_CODE = "ZIP_CODE";
    /**
     * Compared case-insensitively with countryCode in getPreferredLocation, so the "US" set by
     * setCountryFromZipcode matches it.
     */
    public static final String US_COUNTRY_CODE = "us";
    public static final String CANADA_COUNTRY_CODE = "ca";
    /**
     * Sent as the sign-up source of every account created from this form.
     */
    public static final String LH_MAPP_SIGNUP = "lh_mapp_createacct";
    /**
     * Put on the request as the primary email opt-in only while toggleOn is true; with the switch
     * off the field is simply never set.
     */
    public static final String PRIMARY = "P";
    /**
     * Request code handled in onRequestPermissionsResult, where the grant result flips the
     * FINGERPRINT_USER preference.
     */
    public static final int FINGER_PRINT_PERMISSIONS = 1036;
    private static final int LOAD_IMAGE_SUCCESS_RESULT = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1034;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1035;
    private Calendar mCalendar = Calendar.getInstance();
    private CustomTextView createAccButton;
    /**
     * Read as plain text in createAccount; the zip field is the exception, since its text only
     * drives the restaurant search and the submitted zip comes from postalCode.
     */
    private EditText firstNameEditText,
            lastNameEditText,
            emailEditText,
            phoneNumberEditText,
            passwordEditText,
            confirmPasswordEditText,
            birthdayEditText,
            zipCodeEditText;
    private RoundedImageView profilePicture;

    private ImageView firstNameIconError;
    private ImageView lastNameIconError;
    private ImageView emailIconError;
    private ImageView phoneIconError;
    private ImageView birthdayIconError;
    private ImageView passwordIconError;
    private ImageView confirmPasswordIconError;
    private ImageView zipCodeIconError;

    private CustomTextView firstNameErrorMessage;
    private CustomTextView lastNameErrorMessage;
    private CustomTextView emailErrorMessage;
    private CustomTextView phoneNumberErrorMessage;
    private CustomTextView birthdayErrorMessage;
    private CustomTextView passwordErrorMessage;
    private CustomTextView confirmPasswordErrorMessage;
    private CustomTextView zipCodeErrorMessage;

    private SwitchCompat sendOfferMeToogle;

    private AccountService accountService;

    /**
     * Picture file chosen in this form, or the local file from the arguments; after sign-up its
     * path is stored under SAVED_PROFILE_PIC_PATH keyed by the new account's email.
     */
    private File imgFile;
    private Bitmap bitmap;

    /**
     * Fragment arguments; when null, the form opens empty and every from-page flag stays false.
     */
    private Bundle bundle;
    /**
     * City, state, name and address line of the chosen restaurant, filled by locationsListCallBack
     * or onTabResumed; city and state go into the sign-up address, and all four are shown on the
     * preferred-location card.
     */
    private String city;
    private String state;
    private String restaurantName;
    private String restaurantAddress;
    private CustomTextView restaurantAddressDetailContent;
    private CustomTextView restaurantNameDetailContent;
    private CustomTextView restaurantAddressContent;
    private LinearLayout prefferedLocationLayout;
    private ImageView editLocation;

    /**
     * Set true whenever a restaurant is shown and false when the geocoded zip lies outside the US
     * and Canada.
     */
    private boolean hasZipcodeValid = false;
    /**
     * Preferred restaurant id sent with the sign-up; getProfileCallBack may replace it from the
     * profile, and while it is non-null the restaurant details are fetched before the flow
     * finishes.
     */
    private String preferredRestId;
    /**
     * Page size passed to the restaurant search; only the first result of that page is used.
     */
    private String paging = "5";
    private LocationService locationService;
    /**
     * Search radius used whenever the stored site settings give no maximum search radius.
     */
    public static final String DEFAULT_RADIUS = "5000";
    /**
     * Postal code that is validated and submitted. It starts empty, so validateZipCode fails until
     * a restaurant lookup or onTabResumed fills it with that restaurant's zip.
     */
    private String postalCode = "";
    private TextInputLayout zipCodeInputLayout;
    private LinearLayout zipCodeLayout;
    private ImageView preferredLocIcon;
    private TextView preferredLocText;
    /**
     * Restaurant chosen in the finder screen, read back from the application object each time the
     * tab resumes.
     */
    private SearchResultRestaurant mSearchResultRestaurant;

    private TextView footerNoticeText;
    private Typeface fontTypeFace;
    /**
     * Mirrors the offers switch, but only through onCheckedChanged; it starts true, so the opt-in
     * is sent unless the switch is changed to off.
     */
    private boolean toggleOn = true;

    /**
     * Origin flags read from the arguments. Through fromSpecificPage and doCreateAccountSucceed
     * they decide whether success pops back to the caller, opens mobile pay or clears the stack to
     * home.
     */
    private boolean fromMobilePayPayment;
    private boolean fromReservationPage;
    private boolean fromReorderPage;
    private boolean fromJoinWaitList;
    private boolean fromJoinWaitListGuestForm;
    private boolean fromPickupInfo;

    /**
     * Bundle flag telling the restaurant finder that it was opened from this form.
     */
    public static final String KEY_FROM_CREATE_ACCOUNT = "FROM_CREATE_ACCOUNT";
    /**
     * Receives every activity result that is neither the image pick (100) nor the Google sign-in
     * (9001); see onActivityResult.
     */
    private CallbackManager callbackManager;
    private ImageView googleButton;
    private ImageView facebookButton;
    private LinearLayout socialMediaLayout;
    /**
     * Social profile as JSON, built from the Google account or taken from the Graph response, with
     * keys id, email, first_name and last_name; checkSocialLoginExist reads it and then clears it.
     */
    private JSONObject jsonObjectFB;
    /**
     * Social user id from the arguments or the provider; when non-empty the form runs in "submit
     * additional details" mode and createAccount attaches it to the request.
     */
    private String socialUID;
    /**
     * Provider name ("googleplus" or "facebook") sent with a social sign-up and passed on to the
     * link-account screen.
     */
    private String socialMediaType = "";
    /**
     * Built by checkSocialLoginExist from the social profile and read back in
     * loginWithSocialCallBack to prefill the form or open the link screen.
     */
    private Bundle outgoingBundle;
    public static final String AN_IO_EXCEPTION_WAS_THROWN = "an io exception was thrown";
    private TextView firstNameLine,
            lastNameLine,
            emailLine,
            mobilePhoneLine,
            dobline,
            passLine,
            confirmPassLine,
            zipCodeLine;
    /**
     * Set only by setCountryFromZipcode; countryCode is sent as the address country and checked
     * against the US and Canada codes.
     */
    private String country;
    private String countryCode;
    public static final String DP = "DP";
    public static final String UNSUBSRIBE = "U";
    /**
     * Set when the server answers "userAlreadyExists" and cleared by any edit of the email field,
     * so validateEmail keeps failing until the user changes the address.
     */
    private boolean emailAlreadyExist;
    /**
     * Root of the inflated layout, also used as the target when the confirm-password action hides
     * the keyboard.
     */
    private View view;
    public static final String DATE_FORMAT = "MM/DD/YYYY";
    /**
     * Number of failed checks in the current validation pass; createAccount zeroes it first
     * because every validate method only increments it.
     */
    private int errorCount = 0;
    /**
     * Message text of the most recent failed check, reported to analytics when errorCount ends at
     * exactly 1.
     */
    private String errorMessage = "";
    /**
     * Facebook picture URL, saved again under the user's email in getProfileCallBack when the
     * login turns out to be social.
     */
    private String urlPic;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_create_account, container, false);
        createAccButton = view.findViewById(R.id.create_account_button);
        firstNameEditText = view.findViewById(R.id.create_acc_first_name);
        // Both name fields get the shared input filter, limiting the characters that can be typed.
        CommonUtils.setEditTextInputFilter(firstNameEditText);
        lastNameEditText = view.findViewById(R.id.create_acc_last_name);
        CommonUtils.setEditTextInputFilter(lastNameEditText);
        emailEditText = view.findViewById(R.id.create_acc_email);
        passwordEditText = view.findViewById(R.id.create_acc_password);
        confirmPasswordEditText = view.findViewById(R.id.create_acc_confirm_pass);
        // Copy and paste are blocked on both password fields so the confirmation has to be typed.
        CommonUtils.disableCopyPaste(passwordEditText);
        CommonUtils.disableCopyPaste(confirmPasswordEditText);
        phoneNumberEditText = view.findViewById(R.id.create_acc_mobile_phone);
        zipCodeEditText = view.findViewById(R.id.create_acc_zip);
        birthdayEditText = view.findViewById(R.id.create_acc_date_birth);
        profilePicture = view.findViewById(R.id.create_acc_profile_picture);

        firstNameIconError = view.findViewById(R.id.create_acc_first_name_warning_icon);
        lastNameIconError = view.findViewById(R.id.create_acc_last_name_warning_icon);
        emailIconError = view.findViewById(R.id.create_acc_email_warning_icon);
        phoneIconError = view.findViewById(R.id.create_acc_phone_warning_icon);
        birthdayIconError = view.findViewById(R.id.create_acc_dob_warning_icon);
        passwordIconError = view.findViewById(R.id.create_acc_password_warning_icon);
        confirmPasswordIconError = view.findViewById(R.id.create_acc_confirm_pass_warning_icon);
        zipCodeIconError = view.findViewById(R.id.create_acc_zip_warning_icon);

        firstNameErrorMessage = view.findViewById(R.id.create_acc_first_name_error_message);
        lastNameErrorMessage = view.findViewById(R.id.create_acc_last_name_error_message);
        emailErrorMessage = view.findViewById(R.id.create_acc_email_error_message);
        passwordErrorMessage = view.findViewById(R.id.create_acc_password_error_message);
        confirmPasswordErrorMessage = view.findViewById(R.id.create_acc_confirm_pass_error_message);
        zipCodeErrorMessage = view.findViewById(R.id.create_acc_zip_error_message);
        phoneNumberErrorMessage = view.findViewById(R.id.create_acc_phone_error_message);
        birthdayErrorMessage = view.findViewById(R.id.create_acc_dob_error_message);

        sendOfferMeToogle = view.findViewById(R.id.create_acc_send_offer);
        prefferedLocationLayout = view.findViewById(R.id.preffered_loc_layout);
        zipCodeInputLayout = (TextInputLayout)view.findViewById(R.id.zipCodeInputLayout);
        zipCodeLayout = view.findViewById(R.id.create_acc_zip_layout);
        restaurantNameDetailContent =
                (CustomTextView) view.findViewById(R.id.create_acc_preferred_loc_name);
        restaurantAddressDetailContent =
                (CustomTextView) view.findViewById(R.id.create_acc_preffered_loc_state_detail);
        restaurantAddressContent =
                (CustomTextView) view.findViewById(R.id.create_acc_preffered_loc_detail);
        editLocation = view.findViewById(R.id.edit_location);
        footerNoticeText = view.findViewById(R.id.footer_notice);

        firstNameLine = view.findViewById(R.id.create_acc_first_name_line);
        lastNameLine = view.findViewById(R.id.create_acc_last_name_line);
        emailLine = view.findViewById(R.id.create_acc_email_line);
        mobilePhoneLine = view.findViewById(R.id.create_acc_phone_line);
        dobline = view.findViewById(R.id.create_acc_dob_line);
        passLine = view.findViewById(R.id.create_acc_pass_line);
        confirmPassLine = view.findViewById(R.id.create_acc_confirm_pass_line);
        zipCodeLine = view.findViewById(R.id.create_acc_zip_line);

        preferredLocIcon = view.findViewById(R.id.preferred_loc_icon);
        preferredLocText = (TextView) view.findViewById(R.id.preferred_loc_text);
        googleButton = view.findViewById(R.id.google_button);
        facebookButton = view.findViewById(R.id.facebook_button);

        socialMediaLayout = view.findViewById(R.id.social_media_layout);

        firstNameEditText.setContentDescription("First Name field");
        lastNameEditText.setContentDescription("Last Name field");
        phoneNumberEditText.setContentDescription(getString(R.string.mobile_number_field));
        emailEditText.setContentDescription("Email field");
        birthdayEditText.setContentDescription("Date of Birth field");

        // Any edit of the email clears emailAlreadyExist; see filterTextWatcher.
        emailEditText.addTextChangedListener(filterTextWatcher);

        if (getActivity() != null) {
            // Pan mode shifts the window rather than resizing it, keeping the focused field
            // visible above the keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        locationService = LocationService.getInstance();
        accountService = AccountService.getInstance();
        // Must run after locationService is set, because the watcher it installs can start a
        // restaurant search as soon as five characters are present.
        zipCodeOnTextChange(zipCodeInputLayout, zipCodeEditText, zipCodeErrorMessage);

        // No spaces and at most 30 characters on both fields, so any password accepted in one can
        // be typed identically in the other.
        passwordEditText.setFilters(new InputFilter[] {
                CommonUtils.DISABLE_SPACE,
                new InputFilter.LengthFilter(30)
        });

        confirmPasswordEditText.setFilters(new InputFilter[] {
                CommonUtils.DISABLE_SPACE,
                new InputFilter.LengthFilter(30)
        });

        // Colours the switch track for its initial checked state; later changes are recoloured in
        // onCheckedChanged.
        CommonUtils.setSwitchTrackColor(sendOfferMeToogle.isChecked(), sendOfferMeToogle, getActivity());

        // Listeners go on before the arguments are read, so the setChecked call in the wait-list
        // prefill already reaches onCheckedChanged and updates toggleOn.
        setListeners();

        bundle = getArguments();
        if (null != bundle) {
            socialUID = bundle.getString("USER_SOCIAL_UID");
            String emailId = bundle.getString("USER_EMAIL");
            String firstName = bundle.getString("USER_FIRST_NAME");
            String lastName = bundle.getString("USER_LAST_NAME");
            // getBoolean returns false for an absent key, so a caller passing none of these keys
            // is treated as coming from no specific page.
            fromJoinWaitList = bundle.getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST");
            fromJoinWaitListGuestForm = bundle.getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM");
            fromMobilePayPayment = bundle.getBoolean("keys.KEY_IS_MOBILE_PAY");
            fromPickupInfo = bundle.getBoolean("FROM_PICKUP");
            fromReorderPage = bundle.getBoolean("keys.KEY_IS_FROM_MORE_PAGE");
            fromReservationPage = bundle.getBoolean("FROM_RESERVATION");

            // Stored picture path for this email, written earlier by a social sign-in or a
            // previous sign-up.
            String profilePicPath = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(),
                    PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + emailId);

            // A social id switches the form to completing a social sign-up: social buttons hidden,
            // button and footer reworded.
            if(!TextUtils.isEmpty(socialUID)){
                socialMediaLayout.setVisibility(View.GONE);
                createAccButton.setText(getResources().getString(R.string.submit_button));
                footerNoticeText.setText(getResources().getString(R.string.reg_footer_submit));

            }

            // With a stored picture, the picker is disabled; an http URL is loaded through
            // Picasso, anything else is treated as a local file path.
            if (null != profilePicPath) {
                profilePicture.setOnClickListener(null);
                if(profilePicPath.startsWith("http")){
                    PicassoUtil.getInstance()
                            .loadImage(getActivity(), profilePicture, profilePicPath);
                } else {
                    imgFile = new File(profilePicPath);
                    Uri imgPath = Uri.fromFile(imgFile);
                    profilePicture.setImageURI(imgPath);
                }
            }

            if (!CommonUtils.isEmptyTextOrNull(emailId)) {
                emailEditText.setText(emailId);
                // A prefilled email is made unfocusable so the address the provider supplied
                // cannot be edited.
                emailEditText.setFocusable(false);
            }
            if (!CommonUtils.isEmptyTextOrNull(firstName)) {
                firstNameEditText.setText(firstName);
            }
            if (!CommonUtils.isEmptyTextOrNull(lastName)) {
                lastNameEditText.setText(lastName);
            }

            // Mobile pay wins over the wait-list guest form when both flags are set; only one
            // prefill runs.
            if (fromMobilePayPayment) {
                prepopulateField();
            } else if (fromJoinWaitListGuestForm) {
                prepopulateGuestInfoDataFromJoinWaitList();
            }
        }

        // Asks Google for an ID token for the server client id and for the email, which
        // checkSocialLoginExist needs.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestEmail()
                .build();

        // Client whose result arrives with request code 9001; onActivityResult signs it out on
        // each result.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // Registers the Facebook callback on a fresh CallbackManager each time the view is
        // created.
        setCallbackLoginWithFacebook();
        showDatePicker(birthdayEditText);
        // Runs after the footer text may have been replaced by the submit wording, so the
        // clickable parts are built from the text actually shown.
        setSpannableFooterNotice();
        // Records the page state for analytics on each view creation.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|create account details", "login");
        return view;
    }

    /**
     * Copies a stored wait-list guest record into the form; each missing value becomes "", the
     * phone is reduced with extractNumberFromString, and the switch takes the stored offer choice.
     * Nothing happens when no guest record is stored.
     */
    private void prepopulateGuestInfoDataFromJoinWaitList(){
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        if(guestInfo != null){
            String email = !CommonUtils.isEmptyTextOrNull(guestInfo.getEmail()) ? guestInfo.getEmail() : "";
            emailEditText.setText(email);

            String firstName = !CommonUtils.isEmptyTextOrNull(guestInfo.getFirstName()) ? guestInfo.getFirstName() : "";
            firstNameEditText.setText(firstName);

            String lastName = !CommonUtils.isEmptyTextOrNull(guestInfo.getLastName()) ? guestInfo.getLastName() : "";
            lastNameEditText.setText(lastName);

            String phoneNumber = !CommonUtils.isEmptyTextOrNull(guestInfo.getPhone()) ? CommonUtils.extractNumberFromString(guestInfo.getPhone()) : "";
            phoneNumberEditText.setText(phoneNumber);

            CommonUtils.setSwitchTrackColor(PreferenceManager.WAIT_LIST_USER_SEND_OFFER.getBooleanValue(getActivity()), sendOfferMeToogle, getActivity());
            // setChecked fires onCheckedChanged, so toggleOn follows the stored choice as well.
            sendOfferMeToogle.setChecked(PreferenceManager.WAIT_LIST_USER_SEND_OFFER.getBooleanValue(getActivity()));
        }
    }

    /**
     * Formats the phone field as the user types. Numbers not starting with "1" go to the platform
     * US formatter; numbers starting with "1" are rewritten by CommonUtils.formatPhoneNumber with
     * the caret moved to the end.
     */
    private void setPhoneNumberFormatting() {
        phoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
            private int mAfter;
            private boolean mFormatting;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Number of characters the edit inserts; 0 means a pure deletion.
                mAfter = after;
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                // Numbers with a leading "1" are formatted by the app instead of the platform watcher
                if (phoneNumberEditText.getText().toString().startsWith("1")) {
                    // setText re-enters this watcher, so mFormatting stops the nested call from
                    // formatting again.
                    if (!mFormatting) {
                        mFormatting = true;
                        // Deletions are left untouched, so backspacing over a separator is not
                        // undone by an immediate reformat.
                        if (mAfter != 0) {
                            String phone = CommonUtils.formatPhoneNumber(String.valueOf(s));
                            phoneNumberEditText.setText(phone);
                            int pos = phoneNumberEditText.getText().length();
                            phoneNumberEditText.setSelection(pos, pos);
                        }
                        mFormatting = false;
                    }
                } else {
                    super.afterTextChanged(s);
                }


            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With GPS and network available, an empty zip makes getPreferredLocation use the current
        // GPS position; otherwise the zip entry is shown instead of the restaurant card.
        super.onViewCreated(view, savedInstanceState);
        if(isGPSEnabled() && CommonUtils.isNetworkAvailable(getActivity())) {
            getPreferredLocation("");
        } else {
            hidePreferredLocation();
        }
    }

    /**
     * Wires clicks, the offers switch, the IME actions of both password fields and, on Lollipop
     * and later, the phone formatter.
     */
    private void setListeners() {
        createAccButton.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
        editLocation.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard away from the birthday field so only the date picker
        // fills it.
        birthdayEditText.setInputType(InputType.TYPE_NULL);
        // Without LinkMovementMethod the clickable spans in the footer would not react to taps.
        footerNoticeText.setMovementMethod(LinkMovementMethod.getInstance());
        sendOfferMeToogle.setOnCheckedChangeListener(this);
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next validates the confirmation at once, then moves to the zip field if it is
                // visible, otherwise hides the keyboard; returning true consumes the action. Any
                // other action also hides the keyboard but returns false so default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateConfirmPass(confirmPasswordEditText.getText().toString());
                    if(zipCodeLayout.getVisibility()==View.VISIBLE){
                        zipCodeEditText.requestFocus();
                    }else {
                        hideKeyboard(view);
                    }
                    return true;
                } else {
                    hideKeyboard(view);
                }
                return false;
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The password is checked when leaving it, but false is returned so the IME
                    // still moves focus to the next field.
                    validatePass(passwordEditText.getText().toString());
                }
                return handled;
            }
        });
        // The PhoneNumberFormattingTextWatcher constructor taking a country code exists only from
        // API 21.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPhoneNumberFormatting();
        }
    }

    /**
     * Turns parts of the footer into red clickable links in the Lato regular face; clicks come
     * back to OnSpannableTextClick with the tapped text.
     */
    private void setSpannableFooterNotice() {
        fontTypeFace = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_regular));
        footerNoticeText.setText(SpannableTextUtils.addClickablePart(getActivity(), footerNoticeText.getText().toString(), this, R.color.red_color, true, fontTypeFace, false, false), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Title reads "additional details" in social mode and "create account" otherwise.
        setHeaderContent(true, !TextUtils.isEmpty(socialUID) ? getResources().getString(R.string.additional_details_header_title) : getResources().getString(R.string.create_account_header_title), true, false);
        hideFooterMenu();
        // Picks up a restaurant chosen in the finder; it is stored as the preferred restaurant id
        // straight away, and its fields replace the ones found by the automatic lookup.
        mSearchResultRestaurant = OliveGardenApplication.getInstance().getSearchResultRestaurant();
        if(mSearchResultRestaurant != null) {
            PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), mSearchResultRestaurant.getId());
            preferredRestId = mSearchResultRestaurant.getId();
            restaurantName = mSearchResultRestaurant.getName();
            restaurantAddress = mSearchResultRestaurant.getAddress().getLineOne();
            city = mSearchResultRestaurant.getAddress().getCity();
            state = mSearchResultRestaurant.getAddress().getState();
            postalCode = CommonUtils.displayFormattedZipCode(mSearchResultRestaurant.getAddress().getZipCode());
            // Canadian zips keep their raw form; others go through displayFormattedZipCode. Either
            // way setCountryFromZipcode derives the submitted country from that value.
            if(mSearchResultRestaurant.getAddress().getCountry().equalsIgnoreCase("CA")){
                postalCode = mSearchResultRestaurant.getAddress().getZipCode();
            }
            setCountryFromZipcode(postalCode);
            showPrefferedLocation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_account_button:
                createAccount();
                break;
            case R.id.create_acc_profile_picture:
                // Request code 100 is used both for the permission request and the image-pick
                // result, so onRequestPermissionsResult and onActivityResult each branch on it.
                if (isPermissionsAllowed(true, 100)) {
                    chooseImage();
                }
                break;
            case R.id.edit_location:
                navigateToFindRestaurant();
                break;
            case R.id.google_button:
                loginWithGoogle();
                break;
            case R.id.facebook_button:
                // Progress shows before the Facebook login; the callback's onCancel, onError or
                // Graph completion dismisses it.
                showLoadingProgressDialog(getActivity());
                loginWithFacebook();
                break;
            default:
                break;
        }
    }

    /**
     * Turns a finished Google sign-in into the same JSON shape the Facebook path uses and hands it
     * to checkSocialLoginExist. The login type is stored before getResult, so it is recorded even
     * when the sign-in then throws ApiException.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            socialMediaType = "googleplus";
            PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "googleplus");
            PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                jsonObjectFB = new JSONObject();
                try {
                    // Missing Google values become "", so checkSocialLoginExist always finds all
                    // four keys on this path.
                    jsonObjectFB.put("id", account.getId() != null ? account.getId() : "");
                    jsonObjectFB.put("email", account.getEmail() != null ? account.getEmail() : "");
                    jsonObjectFB.put("first_name", account.getGivenName() != null ? account.getGivenName() : "");
                    jsonObjectFB.put("last_name", account.getFamilyName() != null ? account.getFamilyName() : "");
                    jsonObjectFB.put("picture", account.getPhotoUrl());
                    // The photo URL is saved under the account email so onCreateView and
                    // loginWithSocialCallBack can show it later.
                    if (null != account.getPhotoUrl()) {
                        PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + account.getEmail(),
                                account.getPhotoUrl().toString());
                    }
                    checkSocialLoginExist(jsonObjectFB);
                } catch (JSONException e) {
                    dismissProgressDialog();
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                }
            }
        } catch (ApiException e) {
            dismissProgressDialog();
            Log.w(TAG_FRAGMENT, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * On Facebook success, a Graph "me" request fetches the profile; only a response containing an
     * email continues to checkSocialLoginExist, anything else shows the invalid-social alert with
     * the Graph error code, if any.
     */
    private void setCallbackLoginWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                socialMediaType = "facebook";
                PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "facebook");
                PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                GraphRequest request;
                showLoadingProgressDialog(getActivity());
                request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        jsonObjectFB = response.getJSONObject();
                        try {
                            if (jsonObjectFB.has("email")) {
                                if(jsonObjectFB.has("id")) {
                                    // With an id present the large-picture URL is built from it;
                                    // otherwise picture.data.url from the response is used, and a
                                    // missing branch there throws into the catch below.
                                    urlPic = "https://graph.facebook.com/" + jsonObjectFB.getString("id") + "/picture?type=large";
                                } else {
                                    urlPic = jsonObjectFB.getJSONObject("picture").getJSONObject("data").getString("url");
                                }
                                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                        PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + jsonObjectFB.getString("email"),
                                        urlPic);
                                checkSocialLoginExist(jsonObjectFB);
                            } else {
                                String errorCode = response.getError() != null ? String.valueOf(response.getError().getErrorCode()) : null;
                                showAlert(null, getResources().getString(R.string.login_invalid_social_message), errorCode);
                                dismissProgressDialog();
                            }
                        } catch (Exception e) {
                            LOG.e(TAG_FRAGMENT, "Error: ", e);
                            dismissProgressDialog();
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Field list requested from the Graph API; the response keys read above and in
                // checkSocialLoginExist come from it.
                parameters.putString("fields", "id,first_name, last_name,link,email,birthday,gender,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }

            @Override
            public void onError(FacebookException error) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Reads id, email, first_name and last_name, builds outgoingBundle from them and asks the
     * server whether this social id is registered. A missing key makes getString throw, which ends
     * in the service-off dialog.
     */
    private void checkSocialLoginExist(final JSONObject data) {
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();
        try {
            socialUID = data.getString("id");
            String emailId = data.getString("email");
            String firstName = data.getString("first_name");
            String lastName = data.getString("last_name");
            // Cleared after reading so a later sign-in builds a new profile object.
            jsonObjectFB = null;
            outgoingBundle = CommonUtils.getOutGoingBundle(socialUID, emailId, firstName, lastName);
            accountService.signInWSocialId(getActivity(), emailId, socialUID, loginWithSocialCallBack);
        } catch (Exception e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Validates every field and, only when all pass, builds and posts the sign-up. The validators
     * are called one by one rather than chained with &&, so every invalid field shows its error in
     * one tap. Example: only the password empty leaves errorCount at 1 and analytics gets that
     * field's message; two failures send "form validation error".
     */
    private void createAccount() {
        errorCount = 0;
        CreateAccount createAccount = new CreateAccount();
        String firstName = String.valueOf(firstNameEditText.getText());
        String lastName = String.valueOf(lastNameEditText.getText());
        String phoneNumber = String.valueOf(phoneNumberEditText.getText());
        // Emails are lowercased before both validation and submission.
        String email = String.valueOf(emailEditText.getText()).toLowerCase();
        String dateOfBirth = String.valueOf(birthdayEditText.getText());
        String password = String.valueOf(passwordEditText.getText());
        String confirmPassword = String.valueOf(confirmPasswordEditText.getText());
        // Zip comes from postalCode, the chosen restaurant's zip, not from the text typed in the
        // zip field.
        String zipCode = String.valueOf(postalCode);

        boolean isFirstNameValidated = validateFirstName(firstName);
        boolean isLastNameValidated = validateLastName(lastName);
        boolean isPhoneNumberValidated = validatePhoneNumber(phoneNumber);
        boolean isDobValidated = validateDoB(dateOfBirth);
        boolean isEmailValidated = validateEmail(email);
        boolean isPasswordValidated = validatePass(password);
        boolean isConfirmPassValidate = validateConfirmPass(confirmPassword);
        boolean isZipcodeValidated = validateZipCode(zipCode);

        if(errorCount != 0){
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorCount == 1 ? errorMessage : "form validation error");
        }

        if (isFirstNameValidated && isLastNameValidated && isPhoneNumberValidated
                && isDobValidated && isEmailValidated &&
                isPasswordValidated && isConfirmPassValidate && isZipcodeValidated) {
            UserInfoRegister userInfoRegister = new UserInfoRegister();
            NameUserModel nameInfo = new NameUserModel();
            AddressUserRegister addressUser = new AddressUserRegister();
            PhoneNumberModel phoneNumberModel = new PhoneNumberModel();

            nameInfo.setFirstname(firstName);
            nameInfo.setPrefix("");
            nameInfo.setSuffix("");
            nameInfo.setLastname(lastName);

            addressUser.setFirstName(firstName);
            addressUser.setLastName(lastName);
            addressUser.setAddress1("");
            addressUser.setAddress2("");
            addressUser.setCity(city);
            addressUser.setState(state);
            addressUser.setZipcode(zipCode);
            addressUser.setCountry(countryCode);

            phoneNumberModel.setExtension("");
            phoneNumberModel.setPhonenumber(phoneNumber);
            phoneNumberModel.setType("Mobile");

            userInfoRegister.setPreferredRestaurantId(preferredRestId);
            userInfoRegister.setDateofbirth(dateOfBirth);
            userInfoRegister.setEmail(email);
            userInfoRegister.setZipcode(zipCode);
            userInfoRegister.setPassword(password);
            userInfoRegister.setName(nameInfo);
            userInfoRegister.setAddress(addressUser);
            userInfoRegister.setPhone(phoneNumberModel);
            userInfoRegister.setSignupSource(LH_MAPP_SIGNUP);
            userInfoRegister.setChannel("DARDENMOBILEAPP");
            // Social fields are attached only for a real id; the check also rejects the literal
            // text "null".
            if(this.socialUID != null && !"null".equalsIgnoreCase(this.socialUID)) {
                userInfoRegister.setSocialId(this.socialUID);
                userInfoRegister.setSocialProvider(email);
                userInfoRegister.setSocialMediaType(socialMediaType);
            }
            if (toggleOn) {
                createAccount.setPrimaryEmailOptin(PRIMARY);
            }
            createAccount.setUserInfo(userInfoRegister);
            createAccount.setNotificationId("");
            createAccount.setSiteId("longHornMobileSite");
            // Progress stays up until createAccountCallBack handles the answer.
            CommonUtils.convertClassToJson(createAccount);

            showLoadingProgressDialog(getActivity());
            try {
                accountService.signUp(getActivity(), createAccount, createAccountCallBack);
            } catch (BaseException e) {
                LOG.e(TAG_FRAGMENT, "Error: ", e);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Signs the Google client out before handling any result, clearing the cached Google
        // account.
        mGoogleSignInClient.signOut();
        // 100 with OK is the picked image, saved under the typed email; 9001 is Google sign-in
        // whatever the result code; everything else goes to the Facebook CallbackManager.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            imgFile = handleImageRequest(intent, emailEditText.getText().toString(), profilePicture);
        } else if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only checks that a date is present; the picker controls its format.
     */
    private boolean validateDoB(String dateOfBirth) {
        boolean isDobValid = true;

        if (!CommonUtils.isEmptyTextOrNull(dateOfBirth)) {
            dobline.setBackgroundColor(getResources().getColor(R.color.text_black));
            birthdayEditText.setTextColor(getResources().getColor(R.color.text_black));
            birthdayIconError.setVisibility(View.GONE);
            birthdayErrorMessage.setVisibility(View.GONE);
        } else {
            errorCount++;
            isDobValid = false;
            dobline.setBackgroundColor(getResources().getColor(R.color.error_color));
            birthdayEditText.setTextColor(getResources().getColor(R.color.error_color));
            birthdayErrorMessage.setVisibility(View.VISIBLE);
            birthdayIconError.setVisibility(View.VISIBLE);
            errorMessage = birthdayErrorMessage.getText().toString();
        }
        return isDobValid;
    }

    private boolean validatePhoneNumber(String phoneNumber) {
        boolean isPhoneNumberValid = true;

        // Empty and badly formatted numbers get different messages; both count one error.
        if (CommonUtils.isEmptyTextOrNull(phoneNumber)) {
            errorCount++;
            isPhoneNumberValid = false;
            mobilePhoneLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            phoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
            phoneIconError.setVisibility(View.VISIBLE);
            phoneNumberErrorMessage.setText(R.string.phone_number_empty_error_message);
            phoneNumberErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = phoneNumberErrorMessage.getText().toString();
        } else{
            // isValid uses matches(), so the whole field text, separators included, must fit
            // Constants.PHONE_PATTERN.
            if(!isValid(phoneNumber,Constants.PHONE_PATTERN)){
                errorCount++;
                isPhoneNumberValid = false;
                mobilePhoneLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                phoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
                phoneIconError.setVisibility(View.VISIBLE);
                phoneNumberErrorMessage.setText(R.string.phone_invalid_error_message);
                phoneNumberErrorMessage.setVisibility(View.VISIBLE);
                errorMessage = phoneNumberErrorMessage.getText().toString();
            } else {
                mobilePhoneLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                phoneNumberEditText.setTextColor(getResources().getColor(R.color.text_black));
                phoneNumberErrorMessage.setVisibility(View.GONE);
                phoneIconError.setVisibility(View.GONE);
            }
        }
        return isPhoneNumberValid;
    }

    /**
     * Full-string match: a pattern of three digits accepts "123" but rejects "1234", which find()
     * would accept.
     */
    public boolean isValid(String data, Pattern pattern) {
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    /**
     * Presence check only; the characters allowed were already limited by the input filter.
     */
    private boolean validateFirstName(String firstName) {
        if (CommonUtils.isEmptyTextOrNull(firstName)) {
            errorCount++;
            firstNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            firstNameEditText.setTextColor(getResources().getColor(R.color.error_color));
            firstNameIconError.setVisibility(View.VISIBLE);
            firstNameErrorMessage.setText(R.string.first_name_empty_error_message);
            firstNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = firstNameErrorMessage.getText().toString();
            return false;
        } else {
            firstNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            firstNameEditText.setTextColor(getResources().getColor(R.color.text_black));
            firstNameErrorMessage.setVisibility(View.GONE);
            firstNameIconError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Same presence check as the first name, with its own line, icon and message.
     */
    private boolean validateLastName(String lastName) {
        if (CommonUtils.isEmptyTextOrNull(lastName)) {
            errorCount++;
            lastNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            lastNameEditText.setTextColor(getResources().getColor(R.color.error_color));
            lastNameIconError.setVisibility(View.VISIBLE);
            lastNameErrorMessage.setText(R.string.last_name_empty_error_message);
            lastNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = lastNameErrorMessage.getText().toString();
            return false;
        } else {
            lastNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            lastNameEditText.setTextColor(getResources().getColor(R.color.text_black));
            lastNameErrorMessage.setVisibility(View.GONE);
            lastNameIconError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Emptiness is judged on the trimmed text, format on the untrimmed text. A well-formed address
     * still fails while emailAlreadyExist is set, then showing the "already registered" message
     * instead of "invalid".
     */
    private boolean validateEmail(String email) {
        boolean isEmailValid = true;
        if (!TextUtils.isEmpty(email.trim())) {
            if (ValidationUtils.validateEmail(email) && !emailAlreadyExist) {
                emailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                emailEditText.setTextColor(getResources().getColor(R.color.text_black));
                emailErrorMessage.setVisibility(View.GONE);
                emailIconError.setVisibility(View.GONE);
            } else {
                if (emailAlreadyExist) {
                    emailErrorMessage.setText(R.string.email_registered_error_message);
                } else {
                    emailErrorMessage.setText(R.string.email_invalid_error_message);
                }
                errorCount++;
                isEmailValid = false;
                emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                emailEditText.setTextColor(getResources().getColor(R.color.error_color));
                emailErrorMessage.setVisibility(View.VISIBLE);
                emailIconError.setVisibility(View.VISIBLE);
                errorMessage = emailErrorMessage.getText().toString();
            }
        } else {
            errorCount++;
            isEmailValid = false;
            emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            emailEditText.setTextColor(getResources().getColor(R.color.error_color));
            emailErrorMessage.setText(R.string.email_empty_error_message);
            emailErrorMessage.setVisibility(View.VISIBLE);
            emailIconError.setVisibility(View.VISIBLE);
            errorMessage = emailErrorMessage.getText().toString();
        }

        return isEmailValid;
    }

    /**
     * Accepts any zip of at least five characters, so "1234" fails while "32801" and "K1A 0B1"
     * pass. Called with postalCode from createAccount and with the typed text from the zip
     * watcher; a failure also hides the preferred-location card.
     */
    private boolean validateZipCode(String zipCode) {

        if (TextUtils.isEmpty(zipCode) || zipCode.length() < 5) {
            errorCount++;
            setErrorZipCodeView();
            errorMessage = zipCodeErrorMessage.getText().toString();
            zipCodeEditText.setTextColor(getResources().getColor(R.color.error_color));
            return false;
        }
        if (!TextUtils.isEmpty(zipCode) && zipCode.length() >= 5) {
            zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            zipCodeEditText.setTextColor(getResources().getColor(R.color.text_black));
            zipCodeErrorMessage.setVisibility(View.GONE);
            zipCodeIconError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Empty is checked first so it gets its own message; otherwise validatePassword decides the
     * strength rule.
     */
    private boolean validatePass(String password) {
        if (password.isEmpty()) {
            errorCount++;
            passLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            passwordEditText.setTextColor(getResources().getColor(R.color.error_color));
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_empty_error_message);
            passwordIconError.setVisibility(View.VISIBLE);
            errorMessage = passwordErrorMessage.getText().toString();
            return false;
        } else if(!validatePassword(password)) {
            errorCount++;
            passLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            passwordEditText.setTextColor(getResources().getColor(R.color.error_color));
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_invalid_error_message);
            passwordIconError.setVisibility(View.VISIBLE);
            errorMessage = passwordErrorMessage.getText().toString();
            return false;
        } else {
            passLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            passwordEditText.setTextColor(getResources().getColor(R.color.text_black));
            passwordErrorMessage.setVisibility(View.GONE);
            passwordIconError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Checks in order: empty, strength, then equality with the password field. Example:
     * "Abc12345!" against "Abc12345?" passes the first two, is shown as normal, then gets the
     * "passwords do not match" message. Equality is read from both fields rather than the
     * argument.
     */
    private boolean validateConfirmPass(String confirmPassword) {
        if (confirmPassword.isEmpty()) {
            errorCount++;
            confirmPassLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            confirmPasswordEditText.setTextColor(getResources().getColor(R.color.error_color));
            confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
            confirmPasswordErrorMessage.setText(R.string.reg_error_conf_pass_empty);
            confirmPasswordIconError.setVisibility(View.VISIBLE);
            errorMessage = confirmPasswordErrorMessage.getText().toString();
            return false;
        } else if(!validatePassword(confirmPassword)) {
            confirmPassLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            confirmPasswordEditText.setTextColor(getResources().getColor(R.color.error_color));
            confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
            confirmPasswordErrorMessage.setText(R.string.password_invalid_error_message);
            confirmPasswordIconError.setVisibility(View.VISIBLE);
            errorMessage = confirmPasswordErrorMessage.getText().toString();
            return false;
        } else {
            confirmPassLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            confirmPasswordEditText.setTextColor(getResources().getColor(R.color.text_black));
            confirmPasswordErrorMessage.setVisibility(View.GONE);
            confirmPasswordIconError.setVisibility(View.GONE);
            if (!String.valueOf(passwordEditText.getText()).equals(String.valueOf(confirmPasswordEditText.getText()))) {
                confirmPassLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
                confirmPasswordErrorMessage.setText(R.string.reg_error_password_not_match);
                confirmPasswordIconError.setVisibility(View.VISIBLE);
                confirmPasswordEditText.setTextColor(getResources().getColor(R.color.error_color));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 opens the image chooser only when every requested permission was granted; the
        // fingerprint code stores the inverse of the first grant result in FINGERPRINT_USER.
        switch (requestCode) {
            case 100: {
                boolean isAllPermissionGranted = isAllPermissionsGranted(grantResults);
                if (isAllPermissionGranted) {
                    chooseImage();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permissions_not_granted),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case FINGER_PRINT_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferenceManager.FINGERPRINT_USER.setBooleanValue(getActivity(), false);
                } else {
                    PreferenceManager.FINGERPRINT_USER.setBooleanValue(getActivity(), true);
                    profilePicture.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Watches the zip field: each change clears the layout's error and hides the message, and once
     * the trimmed text reaches five characters a passing validation starts a restaurant search.
     * Example: typing "3280" does nothing, the fifth digit of "32801" searches, and every later
     * keystroke searches again.
     */
    private void zipCodeOnTextChange(TextInputLayout textInputLayout, EditText editTxt, CustomTextView error_message  ) {
        editTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setHintEnabled(true);
                error_message.setVisibility(View.GONE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().length() >= 5){
                    if(validateZipCode(s.toString())) {
                        getPreferredLocation(s.toString());
                    }
                }
            }
        });
    }

    /**
     * Finds the nearest restaurant for a zip or, with an empty zip, for the GPS position. The
     * first geocoded address gives the coordinates; when nothing resolves, the coordinates stay
     * empty and no search is sent. Zips outside the US and Canada stop with the not-found dialog.
     */
    private void getPreferredLocation(String zipcode) {
        Location location = null;
        String latitudeStr = "";
        String longitudeStr = "";
        List<Address> addresses = null;

        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        String radius = DEFAULT_RADIUS;
        // Site settings are stored JSON; their maximum radius overrides the default only when
        // present and non-empty.
        if(siteConfigModel != null && !CommonUtils.isEmptyTextOrNull(siteConfigModel.getMaxSearchRadius())) {
            radius = siteConfigModel.getMaxSearchRadius();
        }

        if (!TextUtils.isEmpty(zipcode)) {
            addresses = CommonUtils.getGeoAddressList(getActivity(), zipcode);
            if(addresses != null && !addresses.isEmpty()) {
                latitudeStr = String.valueOf(addresses.get(0).getLatitude());
                longitudeStr = String.valueOf(addresses.get(0).getLongitude());
                setCountryFromZipcode(zipcode);
                if(!US_COUNTRY_CODE.equalsIgnoreCase(countryCode) && !CANADA_COUNTRY_CODE.equalsIgnoreCase(countryCode)) {
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                    hasZipcodeValid = false;
                    return;
                }
            }
        } else {
            GPSUtils gpsUtils = GPSUtils.getInstance(getContext());
            if (null != gpsUtils) {
                location = gpsUtils.getCurrentLocation();
                if (null != location) {
                    latitudeStr = String.valueOf(location.getLatitude());
                    longitudeStr = String.valueOf(location.getLongitude());
                    // In GPS mode the country comes from the zip found for the current position.
                    setCountryFromZipcode(CommonUtils.getZipCodeFromLatLng(getContext(), location.getLatitude(), location.getLongitude()));
                }
            }
        }
        if(!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
            try {
                showLoadingProgressDialog(getActivity());
                // Search starts at offset "0" with page size paging; the answer arrives in
                // locationsListCallBack, which also dismisses the progress dialog.
                locationService.getRestaurantsListByLatLongWithRadius(getActivity(), String.valueOf(latitudeStr),
                        String.valueOf(longitudeStr), "0", paging, radius, locationsListCallBack);
                hideKeyboard(zipCodeEditText);
            } catch (BaseException e) {
                LOG.e(TAG_FRAGMENT, "Error: ", e);
            }
        }
    }

    /**
     * Sets country and countryCode from the first geocoded address. An empty zip defaults to the
     * US. When geocoding throws, for example on an empty or null list, the code is guessed from
     * the postal code's shape instead.
     */
    private void setCountryFromZipcode(String zipcode) {
        List<Address> addresses = null;
        try {
            if(!TextUtils.isEmpty(zipcode)) {
                addresses = CommonUtils.getGeoAddressList(getActivity(), zipcode);
                country = addresses.get(0).getCountryName();
                countryCode = addresses.get(0).getCountryCode();
            } else {
                country = "United States of America";
                countryCode = "US";
            }
        } catch (Exception e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
            // Geocoding failed: guess the country from the postal code format
            Pattern canadaPrefixPattern = Pattern.compile("^(?!.*[DFIOQU])[A-VXY][0-9][A-Z]$");
            Pattern canadaPattern = Pattern.compile("^(?!.*[DFIOQU])[A-VXY][0-9][A-Z] ?[0-9][A-Z][0-9]$");
            Pattern usPattern = Pattern.compile("^\\d{5}$");
            Matcher canadaPrefixMatcher = canadaPrefixPattern.matcher(zipcode);
            Matcher canadaMatcher = canadaPattern.matcher(zipcode);
            Matcher usMatcher = usPattern.matcher(zipcode);

            boolean canadaPrefixMatch = canadaPrefixMatcher.matches();
            boolean canadaMatch = canadaMatcher.matches();
            boolean usMatch = usMatcher.matches();

            if(canadaPrefixMatch || canadaMatch) {
                country = "Canada";
                countryCode = "CA";
            } else if(usMatch) {
                country = "United States of America";
                countryCode = "US";
            }
        }
    }

    /**
     * Handles the restaurant search: on 200 it saves the cookie, drops coming-soon restaurants,
     * then to-go-disabled ones, and takes the first remaining one as the preferred restaurant,
     * formatting its zip for display and submission. The progress dialog is dismissed for any
     * response code.
     */
    private RetrofitCallBack<RestaurantFinderResult> locationsListCallBack =
            new RetrofitCallBack<RestaurantFinderResult>() {
                @Override
                public void onResponse(Call<RestaurantFinderResult> call, Response<RestaurantFinderResult> response) {
                    if (response.code() == SUCCESS_CODE) {
                        saveCookie(getActivity(), response);
                        List<SearchResultRestaurant> restaurants;
                        try {
                            restaurants = response.body().getRestaurants();
                            restaurants = CommonUtils.removeComingSoonRestaurant(restaurants);
                            if(restaurants.size() > 0) {
                                restaurants = CommonUtils.removeRestaurantNotEnableToGo(restaurants);
                                RestaurantAddress address = restaurants.get(0).getAddress();
                                preferredRestId = restaurants.get(0).getId();
                                restaurantName = restaurants.get(0).getName();
                                restaurantAddress = address.getLineOne();
                                city = address.getCity();
                                state = address.getState();
                                postalCode = address.getZipCode();
                                postalCode = CommonUtils.displayFormattedZipCode(postalCode);

                                hasZipcodeValid = true;
                                showPrefferedLocation();
                                Log.i(TAG_FRAGMENT, String.valueOf(restaurants.get(0).getName()));
                            } else {
                                // No restaurant: the zip error styling is cleared and the zip
                                // entry stays visible, so another zip can be tried.
                                showDialog();
                            }
                        } catch (Exception e) {
                            LOG.e(TAG_FRAGMENT, "Error: ", e);
                        }
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }

            private void showDialog() {
                zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                zipCodeErrorMessage.setVisibility(View.GONE);
                zipCodeIconError.setVisibility(View.GONE);
            }
        };

    /**
     * Swaps the zip entry for the restaurant card; the second line reads like "Orlando, FL 32801",
     * built from city, state and postalCode.
     */
    private void showPrefferedLocation() {
        prefferedLocationLayout.setVisibility(View.VISIBLE);
        zipCodeLayout.setVisibility(View.GONE);
        restaurantNameDetailContent.setText(restaurantName);
        restaurantAddressContent.setText(restaurantAddress);
        restaurantAddressDetailContent.setText(city + ", " + state + " " + postalCode);
        preferredLocIcon.setBackground(getResources().getDrawable(R.drawable.icon_preferred_loc_filled));
        preferredLocText.setText(getResources().getString(R.string.preferred_location_text));
        hasZipcodeValid = true;
    }

    @Override
    public void locationServicesOFF() {
        super.locationServicesOFF();
    }

    @Override
    public void locationServicesON() {
        super.locationServicesON();
    }

    @Override
    public void locationUpdate(Location location) {
        super.locationUpdate(location);
    }

    RetrofitCallBack<Restaurant> retrofitCallBack = new RetrofitCallBack<Restaurant>() {
        @Override
        public void onResponse(Call<Restaurant> call, Response<Restaurant> response) {

        }

        @Override
        public void onFailure(Call<Restaurant> call, Throwable t) {

        }
    };

    /**
     * Reports a successful sign-up to analytics with the page name, link name and click flag.
     */
    private void trackAnalyticSuccessCreateAccount() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.pagename", "login|create account details");
        map.put("talrino.lh.traffic.linkName", "Signup");
        map.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("create account", map);
    }

    /**
     * Handles the sign-up answer, read as a String: plain JSON first, and on JSONException the
     * decrypted body. An "error" object marks a duplicate email or shows the server's message; a
     * "userId" logs the user in, stores the credentials and preferences, then fetches the profile
     * through getUserDetails.
     */
    private RetrofitCallBack<String> createAccountCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == SUCCESS_CODE) {
                PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "googleplus");
                PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                JSONObject jsonObject = null;
                try {
                    dismissProgressDialog();
                    // Parse failure of the raw body falls through to decryptMessage; if both fail,
                    // jsonObject stays null and the service-off dialog is shown below.
                    jsonObject = new JSONObject(response.body());
                    Log.i(TAG_FRAGMENT, String.valueOf(jsonObject));
                } catch (JSONException e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG_FRAGMENT, "Error: ", e1);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                if (jsonObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                } else {
                    try {
                        if (jsonObject.has("error")) {
                            try {
                                ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                                if (null != errorModel) {
                                    // A duplicate email only marks the email field and scrolls to
                                    // it; emailAlreadyExist keeps validateEmail failing until the
                                    // address is edited.
                                    if(errorModel.getError().getCode().equalsIgnoreCase("userAlreadyExists")) {
                                        emailAlreadyExist = true;
                                        emailErrorMessage.setVisibility(View.VISIBLE);
                                        emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                                        emailErrorMessage.setText(R.string.email_registered_error_message);
                                        emailIconError.setVisibility(View.VISIBLE);
                                        emailEditText.getParent().requestChildFocus(emailEditText, emailEditText);
                                     } else {
                                        CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                                    }
                                } else {
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }

                            } catch (JsonSyntaxException e) {
                                LOG.e(TAG_FRAGMENT, "Error: ", e);
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                            dismissProgressDialog();
                        } else if (jsonObject.has("userId")) {
                            // Held card data and gift card are dropped and favourite ids cleared,
                            // so nothing from the guest session carries into the new account.
                            OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
                            OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                            PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getContext(), true);
                            MainContentFragmentUtils.getFavRestaurantIds().clear();
                            saveLogInCookie(getActivity(), response);

                            Profile profile = CommonUtils.convertJsonToClass(jsonObject.toString(), Profile.class);
                            if (null != profile) {
                                SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
                                PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getContext(), false);
                                CommonUtils.syncIdentifiers(profile.getUserId());
                                // The typed password is saved with the login preferences and,
                                // encrypted with SimpleCrypto, in FINGERPRINT_USER.
                                setLoginPreferences(profile.getUserId(), profile.getEmail(), "", passwordEditText.getText().toString(), TAG_FRAGMENT, false);
                                PreferenceManager.FINGERPRINT_USER.setStringValue(getActivity(), simpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", passwordEditText.getText().toString()));
                                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getContext(), profile.getUserinfo().getPreferredRestaurant());
                                // The current restaurant is set to the preferred one only when no
                                // current restaurant was stored.
                                if (TextUtils.isEmpty(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()))) {
                                    PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), preferredRestId);
                                }
                                /** Save profile pic path after create account. */
                                if (null != imgFile && !CommonUtils.isEmptyTextOrNull(imgFile.getName())) {
                                    PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                            PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + profile.getEmail(),
                                            imgFile.getPath());
                                }
                                PreferenceManager.IS_LOGGEDIN_USER_LOCATION.setBooleanValue(getActivity(), true);
                                getUserDetails(new UserId(profile.getUserId()));
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                                dismissProgressDialog();
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(TAG_FRAGMENT, "Error: ", e);
                        CommonUtils.showServiceOffDialog(getActivity());
                        dismissProgressDialog();
                    }
                }
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Shows progress and asks for the profile of the given user; the answer goes to
     * getProfileCallBack.
     */
    private void getUserDetails(UserId userId) {
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();
        try {
            accountService.getProfileDetails(getActivity(), userId, getProfileCallBack);
        } catch (Exception e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
        }
    }

    /**
     * Handles the profile answer with the same plain-then-decrypted parsing. On "userId" it stores
     * the cookie, logged-in flag and full profile JSON, rebuilds the favourite ids from
     * userInfo.favoriteRestaurants, then fetches the preferred restaurant's details or finishes
     * directly. A missing array or key throws into the catch and shows the service-off dialog.
     */
    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == SUCCESS_CODE) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG_FRAGMENT, "Error: ", e1);
                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (jsonObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                } else {
                    try {
                        if (jsonObject.has("error")) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        } else if (jsonObject.has("userId")) {
                            saveCookie(getActivity(), response);
                            PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getActivity(), true);
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                            MainContentFragmentUtils.getFavRestaurantIds().clear();
                            JSONArray jsonArray = jsonObject.getJSONObject("userInfo").getJSONArray("favoriteRestaurants");
                            // Example: favoriteRestaurants [{"id":"12"},{"id":"34"}] leaves the
                            // shared favourite set holding "12" and "34".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                MainContentFragmentUtils.getFavRestaurantIds().add(id);
                            }
                            UserInfoModel userInfo = CommonUtils.convertJsonToClass(jsonObject.get("userInfo").toString(), UserInfoModel.class);
                            PreferredRestaurantModel preferredRest = getPreferredRestaurant(userInfo);
                            // The profile's preferred restaurant replaces preferredRestId only
                            // when its site id is one of the two accepted values; otherwise the id
                            // chosen on this form is kept.
                            if(preferredRest != null && ("longHornMobileSite".equalsIgnoreCase(preferredRest.getSiteId()) || "longHornSite".equalsIgnoreCase(preferredRest.getSiteId()))) {
                                preferredRestId = preferredRest.getPreferredRestaurant().getRestaurantIdentifier();
                            }
                            if (null != userInfo) {
                                if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getContext()) && !CommonUtils.isEmptyTextOrNull(urlPic)) {
                                    PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                            PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userInfo.getEmail(),
                                            urlPic);
                                }
                                dismissProgressDialog();
                                // A known restaurant id delays the finish until
                                // getRestaurantDetailsCallBack has stored the details.
                                if(preferredRestId != null) {
                                    setPreferredRestaurant();
                                } else {
                                    doCreateAccountSucceed();
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getContext());
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(TAG_FRAGMENT, "Error: ", e);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }

        // Requests details for preferredRestId; the answer is stored by
        // getRestaurantDetailsCallBack.
        private void setPreferredRestaurant() {
            try {
                LocationService.getInstance().getRestaurantDetails(getContext(), preferredRestId, getRestaurantDetailsCallBack);
            } catch (BaseException e) {
                LOG.e(TAG_FRAGMENT, "Error: ", e);
            }
        }
    };

    /**
     * Handles the server's check of a social id. "the account is not registered" keeps the user
     * here with the form prefilled from outgoingBundle; "the account is not linked" opens the
     * link-account screen; a "userId" logs in socially and loads the profile. The messages are
     * compared as whole strings, ignoring case.
     */
    private RetrofitCallBack<String> loginWithSocialCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            LOG.e(TAG_FRAGMENT, response.raw().toString());
            if (response.code() == SUCCESS_CODE) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG_FRAGMENT, "Error: ", e1);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        // Returns early so the checks below never run on a null object.
                        return;
                    }
                }
                try {
                    if (jsonObject.has("error")) {
                        try {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                            if (null != errorModel) {
                                if ("the account is not registered".equalsIgnoreCase(errorModel.getError().getMessage())) {
                                    String email = outgoingBundle.getString("USER_EMAIL");
                                    String fName = outgoingBundle.getString("USER_FIRST_NAME");
                                    String lName = outgoingBundle.getString("USER_LAST_NAME");
                                    String profilePicPath = PreferenceManager.SAVED_PROFILE_PIC_PATH.
                                            getStringValue(getActivity(),
                                                    PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + email);
                                    if (null != profilePicPath) {
                                        profilePicture.setOnClickListener(null);
                                        if(profilePicPath.startsWith("http")){
                                            PicassoUtil.getInstance()
                                                    .loadImage(getActivity(), profilePicture, profilePicPath);
                                        } else {
                                            Uri imgUri = Uri.fromFile(new File(profilePicPath));
                                            profilePicture.setImageURI(imgUri);
                                        }
                                    }
                                    // Values equal to the text "null" are skipped so that word is
                                    // not typed into the form.
                                    if (!"null".equalsIgnoreCase(email)) {
                                        emailEditText.setText(email);
                                        emailEditText.setFocusable(false);
                                    }
                                    if (!"null".equalsIgnoreCase(fName)) {
                                        firstNameEditText.setText(fName);
                                    }
                                    if (!"null".equalsIgnoreCase(lName)) {
                                        lastNameEditText.setText(lName);
                                    }
                                    dismissProgressDialog();
                                } else if ("the account is not linked".equalsIgnoreCase(errorModel.getError().getMessage())) {
                                    // The link screen gets the social flag and provider name in
                                    // addition to the id, email and names already in the bundle.
                                    outgoingBundle.putBoolean("isSocial", true);
                                    outgoingBundle.putString("SOCIAL_MEDIA_TYPE", socialMediaType);
                                    LinkAccountConfirmationFragment linkAccountFragment = (LinkAccountConfirmationFragment)
                                            Fragment.instantiate(getActivity(), LinkAccountConfirmationFragment.class.getName(), outgoingBundle);
                                    getTabFragmentManager().addFragmentInCurrentTab(linkAccountFragment);
                                    dismissProgressDialog();
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } catch (JsonSyntaxException e) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                            LOG.e(TAG_FRAGMENT, "Error: ", e);
                        }

                    } else if (jsonObject.has("userId")) {
                        PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getActivity(), true);
                        saveCookie(getActivity(), response);
                        String userId = jsonObject.get("userId").toString();
                        // Social login stores the social id in place of a password, and the
                        // password slot is left empty.
                        setLoginPreferences(userId, outgoingBundle.getString("USER_EMAIL"),
                                               outgoingBundle.getString("USER_SOCIAL_UID"),
                                               "",
                                               TAG_FRAGMENT, true);
                        UserId user_Id = new UserId(userId);
                        getUserDetails(user_Id);

                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Only a successful details answer stores the restaurant flag, the raw restaurant JSON and its
     * id, and finishes the sign-up.
     */
    private RetrofitCallBack<String> getRestaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(response.isSuccessful()) {
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), response.body());
                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), preferredRestId);
                doCreateAccountSucceed();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Picks where to go after sign-up. When the fingerprint screen was already shown and the form
     * came from a specific page, it pops back, then opens mobile pay or flags the wait-list guest
     * form. Otherwise, non-social users on API 23 and later go to the biometric page when
     * supported; every other case goes through handleAfterCreateAccount.
     */
    private void doCreateAccountSucceed() {
        trackAnalyticSuccessCreateAccount();
        PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), true);
        // The re-authenticate dialog is enabled only for accounts that did not sign in through a
        // social provider.
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), !PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity()));
        boolean isLoginFingerPrintAlreadyShown = PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.getBooleanValue(getActivity());
        boolean isLoggedInSocial = PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity());
        if (isLoginFingerPrintAlreadyShown && fromSpecificPage()) {
            getTabFragmentManager().popFragmentInCurrentTab();
            if (fromJoinWaitList || fromMobilePayPayment) {
                // The guest-form flag is acted on only inside the wait-list or mobile-pay branch;
                // alone it leads to just the pop above.
                if(fromJoinWaitListGuestForm){
                    PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), true);
                } else {
                    MobilePayLandingScreenFragment mobilePayLandingScreenFragment =
                            (MobilePayLandingScreenFragment) Fragment.instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName(), null);
                    getTabFragmentManager().addFragmentInCurrentTab(mobilePayLandingScreenFragment);
                }
            }
        } else {
            if(!isLoggedInSocial) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
                    PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
                    Bundle dataBundle = new Bundle();
                    if (fromSpecificPage()) {
                        // Reorder takes precedence over mobile pay; a specific-page flag is always
                        // set to true or false so the next page can tell.
                        if (fromReorderPage) {
                            dataBundle.putBoolean("keys.KEY_FROM_REORDER", true);
                        } else if(fromMobilePayPayment) {
                            dataBundle.putBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT", true);
                        }
                        dataBundle.putBoolean("keys.KEY_FROM_SPECIFIC_PAGE", true);
                    } else {
                        dataBundle.putBoolean("keys.KEY_FROM_SPECIFIC_PAGE", false);
                    }
                    dataBundle.putBoolean("keys.KEY_EMAIL_OPT", toggleOn);
                    BiometricUtils biometricUtils = BiometricUtils.getInstance(getActivity());
                    boolean isSupportBiometric = biometricUtils.isSupportBiometric();
                    if(isSupportBiometric) {
                        PreferenceManager.FROM_BIOMETRIC_PAGE.setBooleanValue(getActivity(), true);
                        // The form is popped before the biometric page unless the sign-up started
                        // from home.
                        if(!PreferenceManager.CREATE_ACCOUNT_FROM_HOME.getBooleanValue(getActivity())) {
                            getTabFragmentManager().popFragmentInCurrentTab();
                        }
                        navigateToBiometricsPage(dataBundle);
                    } else {
                        handleAfterCreateAccount();
                    }

                }
                else {
                    handleAfterCreateAccount();
                }
            } else {
                handleAfterCreateAccount();
            }
        }
    }

    @Override
    public void OnSpannableTextClick(String spannableText) {
        Bundle bundle = null;
        String legalNoticesSpannable = getResources().getString(R.string.reg_footer_legal_notice);
        String privacyPolicySpannable = getResources().getString(R.string.privacy_policy_label);
        if (spannableText.equalsIgnoreCase(legalNoticesSpannable)) {
            bundle = new Bundle();
            bundle.putString("SELECTED", "LegalNotices");
            WebViewFragment termsAndCondFragment = (WebViewFragment)
                    Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(termsAndCondFragment);
        } else if (spannableText.equalsIgnoreCase(privacyPolicySpannable)) {
            bundle = new Bundle();
            bundle.putString("SELECTED", "PrivacyPolicy");
            WebViewFragment privacyPolicyFragment = (WebViewFragment)
                    Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(privacyPolicyFragment);
        }
    }

    /**
     * Opens the restaurant finder with the current zip and restaurant name; the choice returns
     * through the application object and is read in onTabResumed.
     */
    public void navigateToFindRestaurant() {
        Bundle restaurantBundle = new Bundle();
        restaurantBundle.putString(KEY_ZIP_CODE, postalCode);
        restaurantBundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantName);
        restaurantBundle.putBoolean(KEY_FROM_CREATE_ACCOUNT, true);
        RestaurantFinderFragment restaurantFinderFragment =
                (RestaurantFinderFragment) Fragment.instantiate(getActivity(),
                        RestaurantFinderFragment.class.getName(), restaurantBundle);
        getTabFragmentManager().addFragmentInCurrentTab(restaurantFinderFragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.create_acc_send_offer:

                // Keeps toggleOn in step with the switch, which decides the primary email opt-in
                // in createAccount.
                toggleOn = isChecked;
                CommonUtils.setSwitchTrackColor(isChecked, sendOfferMeToogle, getActivity());

                break;
        }
    }

    /**
     * Prefills from the first held credit card, removing it afterwards so the prefill happens
     * once. The name on card is split on spaces: "Ann Marie Lee" gives first name "Ann" and last
     * name "Marie", and "Lee" is dropped.
     */
    private void prepopulateField() {
        List<CreditCardSubmitModel> temporaryCreditCardList =
                OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity());
        if(temporaryCreditCardList != null && !temporaryCreditCardList.isEmpty()
                && temporaryCreditCardList.get(0).getNameOnCard() != null &&
                temporaryCreditCardList.get(0).getBillingAddress() != null) {
            String [] tempArray = temporaryCreditCardList.get(0).getNameOnCard().split(" ");
            firstNameEditText.setText(tempArray[0]);
            if (tempArray.length > 1) {
                lastNameEditText.setText(tempArray[1]);
            }
            // Without GPS, the billing postal code is typed into the zip field, and five or more
            // characters there start the restaurant search through the zip watcher.
            if(!isGPSEnabled()) {
                hidePreferredLocation();
                zipCodeEditText.setText(temporaryCreditCardList.get(0).getBillingAddress().getPostalCode());
            }
            OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
        }
    }

    /**
     * Opens the biometric page with the origin flags and email opt-in built in
     * doCreateAccountSucceed.
     */
    private void navigateToBiometricsPage(Bundle dataBundle) {
        BiometricsFragment biometricsFragment =
                (BiometricsFragment) Fragment.instantiate(getActivity(),
                        BiometricsFragment.class.getName(), dataBundle);
        getTabFragmentManager().addFragmentInCurrentTab(biometricsFragment);
    }

    /**
     * True when the flow was started from the More menu, favourites or a menu detail page, or when
     * any of the argument flags read in onCreateView is set.
     */
    private boolean fromSpecificPage() {
        boolean isMoreMenu = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromMore();
        boolean isLoginOrCreateAccountFromFavoriteMenu = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromFavoriteMenu();
        boolean isLoginAndCreateAccountFromDetailPage = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL.getBooleanValue(getActivity());
        return (isMoreMenu || isLoginOrCreateAccountFromFavoriteMenu || isLoginAndCreateAccountFromDetailPage
                || fromMobilePayPayment || fromJoinWaitList || fromJoinWaitListGuestForm || fromPickupInfo
                || fromReorderPage || fromReservationPage);
    }

    /**
     * A specific origin pops back to the caller; otherwise the stack is cleared to home, raising
     * the rate-app flag first when the sign-up started from home. Nothing happens without a tab
     * fragment manager.
     */
    private void handleAfterCreateAccount() {
        if (getTabFragmentManager() != null) {
            if (fromSpecificPage()) {
                getTabFragmentManager().popFragmentInCurrentTab();
            } else {
                if(PreferenceManager.CREATE_ACCOUNT_FROM_HOME.getBooleanValue(getActivity())) {
                    PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
                }
                getTabFragmentManager().clearAllStackExceptHome();
            }
        }
    }

    /**
     * Error styling for the zip, which also hides the restaurant card so the zip entry can be
     * corrected.
     */
    private void setErrorZipCodeView() {
        zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
        zipCodeErrorMessage.setText(R.string.zip_code_invalid_error_message);
        zipCodeErrorMessage.setVisibility(View.VISIBLE);
        zipCodeIconError.setVisibility(View.VISIBLE);
        prefferedLocationLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the zip entry instead of the card and switches the header icon and text to the "find a
     * preferred location" state.
     */
    private void hidePreferredLocation() {
        prefferedLocationLayout.setVisibility(View.GONE);
        zipCodeLayout.setVisibility(View.VISIBLE);
        preferredLocIcon.setBackground(getResources().getDrawable(R.drawable.icon_heart));
        preferredLocText.setText(getResources().getString(R.string.find_preferred_loc));
    }

    /**
     * Clears emailAlreadyExist on any edit so that, after a duplicate-email answer, changing the
     * address lets validateEmail pass again.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start,
                                  int lengthBefore, int lengthAfter) {
            emailAlreadyExist = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
