/*
 * Runs an e-club sign-up form: it collects first name, last name, email, birthday and ZIP code,
 * shows an error for each field inline, and then drives a chain of network calls. A tap on sign-up
 * runs validate, which checks all fields and then calls verifyEClub to ask the profile service
 * whether the email is already subscribed. If it is, a dialog says so; otherwise onSignUpEclub
 * posts the registration, and on success verifyEmail queries the user before
 * goToEClubGlobalOptInScreen hands the form values to the next fragment. The city and state fields
 * are set by validateZipCode and read later by onSignUpEclub, so ZIP validation must run before
 * the sign-up request is built.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUser;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StateModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StatesListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class EClubFragment extends OGBaseTabFragment implements SpannableTextUtils.OnSpannableTextClickListener {

    /**
     * Argument key that tells the WebView fragment it was opened from this screen;
     * OnSpannableTextClick sets it to true.
     */
    public static final String KEY_FROM_E_CLUB = "FROM_E_CLUB";
    /**
     * These keys, together with the first-name and DOB keys around them, name the Bundle entries
     * that goToEClubGlobalOptInScreen passes on; the receiving fragment must read the same
     * strings.
     */
    public static final String KEY_FIRST_NAME = "FIRST_NAME";
    public static final String KEY_LAST_NAME = "LAST_NAME";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_DOB = "DOB";
    public static final String KEY_ZIP_CODE = "ZIP_CODE";
    private static final String TAG = "EClubSignUpFragment";

    /**
     * Each field has a group of views: the EditText, an underline TextView that is recoloured
     * black or to the error colour, an error message, and a warning icon; the validators toggle
     * these together.
     */
    private TextView emailErrorMessage, fNameErrorMessage, lNameErrorMessage, dobErrorMessage, zipCodeErrorMessage;
    private EditText firstName, lastName, email, zipCode, dob;
    private TextView emailLine, fNameLine, lNameLine, dobLine, zipCodeLine;
    private ImageView fNameErrorIcon, lNameErrorIcon, emailErrorIcon, dobErrorIcon, zipCodeErrorIcon;
    /**
     * Placeholder text, not a SimpleDateFormat pattern: a birthday field whose text equals this,
     * ignoring case, is treated as empty by validateDoB and onSignUpEclub.
     */
    public static final String DATE_FORMAT = "MM/DD/YYYY";
    private TextView footerNoticeText;
    private ProfileService profileService;
    /**
     * City and state change only when validateZipCode finds a US address for a five-digit ZIP; an
     * empty ZIP leaves them as they were, and onSignUpEclub sends whatever they hold.
     */
    private String city = "";
    private String state = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_e_club, container, false);
        footerNoticeText = view.findViewById(R.id.footer_notice);
        firstName = view.findViewById(R.id.first_name_text_field);
        lastName = view.findViewById(R.id.last_name_text_field);
        email = view.findViewById(R.id.email_text_field);
        zipCode = view.findViewById(R.id.zip_code_text_field);
        dob = view.findViewById(R.id.birthday_line_text_field);
        emailErrorMessage = view.findViewById(R.id.email_inline_error);
        fNameErrorMessage = view.findViewById(R.id.first_name_inline_error);
        lNameErrorMessage = view.findViewById(R.id.last_name_inline_error);
        dobErrorMessage = view.findViewById(R.id.birthday_inline_error);
        zipCodeErrorMessage = view.findViewById(R.id.zip_code_inline_error);
        emailLine = view.findViewById(R.id.email_line);
        fNameLine = view.findViewById(R.id.first_name_line);
        lNameLine = view.findViewById(R.id.last_name_line);
        dobLine = view.findViewById(R.id.birthday_line);
        zipCodeLine = view.findViewById(R.id.zip_code_line);
        emailErrorIcon = view.findViewById(R.id.empty_warning_email);
        fNameErrorIcon = view.findViewById(R.id.empty_warning_first_name);
        lNameErrorIcon = view.findViewById(R.id.empty_warning_last_name);
        dobErrorIcon = view.findViewById(R.id.empty_warning_birthday);
        zipCodeErrorIcon = view.findViewById(R.id.empty_warning_zip_code);
        // Content descriptions give screen readers a spoken label for each input.
        email.setContentDescription("Email field");
        firstName.setContentDescription("First Name field");
        lastName.setContentDescription("Last Name field");
        zipCode.setContentDescription("Zip Code field");
        dob.setContentDescription("Your Birthday field");
        profileService = ProfileService.getInstance();
        TextView signUp = view.findViewById(R.id.sign_up_button);
        // The click only validates; validate starts the network chain when every field passes.
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
        // Applies the inherited date-picker behaviour to the birthday field.
        showDatePicker(dob);
        setListeners();

        // Uses the same page name that analyticClickButton later reports with its click events.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|eclub sign up", "login");


        return view;
    }

    private void setListeners() {
        // LinkMovementMethod lets the clickable spans added in setSpannableFooterNotice react to
        // taps; without it they would draw but do nothing.
        footerNoticeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spans are built from the footer's current text, so this must run after onCreateView
        // has found footerNoticeText.
        setSpannableFooterNotice();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header and footer are reset on every tab resume, because other screens in the tab
        // may have changed them.
        setHeaderContent(true, getResources().getString(R.string.eClub_page_title), true, false);
        hideFooterMenu();
    }

    @Override
    public void OnSpannableTextClick(String text) {
        Bundle args = new Bundle();
        String legalNotice = getResources().getString(R.string.reg_footer_legal_notice);
        String privacyPolicy = getResources().getString(R.string.privacy_policy_label);
        args.putBoolean(KEY_FROM_E_CLUB, true);
        if (text.equalsIgnoreCase(legalNotice)) {
            args.putString("SELECTED", "LegalNotices");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), args));
        } else if (text.equalsIgnoreCase(privacyPolicy)) {
            args.putString("SELECTED", "PrivacyPolicy");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), args));
        }
    }

    private void setSpannableFooterNotice() {
        // The font path comes from a string resource; getActivity is assumed non-null here, which
        // is why the warning is suppressed.
        @SuppressWarnings("ConstantConditions")
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_regular));

        // Passing this fragment as the listener sends span taps back to OnSpannableTextClick.
        CharSequence spannable = SpannableTextUtils.addClickablePart(this.getActivity(), footerNoticeText.getText().toString(),
                this, R.color.text_color_lh, true, typeface, false, false);
        footerNoticeText.setText(spannable, TextView.BufferType.SPANNABLE);

    }

    private void validate() {
        boolean validFName, validLName, validEmail, validDob, validZipCode;
        String fName, lName, emailID, dobValue, zipCodeStr;
        fName = firstName.getText().toString();
        lName = lastName.getText().toString();
        // Email is lower-cased before validation and lookup; onSignUpEclub and verifyEmail later
        // read the field text as typed.
        emailID = email.getText().toString().toLowerCase();
        dobValue = dob.getText().toString();
        zipCodeStr = zipCode.getText().toString().trim();
        // All five validators run before the combined test instead of short-circuiting, so every
        // bad field shows its error at once; validateZipCode also sets city and state here.
        validFName = validateFirstName(fName);
        validLName = validateLastName(lName);
        validEmail = validateEmail(emailID);
        validDob = validateDoB(dobValue);
        validZipCode = validateZipCode(zipCodeStr);

        if (validFName && validLName && validEmail && validDob && validZipCode) {
            // The progress dialog stays open across the async calls and is closed by their
            // response handlers.
            showLoadingProgressDialog(getContext());
            try {

                // verifyEClub can throw BaseException before any request is queued; then no
                // callback will run, so the catch below has to dismiss the dialog.
                verifyEClub(emailID);

            } catch (BaseException e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        }
    }


    /**
     * Returns true for an empty ZIP, since the field is optional, or for a five-digit ZIP whose
     * first geocoded address is in the US. For example, "1234" or "12a45" shows the error and
     * returns false, and so does a five-digit ZIP with no addresses or a non-US country code.
     */
    protected boolean validateZipCode(String zipCodeStr) {
        // The regex needs exactly five digits, so a ZIP+4 such as "12345-6789" goes to the invalid
        // branch.
        if (!zipCodeStr.isEmpty() && Pattern.compile("^\\d{5}$").matcher(zipCodeStr).matches()) {
            List<Address> addresses = CommonUtils.updateLocationsFromZipCode(getContext(), zipCodeStr);
            if (addresses != null && !addresses.isEmpty()) {
                try {
                    String countryCode = addresses.get(0).getCountryCode();
                    if ("US".equals(countryCode)) {
                        city = addresses.get(0).getLocality();
                        // The geocoder gives a full admin-area name; getShortStateCode turns it
                        // into a code, or an empty string if none is found.
                        state = getShortStateCode(addresses.get(0).getAdminArea());
                        zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                        zipCodeErrorIcon.setVisibility(View.GONE);
                        zipCodeErrorMessage.setVisibility(View.GONE);
                        return true;
                    } else {
                        zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                        zipCodeErrorIcon.setVisibility(View.VISIBLE);
                        zipCodeErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
                        zipCodeErrorMessage.setVisibility(View.VISIBLE);
                        return false;
                    }
                } catch (Exception e) {
                    LOG.e("Error ", "Error: ", e);
                    return false;
                }
            } else {
                zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                zipCodeErrorIcon.setVisibility(View.VISIBLE);
                zipCodeErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
                zipCodeErrorMessage.setVisibility(View.VISIBLE);
                return false;
            }
        } else if ((zipCodeStr.length() > 0 && !(Pattern.compile("^\\d{5}$").matcher(zipCodeStr).matches()))) {
            zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            zipCodeErrorIcon.setVisibility(View.VISIBLE);
            zipCodeErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
            zipCodeErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            zipCodeErrorIcon.setVisibility(View.GONE);
            zipCodeErrorMessage.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Loads usa_cities.json on every call and scans every state, comparing the full name while
     * ignoring case. It returns the code of the last matching entry; if the file cannot be read or
     * no name matches, it returns an empty string.
     */
    private String getShortStateCode(String state) {

        String shortStateCode = "";
        StatesListModel statesListModel = CommonUtils.convertStreamToJsonClass(getContext(), "usa_cities.json", StatesListModel.class);
        List<StateModel> availableStatesArrayList = statesListModel != null ? statesListModel.getAvailableStates() : new ArrayList<>();
        for (StateModel stateModel : availableStatesArrayList) {
            if (null != stateModel) {
                if (!TextUtils.isEmpty(stateModel.getState()) && stateModel.getState().equalsIgnoreCase(state)) {
                    shortStateCode = stateModel.getCode();
                }
            }
        }
        return shortStateCode;
    }

    /**
     * Only emptiness is checked, using the CommonUtils helper; no length or character rules apply.
     */
    protected boolean validateFirstName(String firstNameStr) {
        if (CommonUtils.isEmptyTextOrNull(firstNameStr)) {
            fNameErrorIcon.setVisibility(View.VISIBLE);
            fNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            fNameErrorMessage.setText(R.string.first_name_empty_error_message);
            fNameErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            fNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            fNameErrorMessage.setVisibility(View.GONE);
            fNameErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Same rule as validateFirstName, with the last-name views and message.
     */
    protected boolean validateLastName(String lastNameStr) {
        if (CommonUtils.isEmptyTextOrNull(lastNameStr)) {
            lNameErrorIcon.setVisibility(View.VISIBLE);
            lNameErrorMessage.setText(R.string.last_name_empty_error_message);
            lNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            lNameErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            lNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            lNameErrorMessage.setVisibility(View.GONE);
            lNameErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Emptiness is tested on the trimmed text, but ValidationUtils gets the untrimmed string. The
     * empty branch updates only the message and icon.
     */
    protected boolean validateEmail(String emailStr) {
        if (!TextUtils.isEmpty(emailStr.trim())) {
            boolean isValidEmail = ValidationUtils.validateEmail(emailStr);
            if (isValidEmail) {
                emailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                emailErrorMessage.setVisibility(View.GONE);
                emailErrorIcon.setVisibility(View.GONE);
                return true;
            } else {
                emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                emailErrorMessage.setText(R.string.email_invalid_error_message);
                emailErrorMessage.setVisibility(View.VISIBLE);
                emailErrorIcon.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            emailErrorMessage.setText(R.string.email_empty_error_message);
            emailErrorMessage.setVisibility(View.VISIBLE);
            emailErrorIcon.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Fails when the text equals the placeholder or is empty; any other text passes without being
     * parsed here, and onSignUpEclub parses it later.
     */
    protected boolean validateDoB(String dobStr) {
        if (!dobStr.equalsIgnoreCase(DATE_FORMAT)) {
            if (!CommonUtils.isEmptyTextOrNull(dobStr)) {
                dobLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                dobErrorIcon.setVisibility(View.GONE);
                dobErrorMessage.setVisibility(View.GONE);
                return true;
            } else {
                dobLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                dobErrorMessage.setText(getResources().getString(R.string.dob_empty_error_message));
                dobErrorMessage.setVisibility(View.VISIBLE);
                dobErrorIcon.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            dobLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            dobErrorMessage.setText(getResources().getString(R.string.dob_empty_error_message));
            dobErrorMessage.setVisibility(View.VISIBLE);
            dobErrorIcon.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Builds the registration payload from the current field values. Names are added only when
     * both are non-empty, the address only when ZIP is non-empty, and the birthday only when it
     * parses. The request also carries fixed source, channel, scenario and status strings and a
     * timestamp.
     */
    private void onSignUpEclub() {
        EClubModel eClubModel = new EClubModel();
        eClubModel.setSource("DARDENMOBILEAPP");
        eClubModel.setChannel("DARDENMOBILEAPP");
        eClubModel.setScenario("lh_mapp_nav");
        GuestInfoModel guestInfoModel = new GuestInfoModel();
        if (!TextUtils.isEmpty(firstName.getText().toString()) && !TextUtils.isEmpty(lastName.getText().toString())) {
            guestInfoModel.setFirstName(firstName.getText().toString());
            guestInfoModel.setLastName(lastName.getText().toString());
        }
        guestInfoModel.setEmail(email.getText().toString());

        if (!TextUtils.isEmpty(zipCode.getText().toString())) {
            AddressUser user = new AddressUser();
            user.setAddressLine1("");
            user.setCity(city);
            user.setState(state);
            user.setZip(zipCode.getText().toString().trim());
            guestInfoModel.setAddress(user);
        }

        // The output pattern drops the day's leading zero: "03/07/1990", parsed with MM/dd/yyyy,
        // is sent as "03/7/1990".
        SimpleDateFormat formatter = new SimpleDateFormatterUS("MM/d/yyyy");

        if (!CommonUtils.isEmptyTextOrNull(dob.getText().toString()) && !dob.getText().toString().equalsIgnoreCase(DATE_FORMAT)) {
            String dobString = dob.getText().toString();
            SimpleDateFormat formatter1 = new SimpleDateFormatterUS("MM/dd/yyyy");
            try {
                Date date = formatter1.parse(dobString);
                guestInfoModel.setDateOfBirth(formatter.format(date));
            } catch (ParseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }

        guestInfoModel.setEmail(email.getText().toString());
        guestInfoModel.setTransactional(isTransactional(email.getText().toString()));
        guestInfoModel.setGuestId(getGuid(email.getText().toString()));
        eClubModel.setGuestInfo(guestInfoModel);
        eClubModel.setStatus("active");
        // The timestamp uses New York time, with milliseconds and a numeric zone offset.
        SimpleDateFormat dateFormat = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        Date date = new Date();
        eClubModel.setTimestamp(dateFormat.format(date));
        try {
            profileService.registerUpdateEClub(getContext(), eClubModel, "LH", new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // On success, the sign-up analytics flag is recorded and verifyEmail
                    // continues; the progress dialog stays open until verifyEmail's callback.
                    if (response.isSuccessful()) {

                        analyticClickButton(true);

                        verifyEmail(email.getText().toString());
                    } else {

                        analyticClickButton(false);

                        dismissProgressDialog();
                        // The error body is parsed as an ErrorModel, and its message becomes the
                        // dialog title with an empty description. An unparsable or missing body
                        // shows the service-off dialog instead.
                        if (response.errorBody() != null) {
                            ErrorModel errorModel = null;
                            try {
                                errorModel = CommonUtils.convertJsonToClass(response.errorBody().string(), ErrorModel.class);
                            } catch (IOException e) {
                                LOG.e(TAG, "Error: ", e);
                            }
                            if (errorModel != null && errorModel.getError() != null) {
                                showDialog(errorModel.getError().getMessage(), "");
                            } else {
                                CommonUtils.showServiceOffDialog(getContext());
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                    analyticClickButton(false);

                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);

            analyticClickButton(false);

            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Only a JSON body whose "success" reads as the text "true" counts as already subscribed, and
     * optString gives "true" for a boolean true as well. A false or missing flag, a non-JSON body,
     * an HTTP error or a network failure all fall through to onSignUpEclub. If the fragment is
     * detached, both callbacks do nothing.
     */
    private void verifyEClub(String emailStr) throws BaseException {
        EmailId emailIdObj = new EmailId(emailStr);
        emailIdObj.setEmailId(emailStr);
        ProfileService.getInstance().verifyEClub(getContext(), emailIdObj, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() != null && isAdded() && getContext() != null) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String successFlag = jsonObject.optString("success");
                            if ("true".equals(successFlag)) {
                                dismissProgressDialog();
                                showDialog(getResources().getString(R.string.already_subscribed_e_club), getResources().getString(R.string.already_subscribed_e_club_desc));
                                return;
                            }
                            onSignUpEclub();
                        } catch (JSONException jsonException) {
                            LOG.e(TAG, "Error: ", jsonException);
                            onSignUpEclub();
                        }
                    } else {
                        onSignUpEclub();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (getActivity() != null && isAdded() && getContext() != null) {
                    LOG.e(TAG, "Error: ", t);
                    onSignUpEclub();
                }
            }
        });

    }

    /**
     * Dismisses the progress dialog first. Any HTTP response, successful or not and parsable or
     * not, leads to the opt-in screen; guestExist is read but does not change the route. A network
     * failure or a BaseException shows the confirmation dialog instead.
     */
    public void verifyEmail(String emailStr) {
        try {
            ProfileService.getInstance().verifyUser(getActivity(), emailStr, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            jsonObject.getBoolean("guestExist");
                            goToEClubGlobalOptInScreen();
                        } catch (JSONException e) {
                            // The body may be encrypted; retry after decrypting it
                            try {
                                // Second try: the body is decrypted with CommonUtils before
                                // parsing; if that also fails, the opt-in screen is still opened.
                                new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity())).getBoolean("guestExist");
                                goToEClubGlobalOptInScreen();
                            } catch (Exception ex) {
                                LOG.e(TAG, "Error: ", ex);
                                goToEClubGlobalOptInScreen();
                            }
                        }
                    } else {
                        goToEClubGlobalOptInScreen();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    Log.e("ERROR", "A base exception is thrown", t);
                    dismissProgressDialog();
                    showConfirmationDialog(false);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "A base exception is thrown", e);
            dismissProgressDialog();
            showConfirmationDialog(false);

        }
    }


    /**
     * Shows a dialog that cannot be cancelled and has a single OK button; OK dismisses it and
     * opens the home screen in the current tab. Every title except the already-subscribed one sets
     * the rate-app preference, so error dialogs from onSignUpEclub set it too. The modal is also
     * recorded in analytics.
     */
    public void showDialog(String title, String description) {
        if (!title.equalsIgnoreCase(getResources().getString(R.string.already_subscribed_e_club))) {
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
        }
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(title, description, "OK", null);
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        TalrinoAnalyticUtils.setModalAnalytic(title, description);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The tab manager may be null once the fragment has left its tab, so navigation is
                // skipped then.
                if (getTabFragmentManager() != null) {
                    getTabFragmentManager().addFragmentInCurrentTab((HomeScreenFragment) instantiate(getActivity(), HomeScreenFragment.class.getName()));
                }
            }
        });
        dialog.show();
    }

    /**
     * A true argument, or a logged-in user, gets the standard success text; otherwise the
     * first-time text is shown. Nothing is shown when the fragment is detached.
     */
    private void showConfirmationDialog(boolean isTrue) {
        if (getActivity() != null && isAdded()) {
            if (isTrue) {
                showDialog(getResources().getString(R.string.e_club_sign_up_success), getResources().getString(R.string.e_club_sign_up_success_desc));
            } else if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
                showDialog(getResources().getString(R.string.e_club_sign_up_success), getResources().getString(R.string.e_club_sign_up_success_desc));
            } else {
                showDialog(getResources().getString(R.string.e_club_sign_up_success_first_time), getResources().getString(R.string.e_club_sign_up_first_time));
            }
        }
    }

    /**
     * Reads the fields again when the async chain ends, not the values from validate: email
     * lower-cased, birthday as displayed, ZIP trimmed. City and state are not passed on.
     */
    private void goToEClubGlobalOptInScreen() {
        String fName, lName, emailID, dobValue, zipCodeStr;
        fName = firstName.getText().toString();
        lName = lastName.getText().toString();
        emailID = email.getText().toString().toLowerCase();
        dobValue = dob.getText().toString();
        zipCodeStr = zipCode.getText().toString().trim();

        Bundle args = new Bundle();
        args.putString(KEY_FIRST_NAME, fName);
        args.putString(KEY_LAST_NAME, lName);
        args.putString(KEY_EMAIL, emailID);
        args.putString(KEY_DOB, dobValue);
        args.putString(KEY_ZIP_CODE, zipCodeStr);
        getTabFragmentManager().addFragmentInCurrentTab((EClubGlobalOptInFragment) instantiate(getActivity(), EClubGlobalOptInFragment.class.getName(), args));

    }


    /**
     * The eClubSignUp counter is added only on success, while the link-click entry is sent every
     * time, so failed attempts still count as clicks.
     */
    private void analyticClickButton(boolean isSuccess) {

        HashMap<String, Object> clickAction = new HashMap<>();
        clickAction.put("talrino.lh.traffic.linkName", "Signup");
        clickAction.put("talrino.lh.traffic.pagename", "login|eclub sign up");
        if (isSuccess) {
            clickAction.put("talrino.lh.account.eClubSignUp", "1");
        }
        clickAction.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|eclub sign up", clickAction);

    }

}
