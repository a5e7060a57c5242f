/*
 * Runs the sign-in screen. It supports email and password login checked on the form, Google and
 * Facebook social login, and a biometric shortcut that replays stored credentials. Each sign-in
 * path ends in an AccountService call. Its Retrofit callback parses the body as JSON, falls back
 * to CommonUtils.decryptMessage when plain parsing throws, and on a userId stores session
 * preferences and fetches the profile through getUserDetails. The profile callback records
 * favorites and the profile, may load the preferred restaurant, and then doLoginSucceed picks the
 * next screen from the entry flags read by handleArguments. Fields such as fingerPrint,
 * socialMediaType and outgoingBundle carry state from each request to its callback, so they must
 * be set before the service call.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.FingerPrintUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantMobileSiteModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MainContentFragmentUtils;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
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
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hosts the login form inside a tab. Button taps come in through onClick, and biometric prompt
 * results come in through the BiometricUtils callback interface.
 */
public class LoginFragment extends OGBaseTabFragment
        implements View.OnClickListener, BiometricUtils.OnBiometricAuthenticationCallBack {

    /**
     * Tag for log output, also passed to setLoginPreferences by both sign-in callbacks.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();
    private EditText emailField;
    private EditText passwordField;
    private TextView forgotButton;
    private TextView signInButton;
    private TextView createAccButton;
    private View rootView;
    private TextView emailErrorMessage;
    private TextView passwordErrorMessage;
    private ImageView googleButton;
    private ImageView facebookButton;
    /**
     * Obtained again from AccountService.getInstance() in checkSocialLoginExist and getUserDetails
     * before each of those requests.
     */
    private AccountService accountService = AccountService.getInstance();
    /**
     * Set by setPreferredRestaurant just before the restaurant details request and read back in
     * its callback. It is empty when the preferred restaurant has no identifier, and that blocks
     * the copy into the current-restaurant preferences.
     */
    private String restaurantID = "";
    /**
     * Holds "facebook" or "googleplus" once a social sign-in starts and stays empty otherwise.
     * setAnalyticsData picks the success label from it, and the link-account flow forwards it as
     * SOCIAL_MEDIA_TYPE.
     */
    private String socialMediaType = "";
    private SwitchCompat rmSwitch;
    private FingerPrintUtils fingerPrintUtils;
    /**
     * Read from IS_USING_FINGERPRINT_FOR_LOGIN in onCreateView. Together with device support, it
     * decides whether the biometric prompt opens.
     */
    private boolean loginWithFingerprint;
    /**
     * Set true by startFingerprintLoginProcess, and false by validateLogin and by a failed
     * biometric prompt. loginCallBack reads it to choose between the remembered email plus
     * decrypted stored password and the text in the form fields.
     */
    private boolean fingerPrint = false;
    private boolean isUnivarsalLinkFlow;
    private boolean isFromReservatioPage;
    /**
     * Reset at the start of each validateLogin and raised once per failing field, so it ends at 0,
     * 1 or 2. That value chooses which inline-error analytic text is sent.
     */
    private int errorCount = 0;

    /**
     * Built from the social profile, or from the stored credentials in the biometric social path,
     * before signInWSocialId is called. The social callback passes it on to account creation or
     * linking, and on success reads USER_EMAIL and USER_SOCIAL_UID from it.
     */
    private Bundle outgoingBundle;
    /**
     * Entry-point flags filled by handleArguments. They shape the bundle handed to account
     * creation and the navigation done by doLoginSucceed.
     */
    private boolean isFromMobilePay;
    private boolean fromJoinWaitList;
    private boolean fromJoinWaitListGuestForm;
    private boolean fromMobilePayPayment;
    private boolean isFromPickupInfo;

    // for facebook
    private CallbackManager callbackManager;
    /**
     * Social profile with keys id, email, first_name and last_name as read by
     * checkSocialLoginExist. That method sets it back to null after copying the values out.
     */
    private JSONObject jsonObjectSocialMedia;
    /**
     * Facebook picture URL. The profile callback saves it under the profile email only for a
     * social login when imagesAccount is empty.
     */
    private String urlPic;
    /**
     * Google photo URL, with every "s96-c" in it replaced by "s400-c" (for example
     * ".../s96-c/a.jpg" becomes ".../s400-c/a.jpg").
     */
    private String imagesAccount;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container; the container only supplies layout
        // parameters.
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        emailField = (EditText) rootView.findViewById(R.id.email_text_field);
        passwordField = (EditText) rootView.findViewById(R.id.password_text_field);
        // Applies the shared copy and paste restriction from CommonUtils to the password field.
        CommonUtils.disableCopyPaste(passwordField);
        forgotButton = (TextView) rootView.findViewById(R.id.forgot_pass_button);
        signInButton = (TextView) rootView.findViewById(R.id.sign_in_button);
        createAccButton = (TextView) rootView.findViewById(R.id.create_acc_button);
        emailErrorMessage = (TextView) rootView.findViewById(R.id.email_inline_error);
        passwordErrorMessage = (TextView) rootView.findViewById(R.id.password_inline_error);
        googleButton = (ImageView) rootView.findViewById(R.id.google_button);
        facebookButton = (ImageView) rootView.findViewById(R.id.facebook_button);
        rmSwitch = rootView.findViewById(R.id.remember_me_switch);

        // Spoken labels for accessibility services, since the fields carry no other description
        // here.
        emailField.setContentDescription("Email field");
        passwordField.setContentDescription("Password field");

        // REMEMBER_ME is written by loginCallBack: the email when the switch is on, null when it
        // is off. The field is prefilled only when a value is stored.
        String lastEmailUsed = PreferenceManager.REMEMBER_ME.getStringValue(getActivity());
        if (PreferenceManager.REMEMBER_ME.getStringValue(getActivity()) != null) {
            emailField.setText(lastEmailUsed);
        }
        // Shows a Done action on the keyboard for the last input of the form.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Any touch on the background hides the soft keyboard. Returning false leaves the touch
        // unconsumed so normal handling still runs.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Looks up the input method service through the fragment's context on each touch.
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        // set on check change remember me switch
        CommonUtils.setSwitchTrackColor(rmSwitch.isChecked(), rmSwitch, getActivity());

        // Recolors the switch track on every toggle, matching the call above that colors it for
        // the initial state.
        rmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonUtils.setSwitchTrackColor(isChecked, rmSwitch, getActivity());
            }
        });


        // Must run before any click handling, because onClick and doLoginSucceed branch on the
        // flags it sets.
        handleArguments();
        // Creates callbackManager and registers the Facebook callback. onActivityResult forwards
        // unmatched request codes to callbackManager, so it has to exist before any result
        // arrives.
        setCallbackLoginWithFacebook();


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        // setFilters replaces any filters already on the field. Spaces are blocked and at most 30
        // characters are kept.
        passwordField.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE, new InputFilter.LengthFilter(30)});

        // fingerPrint setup
        loginWithFingerprint = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext());

        // The prompt opens only when the user opted in and the device reports biometric support.
        // Posting to rootView defers it until the view has been attached and laid out.
        boolean isSupportBiometric = BiometricUtils.getInstance(getActivity()).isSupportBiometric();

        if (loginWithFingerprint && isSupportBiometric) {
            // Results come back through onBiometricAuthenticationSuccess or
            // onBiometricAuthenticationFailure.
            rootView.post(this::showFingerPrintDialog);
        }

        //OBSERVERS
        signInButton.setOnClickListener(this);
        // Every button shares this fragment as its listener, and onClick tells them apart by view
        // id.
        createAccButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        // Keyboard view always on top of button
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Sends the login-start analytic state once per view creation.
        HashMap<String, Object> s = new HashMap<>();
        s.put("talrino.lh.account.loginStart", "1");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|login landing page", "login", s);

        return rootView;
    }

    /**
     * Missing keys read as false. FROM_PICKUP is read as a String and parsed, so only the text
     * "true" in any letter case gives true; a missing or boolean-typed value gives false.
     */
    private void handleArguments() {
        if (getArguments() != null) {
            isFromPickupInfo = Boolean.parseBoolean(getArguments().getString("FROM_PICKUP"));
            fromJoinWaitList = getArguments().getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST");
            fromJoinWaitListGuestForm = getArguments().getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM");
            fromMobilePayPayment = getArguments().getBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT");
            isFromMobilePay = getArguments().getBoolean("keys.KEY_IS_MOBILE_PAY");
            isUnivarsalLinkFlow = getArguments().getBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW");
            isFromReservatioPage = getArguments().getBoolean("FROM_RESERVATION");
        }
    }

    /**
     * Opens the shared biometric prompt with this fragment as the result listener.
     */
    private void showFingerPrintDialog() {
        BiometricUtils.getInstance(getActivity()).showBiometricPrompt(this);
    }

    /**
     * Runs after onCreateView, so rootView and both error labels exist. It starts the form with
     * every inline error hidden and the underline in its normal color.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showHideEmailInlineError(View.GONE);
        showHidePasswordInlineError(View.GONE);
        emailErrorMessage.setVisibility(View.GONE);
        passwordErrorMessage.setVisibility(View.GONE);
    }

    /**
     * Each time the tab comes back, a logged-in user gets the top fragment of the selected tab
     * popped. Otherwise the header is reset and any typed password is wiped.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            getTabFragmentManager().popFragmentInTab(getTabFragmentManager().getSelectedTab());
        } else {
            setHeaderContent(true, "", true, false);
            passwordField.setText("");
        }
    }

    /**
     * Routes each button by view id. Every branch also sends a link-click analytic, and only the
     * forgot-password branch sets the forgotPassword flag.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        Fragment fragment;
        Boolean forgotPassword = false;

        switch (v.getId()) {
            case R.id.sign_in_button:
                hideSoftKeyboard();
                // Validation runs first and sends the request only if both fields pass. The
                // analytic below is sent whether or not validation succeeded.
                validateLogin();
                analyticClickButton("login", forgotPassword);
                break;
            case R.id.create_acc_button:
                bundle = new Bundle();

                // Only the first matching flag is forwarded, checked in this order: mobile pay,
                // universal link, join wait list, mobile-pay payment, pickup, reservation.
                if (isFromMobilePay) {
                    bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
                } else if (isUnivarsalLinkFlow) {
                    // The universal link branch replaces this screen with the mobile pay landing
                    // screen. Execution then continues after the chain, so CreateAccountFragment
                    // is still pushed with the empty bundle.
                    Bundle createBundle = new Bundle();
                    createBundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", isUnivarsalLinkFlow);
                    getTabFragmentManager().popFragmentInCurrentTab();
                    fragment = instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName(), createBundle);
                    getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) fragment);
                } else if (fromJoinWaitList) {
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST", true);

                    // The guest-form flag is forwarded only when the join wait list flag is also
                    // set.
                    if (fromJoinWaitListGuestForm) {
                        bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM", true);
                    }
                } else if (fromMobilePayPayment) {
                    bundle.putBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT", true);
                } else if (isFromPickupInfo) {
                    bundle.putBoolean("FROM_PICKUP", true);
                } else if (isFromReservatioPage) {
                    bundle.putBoolean("FROM_RESERVATION", true);
                }

                // Fragment.instantiate builds the screen by class name with the prepared
                // arguments.
                fragment = instantiate(getActivity(), CreateAccountFragment.class.getName(), bundle);
                getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) fragment);
                analyticClickButton("create account", forgotPassword);
                break;
            case R.id.forgot_pass_button:
                // The forgot-password screen is opened without arguments.
                fragment = instantiate(getActivity(), ForgotPasswordFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab((ForgotPasswordFragment) fragment);
                analyticClickButton("forgot password", true);
                break;
            case R.id.google_button:
                loginWithGoogle();
                analyticClickButton("Google", forgotPassword);
                break;
            case R.id.facebook_button:
                // The progress dialog opens before the Facebook flow starts. onCancel and onError
                // in the registered callback close it again.
                showLoadingProgressDialog(getActivity());
                loginWithFacebook();
                analyticClickButton("Facebook", forgotPassword);
                break;
        }
    }

    /**
     * Signs the Google client out on every result, before the request code is checked. The result
     * is then routed by code: 9001 is the Google sign-in result, 1100 comes from the
     * create-account or link screens started below, and anything else goes to the Facebook
     * callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mGoogleSignInClient.signOut();
        if (requestCode == 9001) {
            // Reads the signed-in account from the returned intent. handleSignInResult resolves
            // the task and raises ApiException on failure.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == 1100) {
            Intent returnIntent = new Intent();
            // Passes RESULT_OK with an empty intent to whichever fragment targeted this one, using
            // the request code it registered.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        } else {
            Log.d(TAG, "default case onActivityResult, requestCode " + requestCode
                    + ", resultCode " + resultCode);
            // Delivers Facebook results to the callback registered in
            // setCallbackLoginWithFacebook.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns a completed Google sign-in into the same JSON shape the Facebook path produces. Null
     * profile parts become empty strings, so every getString in checkSocialLoginExist finds its
     * key.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            showLoadingProgressDialog(getActivity());
            // The login type and socialMediaType are set before getResult, so they already hold
            // googleplus even when getResult then throws.
            PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "googleplus");
            socialMediaType = "googleplus";
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                jsonObjectSocialMedia = new JSONObject();
                try {
                    if (account.getPhotoUrl() != null) {
                        // Example: a photo URL ending "/s96-c/photo.jpg" is stored as
                        // "/s400-c/photo.jpg".
                        imagesAccount = account.getPhotoUrl().toString().replaceAll("s96-c", "s400-c");
                    }
                    jsonObjectSocialMedia.put("id", account.getId() != null ? account.getId() : "");
                    jsonObjectSocialMedia.put("email", account.getEmail() != null ? account.getEmail() : "");
                    jsonObjectSocialMedia.put("first_name", account.getGivenName() != null ? account.getGivenName() : "");
                    jsonObjectSocialMedia.put("last_name", account.getFamilyName() != null ? account.getFamilyName() : "");
                    // When imagesAccount is null, org.json's put removes the "picture" key instead
                    // of storing a null.
                    jsonObjectSocialMedia.put("picture", imagesAccount);
                    if (imagesAccount != null) {
                        // The preference key is the enum's string form plus "/" and the email, so
                        // a picture is kept per account email.
                        PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + account.getEmail(), imagesAccount);
                    }
                    checkSocialLoginExist(jsonObjectSocialMedia);
                } catch (JSONException e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            }
        } catch (ApiException e) {
            // A failed Google result only closes the dialog and logs the status code; no alert is
            // shown.
            dismissProgressDialog();
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    // For facebook
    private void setCallbackLoginWithFacebook() {
        //For Facebook handlers
        callbackManager = CallbackManager.Factory.create();
        // onSuccess reads the token from AccessToken.getCurrentAccessToken() and asks the Graph
        // API for the profile. The request's callback either starts the social account check or
        // alerts when the profile has no email.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                showLoadingProgressDialog(getActivity());
                PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "facebook");
                socialMediaType = "facebook";
                // The Graph "me" request runs asynchronously with the fields set below, and
                // onCompleted receives its result later.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request can give a null object here. The has() call then
                        // throws, and the catch below shows the service-off dialog.
                        jsonObjectSocialMedia = response.getJSONObject();
                        try {
                            // An email is required to continue. Without one, the invalid-social
                            // alert is shown with the Graph error code when the response carries
                            // one.
                            if (jsonObjectSocialMedia.has("email")) {
                                if (jsonObjectSocialMedia.has("id")) {
                                    // With an id, the picture URL is built from it; the nested
                                    // picture.data.url is used only when no id is present.
                                    urlPic = "https://graph.facebook.com/" + jsonObjectSocialMedia.getString("id") + "/picture?type=large";
                                } else {
                                    urlPic = jsonObjectSocialMedia.getJSONObject("picture").getJSONObject("data").getString("url");
                                }
                                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + jsonObjectSocialMedia.getString("email"), urlPic);

                                // Empties the stored app cookie before the social sign-in request
                                // is made.
                                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getContext(), "");
                                checkSocialLoginExist(jsonObjectSocialMedia);
                            } else {
                                String errorCode = null;
                                if (response.getError() != null) {
                                    errorCode = String.valueOf(response.getError().getErrorCode());
                                }
                                showAlert(null, getResources().getString(R.string.login_invalid_social_message), errorCode);
                                dismissProgressDialog();
                            }
                        } catch (Exception e) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // The first_name and last_name keys requested here are the ones
                // checkSocialLoginExist reads.
                parameters.putString("fields", "id,first_name, last_name,link,email,birthday,gender,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only closes the progress dialog.
                dismissProgressDialog();
            }

            @Override
            public void onError(FacebookException exception) {
                // Any SDK error closes the dialog and shows the service-off dialog.
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        });
    }

    //For social login
    private void checkSocialLoginExist(JSONObject jsonObject) {
        // Opens the dialog again, because the Facebook path reaches this method from an
        // asynchronous callback.
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();
        try {
            // getString throws JSONException when a key is missing. That lands in the catch, which
            // closes the dialog and shows the service-off dialog.
            String socialId = jsonObject.getString("id");
            String emailAddress = jsonObject.getString("email");
            String firstName = jsonObject.getString("first_name");
            String lastName = jsonObject.getString("last_name");
            jsonObjectSocialMedia = null;

            // getOutGoingBundle takes the social id first, then email, first and last name. The
            // social callback reads the email and social id back out of this bundle.
            outgoingBundle = CommonUtils.getOutGoingBundle(socialId, emailAddress, firstName, lastName);
            // The response is handled by loginWithSocialCallBack.
            accountService.signInWSocialId(getActivity(), emailAddress, socialId, loginWithSocialCallBack);

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    // ***************************Alert for error*******************************

    /**
     * Shows or hides the inline error state of the email field
     *
     * @param show visibility of the warning icon
     */
    private void showHideEmailInlineError(int show) {
        // The show argument is a View visibility constant. Any value other than VISIBLE, such as
        // GONE, restores the normal underline color, and the icon simply takes the given
        // visibility.
        ImageView warningIcon = (ImageView) rootView.findViewById(R.id.email_empty_warning);
        TextView lineView = (TextView) rootView.findViewById(R.id.email_line);
        if (show == View.VISIBLE) {
            lineView.setBackgroundColor(getResources().getColor(R.color.error_color));
        } else {
            lineView.setBackgroundColor(getResources().getColor(R.color.footer_bg));
        }
        warningIcon.setVisibility(show);
    }

    /**
     * Shows or hides the inline error state of the password field, clearing it when shown
     *
     * @param show visibility of the warning icon
     */
    private void showHidePasswordInlineError(int show) {
        ImageView warningIcon = (ImageView) rootView.findViewById(R.id.password_empty_warning);
        TextView lineView = (TextView) rootView.findViewById(R.id.password_line);
        if (show == View.VISIBLE) {
            lineView.setBackgroundColor(getResources().getColor(R.color.error_color));
            // Showing the password error also empties the password field, so the user has to type
            // it again.
            passwordField.setText("");
        } else {
            lineView.setBackgroundColor(getResources().getColor(R.color.footer_bg));
        }
        warningIcon.setVisibility(show);
    }

    //****************************Call Service*********************************

    /**
     * Validates the login of the user if the username and password is valid or not
     */
    private void validateLogin() {
        // Reset here so counts from an earlier attempt never mix into this one.
        errorCount = 0;
        boolean isValid = false;
        boolean isPasswordValid = false;
        String userName = "";
        String inlineErrorMessage = "";
        if (!emailField.getText().toString().isEmpty()) {
            // The email is lowercased for the request. loginCallBack, however, saves the field
            // text as typed.
            userName = emailField.getText().toString().toLowerCase();
        }

        String userPassword = "";
        if (!passwordField.getText().toString().isEmpty()) {
            userPassword = passwordField.getText().toString();
        }

        if (!validateEmail(userName)) {
            isValid = false;
            errorCount++;
            showHideEmailInlineError(View.VISIBLE);

            emailErrorMessage.setVisibility(View.VISIBLE);

            // An empty email gets the "empty" message and any other rejected email gets the "not
            // valid" message.
            if ("".equalsIgnoreCase(userName)) {
                emailErrorMessage.setText(R.string.email_address_empty_inline_message);
            } else {
                emailErrorMessage.setText(R.string.email_address_not_valid_inline_message);
            }
            // inlineErrorMessage keeps the text of the last failing field. Example: a valid email
            // with an empty password gives errorCount 1 and sends the empty-password text; both
            // fields empty gives errorCount 2 and sends "form validation error".
            inlineErrorMessage = emailErrorMessage.getText().toString();
        } else {
            isValid = true;
            emailErrorMessage.setVisibility(View.GONE);
            showHideEmailInlineError(View.GONE);
        }

        // The empty case is checked first, so validatePassword only sees non-empty text.
        if (userPassword.isEmpty()) {
            isPasswordValid = false;
            errorCount++;
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_empty_inline_message);

            showHidePasswordInlineError(View.VISIBLE);
            inlineErrorMessage = passwordErrorMessage.getText().toString();
        } else if (validatePassword(userPassword)) {
            isPasswordValid = true;
            passwordErrorMessage.setVisibility(View.GONE);
            showHidePasswordInlineError(View.GONE);
        } else {
            isPasswordValid = false;
            errorCount++;
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_invalid_inline_message);

            showHidePasswordInlineError(View.VISIBLE);
            inlineErrorMessage = passwordErrorMessage.getText().toString();
        }

        if (errorCount != 0) {
            if (errorCount == 1) {
                TalrinoAnalyticUtils.setInlineErrorAnalytic(inlineErrorMessage);
            } else {
                TalrinoAnalyticUtils.setInlineErrorAnalytic("form validation error");
            }
        }

        // The request is sent only when both fields passed. fingerPrint is cleared so
        // loginCallBack saves the form fields, not the stored credentials.
        if (isValid && isPasswordValid) {
            showLoadingProgressDialog(getActivity());

            try {
                fingerPrint = false;
                PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                accountService.signIn(getActivity(), userName, userPassword, loginCallBack);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    //START LISTENER

    /**
     * Retrofit data operator login
     **/
    private RetrofitCallBack<String> loginCallBack = new RetrofitCallBack<String>() {
        // Only HTTP 200 bodies are parsed. Plain JSON is tried first; when that throws, the
        // decrypted body is parsed. If both fail, the dialog closes, service-off is shown and the
        // method returns early.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonResponse = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                getActivity()));
                    } catch (Exception e2) {
                        LOG.e(TAG, "Error: ", e2);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }

                try {
                    // Error codes map to alerts. "invalidPassword" or an empty code shows the
                    // invalid-login alert. "invalidLogin" shows the unregistered-email title. A
                    // message containing "You are already logged in" resets session data. Any
                    // other non-empty message except "false" becomes the alert title, and
                    // everything else shows service-off. The password is cleared after any parsed
                    // error.
                    if (jsonResponse.has("error")) {
                        dismissProgressDialog();
                        try {
                            ErrorModel errorData = CommonUtils.convertJsonToClass(jsonResponse.toString(), ErrorModel.class);
                            if (errorData != null) {
                                if ("invalidPassword".equalsIgnoreCase(errorData.getError().getCode()) || "".equalsIgnoreCase(errorData.getError().getCode())) {
                                    showAlert(getResources().getString(R.string.login_invalid_title), getResources().getString(R.string.login_invalid_message), null);
                                } else if ("invalidLogin".equalsIgnoreCase(errorData.getError().getCode())) {
                                    showAlert(getResources().getString(R.string.login_unregistered_email_title), "", errorData.getError().getCode());
                                } else {
                                    if (!CommonUtils.isEmptyTextOrNull(errorData.getError().getMessage()) && errorData.getError().getMessage().contains("You are already logged in")) {
                                        CommonUtils.resetDataAfterLogout(getActivity());
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    } else if (!CommonUtils.isEmptyTextOrNull(errorData.getError().getMessage()) && !errorData.getError().getMessage().equalsIgnoreCase("false")) {
                                        showAlert(errorData.getError().getMessage(), "", errorData.getError().getCode());
                                    } else {
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                }
                                passwordField.setText("");
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } catch (JsonSyntaxException e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    } else if (jsonResponse.has("userId")) {
                        PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getActivity(), false);
                        PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "Email");
                        saveLogInCookie(getActivity(), response);
                        Object userIdObject = jsonResponse.get("userId");
                        String userId = userIdObject.toString();

                        /*Sync user identifiers*/
                        CommonUtils.syncIdentifiers(userId);
                        String email;
                        String password;

                        // After a biometric start, the email and password saved are the stored
                        // ones, decrypted the same way as in startFingerprintLoginProcess, not the
                        // form contents.
                        if (fingerPrint) {
                            email = CommonUtils.getEmail(getContext());
                            password = SimpleCrypto.getInstance().decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.FINGERPRINT_USER.getStringValue(getActivity()));
                        } else {
                            email = emailField.getText().toString();
                            password = passwordField.getText().toString();
                        }

                        // Email login: the social id is empty, the password is kept, and the
                        // social flag is false.
                        setLoginPreferences(userId, email, "", password, TAG, false);
                        UserId uid = new UserId(userId);
                        // Stores the email when the switch is on and null when it is off;
                        // onCreateView prefills the field from this value.
                        if (rmSwitch.isChecked()) {
                            PreferenceManager.REMEMBER_ME.setStringValue(getActivity(), email);
                        } else {
                            PreferenceManager.REMEMBER_ME.setStringValue(getActivity(), null);
                        }
                        // Continues the chain. The profile request decides whether the login
                        // finishes.
                        getUserDetails(uid);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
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
            CommonUtils.resetDataAfterLogout(getActivity());
        }
    };

    /**
     * Handles signInWSocialId responses from the Google, Facebook and biometric social paths. A
     * known "not registered" or "not linked" error sends the user to account creation or linking;
     * a userId completes the login.
     */
    private RetrofitCallBack<String> loginWithSocialCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Logs the raw HTTP response line at error level on every reply.
            LOG.e(TAG, response.raw().toString());
            if (response.code() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResponse = null;
                try {
                    // Uses the same plain-then-decrypted parsing as loginCallBack, but the dialog
                    // stays open after a plain parse.
                    jsonResponse = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonResponse = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                getActivity()));
                    } catch (Exception e2) {
                        LOG.e(TAG, "Error: ", e2);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                try {
                    if (jsonResponse.has("error")) {
                        try {
                            ErrorModel errorData = CommonUtils.convertJsonToClass(jsonResponse.toString(),
                                    ErrorModel.class);
                            // The message is compared to the full text, ignoring letter case.
                            // CreateAccountFragment gets the social profile bundle and targets
                            // this fragment with 1100, so its result returns through
                            // onActivityResult.
                            if (errorData != null && "the account is not registered".equalsIgnoreCase(
                                    errorData.getError().getMessage())) {
                                Fragment fragment;
                                if (isFromPickupInfo) {
                                    // Only the pickup flag is forwarded on this path, unlike the
                                    // email create-account path in onClick.
                                    outgoingBundle.putBoolean("FROM_PICKUP", true);
                                }
                                fragment = new CreateAccountFragment();
                                fragment.setArguments(outgoingBundle);
                                fragment.setTargetFragment(LoginFragment.this, 1100);
                                getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) fragment);
                                dismissProgressDialog();
                            } else if (errorData != null && "the account is not linked".equalsIgnoreCase(
                                    errorData.getError().getMessage())) {
                                // link account flow
                                Fragment fragmentL;
                                // The link confirmation screen also receives isSocial and the
                                // provider name, and it too reports back with request code 1100.
                                outgoingBundle.putBoolean("isSocial", true);
                                outgoingBundle.putString("SOCIAL_MEDIA_TYPE", socialMediaType);

                                fragmentL = new LinkAccountConfirmationFragment();
                                fragmentL.setArguments(outgoingBundle);
                                fragmentL.setTargetFragment(LoginFragment.this, 1100);

                                getTabFragmentManager().addFragmentInCurrentTab((LinkAccountConfirmationFragment) fragmentL);
                                dismissProgressDialog();
                            } else {
                                // Any other error, or an unparsable error model, shows the
                                // service-off dialog.
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } catch (JsonSyntaxException e) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                            LOG.e(TAG, "Error: ", e);
                        }

                    } else if (jsonResponse.has("userId")) {
                        // Marks the session as social. The profile callback later reads this flag
                        // to decide SHOW_REAUTHENTICATE_DIALOG and the picture save.
                        PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getActivity(), true);
                        PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                        saveCookie(getActivity(), response);
                        Object userIdObject = jsonResponse.get("userId");
                        String userId = userIdObject.toString();

                        /*Sync user identifiers*/
                        CommonUtils.syncIdentifiers(userId);

                        // The email and social id come from outgoingBundle, the password is empty
                        // and the social flag is true.
                        setLoginPreferences(userId, outgoingBundle.getString("USER_EMAIL"), outgoingBundle.getString("USER_SOCIAL_UID"), "", TAG, true);

                        UserId uid = new UserId(userId);
                        getUserDetails(uid);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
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
            // Unlike the email callback's failure branch, no session data is reset here.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Retrofit data operator get ProfileCallBack
     **/
    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonResponse = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                getActivity()));
                    } catch (Exception e2) {
                        // If decryption or parsing also fails, jsonResponse stays null and is
                        // handled by the null check below.
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                        LOG.e(TAG, "Error: ", e2);
                    }
                } catch (Exception e) {
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                // Reached when neither parse produced an object. The cookie is emptied and the
                // method stops before any profile data is touched.
                if (jsonResponse == null) {
                    dismissProgressDialog();
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    // A server error body shows the service-off dialog.
                    if (jsonResponse.has("error")) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    } else if (jsonResponse.has("userId")) {
                        saveCookie(getActivity(), response);
                        // Clears temporary credit and gift cards held by the application singleton
                        // before the new session's data is stored.
                        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
                        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());

                        // session management flags
                        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getActivity(), true);
                        // The reauthenticate dialog flag is the inverse of the social flag: true
                        // after email or biometric email login, false after social login.
                        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), !PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity()));
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonResponse.toString());

                        // The shared favorite id list is emptied, then refilled from
                        // userInfo.favoriteRestaurants. A missing object or array throws into the
                        // catch below.
                        MainContentFragmentUtils.getFavRestaurantIds().clear();
                        JSONArray favoriteRestaurants = jsonResponse.getJSONObject("userInfo").getJSONArray("favoriteRestaurants");
                        for (int i = 0; i < favoriteRestaurants.length(); i++) {
                            String id = favoriteRestaurants.getJSONObject(i).getString("id");
                            MainContentFragmentUtils.getFavRestaurantIds().add(id);
                        }
                        UserInfoModel userData = CommonUtils.convertJsonToClass((jsonResponse.get("userInfo").toString()), UserInfoModel.class);

                        if (userData != null) {
                            // Only a social login with a Facebook picture URL and no Google image
                            // saves the picture again under the email from the profile.
                            if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getContext())
                                    && !CommonUtils.isEmptyTextOrNull(urlPic)
                                    && CommonUtils.isEmptyTextOrNull(imagesAccount)) {
                                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                        PreferenceManager.SAVED_PROFILE_PIC_PATH
                                                + "/" + userData.getEmail(), urlPic);
                            }

                            PreferredRestaurantModel preferredRestaurantModel = getPreferredRestaurant(userData);

                            // Restaurant details are fetched only when the preferred restaurant's
                            // site id matches one of the two accepted values, ignoring case.
                            // Otherwise the login finishes immediately.
                            if (preferredRestaurantModel != null && ("longHornMobileSite".equalsIgnoreCase(preferredRestaurantModel.getSiteId())
                                    || "longHornSite".equalsIgnoreCase(preferredRestaurantModel.getSiteId()))) {
                                setPreferredRestaurant(preferredRestaurantModel);
                            } else {
                                doLoginSucceed();
                            }

                        } else {
                            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Saves the preferred restaurant and, when no current restaurant exists yet, also makes it
     * current. doLoginSucceed runs on both success and failure, so a failed restaurant lookup
     * never blocks the login.
     */
    private RetrofitCallBack<String> getRestaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), response.body());
                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
                // Example: with no CURRENT_RESTAURANT_ID stored and restaurantID "123", both
                // current preferences are set. With restaurantID "" only the preferred ones are
                // written.
                if (PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()) == null && !TextUtils.isEmpty(restaurantID)) {
                    PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), response.body());
                    PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
                    PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                    CommonUtils.setStickyClosedRestaurant(getActivity(), response.body());
                }
            }
            doLoginSucceed();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failure shows service-off but still completes the login below.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            doLoginSucceed();
        }
    };

    /**
     * async call api get user details
     */
    private void getUserDetails(UserId uid) {
        // Keeps the dialog up while the profile loads. An exception from the request is only
        // logged.
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();
        try {
            accountService.getProfileDetails(getActivity(), uid, getProfileCallBack);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Sends the success analytic and marks IS_AFTER_LOGIN before navigating. The first group of
     * flags just pops this screen and clears the two application-level flags. Join wait list goes
     * back, and mobile pay and universal link swap in the landing screen. Otherwise the arguments
     * decide: a new preferred restaurant goes back and notifies the target, the more-page flag
     * pops, and anything else clears the stack down to home.
     */
    private void doLoginSucceed() {
        dismissProgressDialog();
        boolean isLoginOrCreateAccountFromMore = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromMore();
        boolean isLoginOrCreateAccountFromFavoriteMenu = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromFavoriteMenu();
        boolean isLoginAndCreateAccountFromMenuDetail = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL.getBooleanValue(getActivity());
        PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), true);
        Bundle bundle;

        setAnalyticsData();

        // Without a tab manager, only the analytics and the IS_AFTER_LOGIN flag take effect.
        if (getTabFragmentManager() != null) {
            if (isLoginOrCreateAccountFromMore || isLoginOrCreateAccountFromFavoriteMenu || isFromPickupInfo || isLoginAndCreateAccountFromMenuDetail || fromMobilePayPayment || isFromReservatioPage) {
                getTabFragmentManager().popFragmentInCurrentTab();
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(false);
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(false);
            } else if (fromJoinWaitList) {
                if (fromJoinWaitListGuestForm) {
                    // Records that the user signed in from the wait-list guest form before
                    // returning to that screen.
                    PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), true);
                }
                getActivity().onBackPressed();
            } else if (isFromMobilePay) {
                getTabFragmentManager().popFragmentInCurrentTab();
                Fragment fragment = instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) fragment);
            } else if (isUnivarsalLinkFlow) {
                bundle = new Bundle();
                bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", isUnivarsalLinkFlow);
                getTabFragmentManager().popFragmentInCurrentTab();
                Fragment fragment = instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName(), bundle);
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) fragment);
            } else {
                Bundle argumentsBundle = getArguments();
                if (null != argumentsBundle) {
                    if (argumentsBundle.getBoolean("keys.KEY_NEW_PREFERRED_RESTAURANT")) {
                        // Goes back and then reports RESULT_OK to the target fragment with its
                        // registered request code.
                        getActivity().onBackPressed();
                        Intent returnIntent = new Intent();
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                    } else if (argumentsBundle.getBoolean("keys.KEY_IS_FROM_MORE_PAGE")) {
                        getTabFragmentManager().popFragmentInCurrentTab();
                    } else {
                        getTabFragmentManager().popFragmentInCurrentTab();
                        getTabFragmentManager().clearAllStackExceptHome();
                    }
                } else {
                    getTabFragmentManager().clearAllStackExceptHome();
                }
            }
        }
    }

    private void setPreferredRestaurant(PreferredRestaurantModel preferredRestaurantModel) {
        // A null restaurant, null identifier or empty identifier all give an empty restaurantID.
        // The request is still sent with that empty value.
        RestaurantMobileSiteModel preferredRestaurant = preferredRestaurantModel.getPreferredRestaurant();

        restaurantID = preferredRestaurant != null && preferredRestaurant.getRestaurantIdentifier() != null
                && !"".equalsIgnoreCase(preferredRestaurant.getRestaurantIdentifier()) ? preferredRestaurant.getRestaurantIdentifier() : "";

        try {
            LocationService.getInstance().getRestaurantDetails(getContext(), restaurantID, getRestaurantDetailsCallBack);
        } catch (BaseException e) {
            // A BaseException from the request completes the login right away.
            doLoginSucceed();
            LOG.e(TAG, "Error: ", e);
        }
    }

    //************************END SERVICE PART****************************

    protected boolean validateEmail(final String email) {
        return ValidationUtils.validateEmail(email);
    }

    /**
     * Replays the stored login after a successful biometric prompt. fingerPrint is set first so
     * loginCallBack saves the stored credentials. The value decrypted from FINGERPRINT_USER is
     * sent as the password, or, when the last login was social, as the social id in both the
     * bundle and the social request.
     */
    private void startFingerprintLoginProcess() {
        showLoadingProgressDialog(getActivity());

        fingerPrint = true;
        try {
            final String email = CommonUtils.getEmail(getActivity());
            final String password = SimpleCrypto.getInstance().decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                    PreferenceManager.FINGERPRINT_USER.getStringValue(getActivity()));
            // The social callback later overwrites LOGIN_METHOD with "Email" on success.
            PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Touch ID");

            if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity())) {
                outgoingBundle = CommonUtils.getOutGoingBundle(password, email, "", "");
                accountService.signInWSocialId(getActivity(), email, password, loginWithSocialCallBack);
            } else {
                accountService.signIn(getActivity(), email, password, loginCallBack);
            }

        } catch (Exception e) {
            // Any failure in reading, decrypting or sending closes the dialog and shows
            // service-off.
            LOG.e(TAG, "Error: " + e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Sets the reorder-tab flag on the application singleton, then pushes the menu categories for
     * the stored current restaurant id, which may be null.
     */
    private void goToMenuFragment() {
        Bundle bundle;
        Fragment fragment;
        bundle = new Bundle();
        OliveGardenApplication.getInstance().setReorderTabSelected(true);
        bundle.putString("keys.KEY_RESTAURANT_ID",
                PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));

        fragment = instantiate(getActivity(), MenuCategoryFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) fragment);
    }

    /**
     * An empty or unrecognized socialMediaType is reported as an email login.
     */
    private void setAnalyticsData() {
        if (socialMediaType.equalsIgnoreCase("facebook")) {
            analyticClickButtonSucsess("Facebook");
        } else if (socialMediaType.equalsIgnoreCase("googleplus")) {
            analyticClickButtonSucsess("Google");
        } else {
            analyticClickButtonSucsess("Email");
        }
    }

    /**
     * Builds the link-click event for the landing page. The if unboxes forgotPassword, and every
     * caller in onClick passes a non-null value.
     */
    public void analyticClickButton(String action, Boolean forgotPassword) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.linkName", action);
        map.put("talrino.lh.traffic.pagename", "login|login landing page");
        map.put("talrino.lh.traffic.linkClick", "1");
        if (forgotPassword) {
            map.put("talrino.lh.account.forgotPassword", "1");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|login landing page", map);
    }

    /**
     * Reports a completed sign-in with the method label chosen by setAnalyticsData.
     */
    public void analyticClickButtonSucsess(String signUpType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.linkName", "sign in");
        map.put("talrino.lh.traffic.pagename", "login|login landing page");
        map.put("talrino.lh.traffic.linkClick", "1");
        map.put("talrino.lh.account.loginSuccess", "1");
        map.put("talrino.lh.account.signUpType", signUpType);

        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|login landing page", map);
    }

    @Override
    public void onBiometricAuthenticationSuccess() {
        // Starts the login with the stored credentials; the progress dialog opens inside.
        startFingerprintLoginProcess();
    }

    @Override
    public void onBiometricAuthenticationFailure(int errorCode) {
        // A failed or cancelled prompt only clears the flag and leaves the form for manual entry.
        fingerPrint = false;
    }
}
