/*
 * Shows an editable personal-information screen: it fills the name, birthday, email and phone
 * fields from the profile JSON cached in preferences, validates them on save, and sends only what
 * changed to the profile service. A changed first or last name sends the basic-info request, and
 * that callback then sends a phone update if the phone text differs from the cached number. An
 * unchanged name with a changed phone sends only the phone update, and no change at all just shows
 * the success dialog. When the reauthentication flag is set, the user must pass a password dialog
 * first, whose positive button continues the same save path. Both callbacks accept plain or
 * encrypted JSON, write the returned profile back to preferences and store the biometric-login
 * choice held in touchIDOn.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class display Edit Profile Info Page of Users
 * User can edit Basic
 * Info like First Name, Last Name, Phone Number and User can change the profile
 * Image and User can also turn Touch ID on or off
 */
public class EditProfileInformationsFragment extends OGBaseTabFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,SpannableTextUtils.OnSpannableTextClickListener,CustomEditTextDialog.OnDialogListener {

    // Key used with SimpleCrypto for the locally stored credentials
    private static final String CRYPTO_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Log tag passed to every LOG.e call in this class and its callbacks.
     */
    private String TAG = EditProfileInformationsFragment.class.getSimpleName();
    private CustomTextView saveButton;
    private CustomTextView dobTermsConditions;
    private SwitchCompat touchID;
    private CustomTextView emailInfo;
    private RoundedImageView profilePicture;
    private RelativeLayout changePasswordEditContent;
    private RelativeLayout emailEditContent;
    private RelativeLayout updateSecurityQuestionContent;
    private UserProfileModel userProfileModel;
    private UserInfoModel userInfoModel;
    private EditText firstName;
    private EditText lastName;
    private EditText dob;
    private EditText phone;
    /**
     * Mirrors the biometric switch: read from preferences in onCreateView and updated in
     * onCheckedChanged, but written back to preferences only on the save paths that call
     * touchIDEventActive or the basic-info callback.
     */
    private boolean touchIDOn = false; //Touch ID
    ProfileService profileService;
    private Bitmap bitmap;
    private RoundedImageView profileBorder;
    private CustomTextView firstNameErrorMessage;
    private CustomTextView lastNameErrorMessage;
    private CustomTextView phoneErrorMessage;
    private ImageView firstNameErrorIcon;
    private ImageView lastNameErrorIcon;
    private ImageView phoneErrorIcon;
    private String errorMessage;
    CustomEditTextDialog customDialog;
    /**
     * Loaded from preferences on each tab resume; while true, a valid save opens the password
     * dialog instead of calling the service.
     */
    private boolean isReauthenticate = false;
    /**
     * When true, setListener leaves the profile picture without a click listener, so the image
     * picker cannot be opened.
     */
    private boolean isSocialMediaLogin = false;
    /**
     * Type of the default phone, taken from the cached profile; serviceUpdatePhoneNumber sends it
     * back so the updated number keeps its type.
     */
    private String phoneNumberType;
    /**
     * Picture picked in onActivityResult; while it is non-null, onTabResumed skips
     * getPopulatedInfo so the fields and new picture are not reloaded from the cache.
     */
    private File imgFile;

    /**
     * Used as the suffix of the preference key under which the saved picture path is stored, so
     * each account keeps its own path.
     */
    private String userEmail;

    /**
     * Reset at the start of saveEditInfo and incremented by each validator that fails, so it ends
     * between 0 and 3.
     */
    private int errorCount = 0;

    /**
     * Original values from the cached profile; callServiceUpdateInfo compares the fields with
     * them, ignoring case, so changing "ann" to "Ann" counts as no change and sends no request.
     */
    private String userFirstName;
    private String userLastName;
    private String userPhone;

    /**
     * Handles the name-update response; on success it may chain into the phone update, otherwise
     * it shows the success dialog itself.
     */
    private RetrofitCallBack<String> basicInfoCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            String decryptedResponse;
            JSONObject object = null;
            // Responses can arrive after the fragment has left its activity, so the body is
            // ignored unless the fragment is still attached.
            if (getActivity()!=null &&  isAdded()) {
                if (response.code() == 200) {
                    UserInfoModel model;
                    try {
                        // The body is first read as plain JSON; a parse failure is taken to mean
                        // an encrypted body, which is decrypted and parsed again.
                        object = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            decryptedResponse = CommonUtils.decryptMessage(response.body(),getActivity());
                            object = new JSONObject(decryptedResponse);
                            // The decrypted profile is cached at once, before it is checked for an
                            // error key.
                            PreferenceManager.USER_PROFILE.setStringValue(getContext(), object.toString());
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }

                    // The object is still null when both plain parsing and decryption failed,
                    // which leads to the generic name-saving error below.
                    if (object != null) {
                        try {
                            if (object.has("error")) {
                                JSONObject errorObject = object.getJSONObject("error");
                                // optString returns an empty string rather than null when
                                // "message" is absent, so such errors take the non-null branch of
                                // checkAndShowErrorMessage.
                                checkAndShowErrorMessage(errorObject.optString("message"));
                            } else if (object.has("userId")) {

                                // The returned profile replaces the cache, and the switch choice
                                // is saved as a successful name update.
                                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), object.toString());
                                PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), touchIDOn);
                                Gson gson = new Gson();
                                // Re-reading from preferences refreshes userProfileModel, whose
                                // phone list serviceUpdatePhoneNumber and whose user id
                                // analyticEditInfo depend on.
                                userProfileModel = gson.fromJson(PreferenceManager.USER_PROFILE.getStringValue(getContext()), UserProfileModel.class);
                                // getJSONObject and getJSONArray throw when "userInfo" or
                                // "favoriteRestaurants" is missing, which jumps to the catch below
                                // and shows the name-saving error.
                                JSONArray favArray = object.getJSONObject("userInfo").getJSONArray("favoriteRestaurants");
                                int length = favArray.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jo_inside = favArray.getJSONObject(i);
                                        String guid = jo_inside.getString("id");
                                    }
                                }

                                // The email from the response is encrypted with SimpleCrypto under
                                // CRYPTO_KEY before it is stored.
                                model = CommonUtils.convertJsonToClass(object.get("userInfo").toString(), UserInfoModel.class);
                                if (model != null) {
                                    PreferenceManager.USER_EMAIL.setStringValue(getContext(), SimpleCrypto.getInstance().encrypt(getActivity(), CRYPTO_KEY, model.getEmail()));

                                    touchIDEventActive();
                                    analyticEditInfo();
                                } else {
                                    // A null model shows the error, yet control still goes on to
                                    // the phone check below.
                                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                                }
                                // The field text is compared, ignoring case, with the cached
                                // number run through the same formatter used to fill the field, so
                                // only a formatted-equal value counts as unchanged; with no cached
                                // number the comparison is against an empty string.
                                String updatedPh = String.valueOf(phone.getText());
                                boolean isPhNumChanged = true;
                                if (updatedPh.equalsIgnoreCase((!"".equalsIgnoreCase(userPhone) ?CommonUtils.formatPhoneNumber(userPhone) : ""))) {
                                    isPhNumChanged = false;
                                }
                                if (isPhNumChanged) {
                                    // The phone request's callback then shows the success dialog
                                    // and closes the progress dialog, so neither is done here.
                                    serviceUpdatePhoneNumber(updatedPh);
                                } else {
                                    if (imgFile != null) {
                                        PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH+"/"+userEmail, imgFile.getPath());
                                    }
                                    showDialog();
                                    dismissProgressDialog();
                                }
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                            dismissProgressDialog();
                            checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                        }
                    } else {
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                    }
                } else {
                    // Any status other than 200 closes the progress dialog and shows the
                    // name-saving error.
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Transport failures, as opposed to error responses, show the generic service-off
            // dialog.
            if(getContext()!=null && isAdded()) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
    };

    /**
     * Handles the phone-update response; it parses and decrypts the body like basicInfoCallBack
     * but caches the profile only once an "userId" key is found.
     */
    private RetrofitCallBack<String> getProfileCallBackForPhoneNumber = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            String decryptedResponse;

            JSONObject object = null;
            if (getActivity() !=null && isAdded() ) {
                if (response.code() == 200) {
                    try {
                        object = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            decryptedResponse = CommonUtils.decryptMessage(response.body(),getActivity());
                            object = new JSONObject(decryptedResponse);
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                    if (object != null) {
                        try {
                            // A server error closes the progress dialog before
                            // checkAndShowErrorMessage closes it again.
                            if (object.has("error")) {
                                dismissProgressDialog();
                                JSONObject errorObject = object.getJSONObject("error");
                                checkAndShowErrorMessage(errorObject.optString("message"));
                            } else if (object.has("userId")) {
                                // The refreshed profile replaces the cache and userProfileModel,
                                // so a later phone update sees the new phone list and ids.
                                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), object.toString());
                                Gson gson = new Gson();
                                userProfileModel = gson.fromJson(PreferenceManager.USER_PROFILE.getStringValue(getContext()), UserProfileModel.class);
                                // The picked picture's path is stored only after the phone update
                                // succeeds, under the per-email key.
                                if(imgFile != null) {
                                    PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH+"/"+userEmail, imgFile.getPath());
                                }
                                dismissProgressDialog();
                                touchIDEventActive();
                                showDialog();
                                analyticEditInfo();
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                            dismissProgressDialog();
                            checkAndShowErrorMessage(getActivity().getString(R.string.profile_ph_saving_error));
                        }
                    } else {
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_ph_saving_error));
                    }
                } else {
                    // Any status other than 200 shows the phone-specific saving error.
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_ph_saving_error));
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if(getContext()!=null && isAdded()) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_profile_informations, container, false);
        // All views must be looked up here before setListener and the other setup calls below use
        // them.
        changePasswordEditContent = v.findViewById(R.id.changePasswordEditContent);
        emailEditContent = v.findViewById(R.id.emailEditContent);
        updateSecurityQuestionContent = v.findViewById(R.id.updateSecurityQuestionContent);
        firstName = v.findViewById(R.id.first_name_edit_info_text_field);
        lastName = v.findViewById(R.id.last_name_edit_info_text_field);
        dob = v.findViewById(R.id.birthday_edit_info_text_field);
        phone = v.findViewById(R.id.phone_edit_info_text_field);
        emailInfo = v.findViewById(R.id.edit_profile_email);
        profilePicture = v.findViewById(R.id.profile_picture_edit_info);
        saveButton = v.findViewById(R.id.save_button);
        touchID = v.findViewById(R.id.touch_id_switch);
        dobTermsConditions = v.findViewById(R.id.birthday_info_terms_condition);
        firstNameErrorIcon = v.findViewById(R.id.first_name_edit_info_empty_warning);
        firstNameErrorMessage = v.findViewById(R.id.first_name_edit_info_inline_error);
        lastNameErrorIcon = v.findViewById(R.id.last_name_edit_info_empty_warning);
        lastNameErrorMessage = v.findViewById(R.id.last_name_edit_info_inline_error);
        phoneErrorIcon = v.findViewById(R.id.phone_edit_info_empty_warning);
        phoneErrorMessage = v.findViewById(R.id.phone_edit_info_inline_error);
        profileBorder = v.findViewById(R.id.frame_profile_picture);
        // Spoken descriptions for accessibility services, since these rows show no single label
        // that says what a tap does.
        emailEditContent.setContentDescription("your Email address, Double tap here to change your email address");
        changePasswordEditContent.setContentDescription("Your password, Double tap here to change your password");
        touchID.setContentDescription("Touch or Face ID security, Double tap here to toggle touch or Face ID on or off");
        updateSecurityQuestionContent.setContentDescription(getResources().getString(R.string.update_security_question_text) + ",Double tap here to change or update your security questions and answer");
        // The switch starts from the stored preference; setSwitchTrackColor then colours its track
        // to match.
        touchIDOn = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext());
        if (touchIDOn) {
            touchID.setChecked(true);
        } else {
            touchID.setChecked(false);
        }
        CommonUtils.setSwitchTrackColor(touchIDOn, touchID, getActivity());
        // Listeners are attached after setChecked, so the initial check state does not reach
        // onCheckedChanged.
        setListener();
        setTermConditionNotice();
        setPhoneNumberFormatting();

        // Reports the page view to analytics under the settings page name also used in
        // analyticEditInfo.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options|Settings| Edit Personal Information", "More Options : Settings");
        return v;
    }

    /**
     * Numbers starting with "1" are reformatted with CommonUtils.formatPhoneNumber; any other text
     * is left to the platform US formatter in the parent watcher.
     */
    private void setPhoneNumberFormatting() {
        phone.addTextChangedListener(
                new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()) {
                    // setText below fires afterTextChanged again, and this flag stops that nested
                    // call from reformatting a second time.
                    private boolean mFormatting;
                    // Count of characters inserted by the last edit; zero means a deletion.
                    private int mAfter;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mAfter = after;
                }

                @Override
                public synchronized void afterTextChanged(Editable s) {
                    boolean startWithOne = phone.getText().toString().startsWith("1");
                    if (startWithOne){
                                if (!mFormatting) {
                                    mFormatting = true;
                                if (mAfter != 0) { // Only reformat when characters were added
                                    String num = s.toString();
                                    String formattedPhoneNumber = CommonUtils.formatPhoneNumber(num);
                                    phone.setText(formattedPhoneNumber);
                                    // setText puts the cursor at the start, so it is moved to the
                                    // end of the formatted text.
                                    int selection = phone.getText().length();
                                    phone.setSelection(selection, selection);
                                }
                                mFormatting = false;
                            }
                    } else {
                        // The parent watcher applies the standard US formatting for numbers not
                        // starting with "1".
                        super.afterTextChanged(s);
                    }
                }
            });
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Fields are refilled from the cache on each resume unless a new picture was picked, which
        // keeps that picture on screen.
        if (imgFile == null) {
            getPopulatedInfo();
        }
        // Re-read each time, so a change made elsewhere takes effect when the user returns to this
        // tab.
        isReauthenticate = PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity());
        setHeaderContent(true, getResources().getString(R.string.edit_personal_info_page_title), true, false);
        hideFooterMenu();
    }

    /**
     * Wires click handling for the rows, the picture and the save button, and the switch only on
     * devices that support biometrics.
     */
    private void setListener() {
        changePasswordEditContent.setOnClickListener(this);
        emailEditContent.setOnClickListener(this);
        updateSecurityQuestionContent.setOnClickListener(this);
        isSocialMediaLogin = PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity());
        if(isSocialMediaLogin){
            profilePicture.setOnClickListener(null);
        }else {
            profilePicture.setOnClickListener(this);
        }
        saveButton.setOnClickListener(this);
        // On devices without biometric support the switch is forced off and gets no change
        // listener, so the user cannot turn it on.
        if (BiometricUtils.getInstance(getActivity()).isSupportBiometric()) {
            touchID.setClickable(true);
            touchID.setOnCheckedChangeListener(this);
        } else {
            touchID.setChecked(false);
            CommonUtils.setSwitchTrackColor(false, touchID, getActivity());
        }
        // LinkMovementMethod is what lets the clickable span set in setTermConditionNotice receive
        // taps.
        dobTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        // Each row opens its own screen in the current tab's stack; the picture opens the image
        // picker; save runs validation.
        switch (view.getId()) {
            case R.id.changePasswordEditContent:
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) instantiate(getActivity(), ChangePasswordFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab(changePasswordFragment);
                break;
            case R.id.emailEditContent:
                EditEmailFragment emailFragment = (EditEmailFragment) instantiate(getActivity(), EditEmailFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab(emailFragment);
                break;
            case R.id.updateSecurityQuestionContent:
                UpdateSecurityQuestionFragment updateSecurityQuestionFragment = (UpdateSecurityQuestionFragment) instantiate(getActivity(), UpdateSecurityQuestionFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab(updateSecurityQuestionFragment);
                break;
            case R.id.profile_picture_edit_info:
                // 100 is the request code also checked in onActivityResult and
                // onRequestPermissionsResult; when this check fails, onRequestPermissionsResult
                // with the same code opens the picker if the grant succeeds.
                if (isPermissionsAllowed(true,100)){
                    chooseImage();
                }
                break;
            case R.id.save_button:
                saveEditInfo();
                break;
        }
    }

    /**
     * Fills the fields and member copies from the cached profile JSON; with no cache, or when it
     * cannot be converted, nothing is changed.
     */
    private void getPopulatedInfo() {
        // Reads the cached profile from preferences
        String profileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (profileJson != null) {
            UserProfileModel model1 = CommonUtils.convertJsonToClass(profileJson, UserProfileModel.class);
            this.userProfileModel = model1;
            if (model1 != null) {
                userInfoModel = model1.getUserInfo();
                if (userInfoModel != null) {

                    // getName() is used without a null check, so a cached user info without a name
                    // object throws here.
                    userFirstName = userInfoModel.getName().getFirstname() != null ? userInfoModel.getName().getFirstname() : "";
                    userLastName = userInfoModel.getName().getLastname() != null ? userInfoModel.getName().getLastname() : "";
                    String dob = (userInfoModel.getDateOfBirth() != null ? userInfoModel.getDateOfBirth() : "");
                    PhoneModel phoneModel = getDefaultPhoneNumber();
                    // "Default" stays the type only when there is no default phone; otherwise the
                    // phone's own type replaces it below.
                    phoneNumberType = "Default";
                    // An empty string, not null, marks a missing phone, which
                    // callServiceUpdateInfo checks before formatting.
                    userPhone = (phoneModel != null && phoneModel.getPhoneNumber() != null) ? phoneModel.getPhoneNumber() : "";
                    userEmail = userInfoModel.getEmail() != null ? userInfoModel.getEmail() : "";
                    phoneNumberType = phoneModel != null ? phoneModel.getType() : phoneNumberType;
                    firstName.setText(userFirstName);
                    lastName.setText(userLastName);
                    this.dob.setText(dob);
                    emailInfo.setText(userEmail);
                    // Setting the formatted number also runs the phone text watcher.
                    phone.setText(CommonUtils.formatPhoneNumber(userPhone));
                    setProfilePicture(profilePicture, profileBorder, true, false,false);

                    // The name input filters are added after the cached text is set, so they only
                    // affect what the user types.
                    CommonUtils.setEditTextInputFilter(firstName);
                    CommonUtils.setEditTextInputFilter(lastName);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // userInfoModel must already have been loaded by getPopulatedInfo, since its email is
            // passed with the picked image.
            File imageFile = handleImageRequest(data,userInfoModel.getEmail(),profilePicture);
            imgFile = imageFile;
        }
    }

    /**
     * This method validates user given inputs when user clicks on Save Button
     * After that Varified the given information to server by using Retrofit Call
     */
    private void saveEditInfo() {
        // errorCount is reset first so counts from an earlier save do not carry over.
        errorCount = 0;
        String firstNameText = String.valueOf(firstName.getText());
        String lastNameText = String.valueOf(lastName.getText());
        String phoneText = String.valueOf(phone.getText());
        // All three validators run before their results are combined, so every invalid field shows
        // its inline error at once.
        boolean isValidFirstName = validateFirstName(firstNameText);
        boolean isValidLastName = validateLastName(lastNameText);
        boolean isValidPhone = validatePhoneNumber(phoneText);
        if (errorCount != 0) {
            // One failure reports that field's message; for example empty first and last names
            // give errorCount 2 and the generic "form validation error".
            String combinedErrorMessage = (errorCount == 1) ? errorMessage : "form validation error";
            TalrinoAnalyticUtils.setInlineErrorAnalytic(combinedErrorMessage);
        }

        boolean isAllValid = false;

        if (isValidFirstName && isValidLastName && isValidPhone) {
            isAllValid = true;
        }

        // The password dialog stands in for the direct service call; its positive button calls
        // callServiceUpdateInfo once the password check passes.
        if (isReauthenticate && isAllValid) {
            showDialogReaunthentication();
        } else if (isAllValid) {
            callServiceUpdateInfo();
        }
    }

    /**
     * This method create ProfileServce class Object and call the service to update the information
     * Also validated if ui information is same with user information then donot call the service
     */
    private void callServiceUpdateInfo() {
        String firstNameText = String.valueOf(firstName.getText());
        String lastNameText = String.valueOf(lastName.getText());
        String phoneText = String.valueOf(phone.getText());
        // profileService is assigned here, and serviceUpdatePhoneNumber relies on this field, so
        // it is only reached through this method or the basic-info callback that follows it.
        profileService = ProfileService.getInstance();
        String phoneNumber = "";
        // The cached number is formatted the same way as when the field was filled, so an
        // untouched field compares equal; an empty cached number stays empty.
        if (!"".equalsIgnoreCase(userPhone)) {
            phoneNumber = CommonUtils.formatPhoneNumber(userPhone);
        }

        // A name change takes priority; any phone change is then sent from basicInfoCallBack after
        // the name update succeeds.
        if (!firstNameText.equalsIgnoreCase(userFirstName) || !lastNameText.equalsIgnoreCase(userLastName)) {
            NameModel nameModel = new NameModel();
            nameModel.setFirstName(firstNameText);
            nameModel.setLastName(lastNameText);
            try {
                showLoadingProgressDialog(getActivity());
                profileService.updateBasicInfo(getContext(), nameModel, basicInfoCallBack);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        } else if (!phoneText.equalsIgnoreCase(phoneNumber)) {
            serviceUpdatePhoneNumber(phoneText);
        } else {
            // Nothing in the form changed, so no request is made: only the success dialog,
            // analytics and, for a new picture, the stored picture path.
            if (imgFile !=null) {
                showDialog();
                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(this.getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH+"/"+userEmail, imgFile.getPath());
                analyticEditInfo();
            } else {
                analyticEditInfo();
                touchIDEventActive();
                showDialog();
            }
        }
    }

    /**
     * This override method is used for Touch ID
     *
     * @param compoundButton
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the in-memory choice and the track colour change here; preferences are written when
        // a save succeeds.
        if (compoundButton.getId() == R.id.touch_id_switch) {
            touchIDOn = isChecked;
            CommonUtils.setSwitchTrackColor(isChecked,touchID,getActivity());
        }
    }

    /**
     * This method stores the current Touch ID choice in preference manager
     */
    private void touchIDEventActive() {
        // Both preferences are always set to the same value as the switch.
        if (touchIDOn) {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), true);
            PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), true);
        } else {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), false);
            PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), false);
        }
    }

    /**
     * This method makes the terms and conditions part of the birthday notice clickable
     */
    private void setTermConditionNotice() {
        // The notice text is passed to SpannableTextUtils with a red colour, an asset font and
        // this fragment as click listener, so taps on the clickable part reach
        // OnSpannableTextClick.
        Resources res = getActivity().getResources();
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), res.getString(R.string.montserrat_regular));
        SpannableString spannableString = SpannableTextUtils.addClickablePart(getActivity(), dobTermsConditions.getText().toString(), this, R.color.red_color, true, tf, false,
                false);
        dobTermsConditions.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * This interface method is used when spannabletext cick occurs in the terms and conditions notice
     * @param matchedString
     */
    @Override
    public void OnSpannableTextClick(String matchedString) {
        Resources res = getActivity().getResources();
        // Only the terms-and-conditions text opens a screen; the "SELECTED" bundle value tells the
        // web view which content to show.
        if (res.getString(R.string.term_and_conditions_notice).equalsIgnoreCase(matchedString)) {
            //go to terms and conditions
            Bundle bundle = new Bundle();
            bundle.putString("SELECTED", "TermsAndConditions");
            WebViewFragment fragment = (WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(fragment);
        }
    }

    /**
     * This method used to validate the lastName Field and show its inline error
     *
     * @param inputString
     * @return
     */
    private boolean validateLastName(String inputString) {
        boolean isValid = false;
        // A last name is valid only if it is non-empty and has at least one letter, so "1234"
        // fails; errorMessage keeps the text used for the analytics report in saveEditInfo.
        if (CommonUtils.isContainLetter(inputString) && !(CommonUtils.isEmptyTextOrNull(inputString))) {
            isValid = true;
            lastNameErrorMessage.setVisibility(View.GONE);
            lastNameErrorIcon.setVisibility(View.GONE);
        } else {
            errorCount++;
            lastNameErrorIcon.setVisibility(View.VISIBLE);
            lastNameErrorMessage.setText(R.string.last_name_empty_error_message);
            lastNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = lastNameErrorMessage.getText().toString();
        }

        return isValid;
    }

    /**
     * This method used to validate the firstName Field and show its inline error
     *
     * @param inputString
     * @return
     */
    private boolean validateFirstName(String inputString) {
        boolean isValid = false;
        if (CommonUtils.isContainLetter(inputString) && !(CommonUtils.isEmptyTextOrNull(inputString))) {
            isValid = true;
            firstNameErrorMessage.setVisibility(View.GONE);
            firstNameErrorIcon.setVisibility(View.GONE);
        } else if(!CommonUtils.isContainLetter(inputString) || CommonUtils.isEmptyTextOrNull(inputString)){
            errorCount++;
            firstNameErrorIcon.setVisibility(View.VISIBLE);
            firstNameErrorMessage.setText(R.string.first_name_empty_error_message);
            firstNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = firstNameErrorMessage.getText().toString();
        }
        return isValid;
    }

    /**
     * This method used to validate the phoneNumber Field and show its inline error
     *
     * @param inputString
     * @return
     */
    private boolean validatePhoneNumber(String inputString) {
        boolean isValid = false;
        // An empty field gets the empty-number message; a non-empty one must match
        // Constants.PHONE_PATTERN or it gets the invalid-number message.
        if (!(CommonUtils.isEmptyTextOrNull(inputString))) {
            if (!isValid(inputString, Constants.PHONE_PATTERN)) {
                errorCount++;
                phoneErrorIcon.setVisibility(View.VISIBLE);
                phoneErrorMessage.setText(R.string.phone_invalid_error_message);
                phoneErrorMessage.setVisibility(View.VISIBLE);
                errorMessage = phoneErrorMessage.getText().toString();
            } else {
                isValid = true;
                phoneErrorMessage.setVisibility(View.GONE);
                phoneErrorIcon.setVisibility(View.GONE);
            }
        } else {
            errorCount++;
            phoneErrorIcon.setVisibility(View.VISIBLE);
            phoneErrorMessage.setText(R.string.phone_number_empty_error_message);
            phoneErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = phoneErrorMessage.getText().toString();
        }

        return isValid;
    }

    protected boolean isValid(String pass, Pattern pattern) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return pattern.matcher(pass).matches();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * This method shows the password reauthentication dialog before the information is saved
     */
    private void showDialogReaunthentication() {
        // The stored password token is decrypted with CRYPTO_KEY and given to the dialog, which
        // compares it with what the user types.
        String pass = "";
        SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
        String tempToken = PreferenceManager.EP.getStringValue(getActivity());
        try {
            pass = simpleCrypto.decrypt(getActivity(), CRYPTO_KEY, tempToken);
            customDialog = new CustomEditTextDialog();
            customDialog.shouldOutsideTouchDismiss(true);
            customDialog.setContext(getActivity());
            customDialog.setOnDialogListener(this);
            customDialog.show(getFragmentManager(), "");
            customDialog.setPassword(pass);

        } catch (Exception e) {
            // Any failure, including decryption, is only logged, so no dialog is shown and the
            // save does not go ahead.
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * This Interface method is used when User click on OK button; if the password check passes the information is updated
     */
    @Override
    public void onPositiveButtonClicked() {
        // A wrong password leaves the dialog open; a correct one clears the flag in preferences
        // and in memory so later saves skip the dialog.
        if(customDialog!=null && customDialog.checkingPassword()) {
            PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), false);
            isReauthenticate = false;
            callServiceUpdateInfo();
            customDialog.dismiss();
        }
    }

    /**
     * This Interface method is used onBackPressed of Dialog
     * @param isBackPressed
     */
    @Override
    public void onBackPressed(boolean isBackPressed) {
            // Leaving the dialog without passing keeps reauthentication required for the next
            // save.
            isReauthenticate = true;
    }

    /**
     * This Interface method is used Closed Button of Dialog
     */
    @Override
    public void onCloseButton() {
            isReauthenticate = true;
    }

    /**
     * This Interface method is used for forgotPassword Link
     */
    @Override
    public void onForgotPasswordLink() {
        // Opens the forgot-password screen in the current tab while the dialog remains.
        ForgotPasswordFragment forgotPasswordFragment   = (ForgotPasswordFragment) instantiate(getActivity(), ForgotPasswordFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(forgotPasswordFragment);
    }

    /**
     * Builds a phone model from the given text and sends it with UPDATE when the profile already
     * has a phone, otherwise with ADD.
     */
    private void serviceUpdatePhoneNumber(String newPhoneNumber) {
        String finalType="Mobile";
        // Only an empty type falls back to "Mobile"; any other value, including null, is passed
        // through unchanged.
        finalType =("".equalsIgnoreCase(phoneNumberType)? finalType:phoneNumberType);
        PhoneModel phoneModel = new PhoneModel();
        phoneModel.setType(finalType);
        phoneModel.setPhoneNumber(newPhoneNumber);
        phoneModel.setExtension("");
        try {
            // The first listed phone's id is reused so that entry is updated; with no phones the
            // id "Primary" is sent. userProfileModel, its user info and phone list must be
            // non-null here.
            if(userProfileModel.getUserInfo().getPhones().size() > 0)
            phoneModel.setPhoneId(userProfileModel.getUserInfo().getPhones().get(0).getPhoneId());
            else
                phoneModel.setPhoneId("Primary");
            showLoadingProgressDialog(getActivity());
            // The same phone-list size decides the action, so ADD always goes with the "Primary"
            // id and UPDATE with an existing id.
            profileService.updatePhoneNumber(getContext(), phoneModel, userProfileModel.getUserInfo().getPhones().size() > 0 ? ProfileService.ActionType.UPDATE : ProfileService.ActionType.ADD, getProfileCallBackForPhoneNumber);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * This method checks if any error message form server occurs then show it other wise show unknown error
     * @param errorMsg
     */
    private void checkAndShowErrorMessage(String errorMsg) {
        // A null message shows the generic service-off dialog and any other shows the given text;
        // both close the progress dialog.
        if (errorMsg == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), errorMsg);
            dismissProgressDialog();
        }
    }

    /**
     * This method used for success dialog if response from success
     */
    private void showDialog() {
        // Success dialog with a single OK button that only dismisses it; the same message is
        // reported to modal analytics.
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String dialogText = getResources().getString(R.string.success_dialog_message);
        dialog.createDialog(dialogText, "", getResources().getString(R.string.ok_btn), "");
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.success_dialog_message), "");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This method is used for analytic if any infromation update success
     */
    private void analyticEditInfo(){
        // Uses the cached user id, or an empty string when the profile or id is missing.
        String atgid = userProfileModel!=null && userProfileModel.getUserId()!=null ?userProfileModel.getUserId():"";
        Map<String,Object> map= new HashMap<>();
        map.put("talrino.lh.traffic.pagename","More Options|Settings| Edit Personal Information");
        map.put("talrino.lh.traffic.linkName","save");
        map.put("talrino.lh.traffic.profileupdated","1");
        map.put("talrino.lh.traffic.linkClick","1");
        map.put("talrino.lh.account.atgid",atgid);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options|Settings| Edit Personal Information",map);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100, from the picture click, is handled; granting every permission
        // opens the picker, otherwise a short toast says permissions were not granted.
        if (requestCode == 100) {
            if (isAllPermissionsGranted(grantResults)) {
                chooseImage();
            } else {
                Toast.makeText(getActivity(), getString(R.string.permissions_not_granted), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
