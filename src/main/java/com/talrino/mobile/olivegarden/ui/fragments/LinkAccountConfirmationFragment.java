/*
 * Links a social-media sign-in to an existing account: the user confirms their password, the code
 * signs in, sends a relink request, and may then fetch the preferred restaurant before returning
 * to the home tab. The email, social UID and media type arrive as fragment arguments, which
 * onCreateView reads. The link button starts validateLogin, and its sign-in reply goes to
 * loginCallBack. A successful login with a userId stores the login preferences and calls
 * sendRelinkRequest, whose reply goes to relinkCallBack. That callback stores the profile and
 * favorite ids; for a matching preferred restaurant it calls setPreferredRestaurant, which shares
 * restaurantID with getRestaurantDetailsCallBack so the id saved is the one that was requested.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantMobileSiteModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfile;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MainContentFragmentUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles its own button clicks through onClick, which onCreateView registers for the link,
 * no-thanks and forgot-password buttons.
 */
public class LinkAccountConfirmationFragment extends OGBaseTabFragment implements View.OnClickListener {

    private final static String TAG = "LinkAccountConfirmationFragment";
    private View rootView;
    private CustomTextView linkDescription;
    private CustomTextView linkAgreement;
    private EditText pswdEditText;
    private TextView forgotPass;

    private TextView userEmail;
    private TextView passwordErrorMessage;
    /**
     * Set by setPreferredRestaurant just before the details request and read back by
     * getRestaurantDetailsCallBack when it stores the preferred restaurant id; it is empty when
     * the model has no usable identifier.
     */
    private String restaurantID = "";
    /**
     * Filled from the SOCIAL_MEDIA_TYPE argument. "facebook" in any case selects the facebook
     * texts, and any other value, including none, selects the google texts; the raw value is sent
     * unchanged in the relink request.
     */
    private String socialMediaType;
    private String socialUID;

    /**
     * Taken from the shared instance at construction; sendRelinkRequest fetches it again before
     * relinking.
     */
    private AccountService accountService = AccountService.getInstance();

    /**
     * Handles the sign-in reply from validateLogin. Only a 200 status is parsed; any other status,
     * or a transport failure, closes the dialog and shows the service-off dialog.
     */
    private RetrofitCallBack<String> loginCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                JSONObject responseObject;
                try {
                    // The body is first read as plain JSON. The progress dialog is closed here
                    // only on this path; on the decrypted path it stays open until a later branch
                    // closes it.
                    responseObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    // Plain JSON failed, so the body may be encrypted
                    try {
                        // A body that is not plain JSON is decrypted with the activity context and
                        // parsed again. If either step throws, the flow stops here with the
                        // service-off dialog and no login state is stored.
                        String decryptedMessage = CommonUtils.decryptMessage(response.body(), getActivity());
                        responseObject = new JSONObject(decryptedMessage);
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                try {
                    // "error" is checked before "userId", so a reply holding both is treated as a
                    // failed login; a reply with neither key leaves the screen unchanged.
                    if (responseObject.has("error")) {
                        dismissProgressDialog();
                        showAlert(getResources().getString(R.string.login_invalid_title),
                                getResources().getString(R.string.login_invalid_message), null);
                    } else if (responseObject.has("userId")) {
                        String userID = responseObject.get("userId").toString();
                        // Order matters here. The cookie and logged-in flag are saved, then the
                        // typed email and password are stored as login preferences, and only then
                        // does the relink start, because sendRelinkRequest reads the user id back
                        // from PREF_USERID.
                        saveLogInCookie(getActivity(), response);
                        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getContext(), true);
                        setLoginPreferences(userID,
                                userEmail.getText().toString(),
                                "",
                                pswdEditText.getText().toString(),
                                TAG, false);
                        sendRelinkRequest();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                dismissProgressDialog();
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Handles the relink reply. Unlike in loginCallBack, every failure path here also calls
     * resetDataAfterLogout, so the login stored a step earlier is undone when relinking fails.
     */
    private RetrofitCallBack<String> relinkCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                // Starts as null so that a body which neither parses as JSON nor decrypts falls
                // through to the null check below.
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    // Plain JSON failed, so the body may be encrypted
                    try {
                        String decryptedMessage = CommonUtils.decryptMessage(response.body(), getActivity());
                        responseObject = new JSONObject(decryptedMessage);
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.resetDataAfterLogout(getActivity());
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (responseObject == null) {
                    dismissProgressDialog();
                    CommonUtils.resetDataAfterLogout(getActivity());
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    if (responseObject.has("error")) {
                        CommonUtils.resetDataAfterLogout(getActivity());
                        CommonUtils.showServiceOffDialog(getActivity());
                    } else if (responseObject.has("userId")) {
                        // The whole reply is stored as the user profile string before anything
                        // else is read from it, so a later failure in this block still leaves the
                        // profile saved.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseObject.toString());
                        // The shared favorite-id list is cleared and rebuilt from
                        // userInfo.favoriteRestaurants; for example, entries with ids "12" and
                        // "40" leave the list as exactly ["12", "40"]. A missing userInfo or array
                        // throws into the catch below and leaves the list empty.
                        MainContentFragmentUtils.getFavRestaurantIds().clear();
                        JSONArray favRes = responseObject.getJSONObject("userInfo").getJSONArray("favoriteRestaurants");
                        for (int iCount = 0; iCount < favRes.length(); iCount++) {
                            String resId = favRes.getJSONObject(iCount).getString("id");
                            MainContentFragmentUtils.getFavRestaurantIds().add(resId);
                        }
                        UserInfoModel userInfoModel = CommonUtils.convertJsonToClass(
                                responseObject.get("userInfo").toString(), UserInfoModel.class);
                        if (userInfoModel != null) {
                            // Only a preferred restaurant whose site id matches one of the two
                            // literal ids, ignoring case, leads to the details request. Any other
                            // or missing model goes straight back to the home tab with its back
                            // stack cleared.
                            PreferredRestaurantModel model = getPreferredRestaurant(userInfoModel);
                            if (model != null && ("longHornMobileSite".equalsIgnoreCase(model.getSiteId())
                                    || "longHornSite".equalsIgnoreCase(model.getSiteId()))) {
                                setPreferredRestaurant(model);
                            } else {
                                dismissProgressDialog();
                                getTabFragmentManager().clearAllStackExceptHome();
                                getTabFragmentManager().selectTab(OGTabId.HOME, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            } else {
                dismissProgressDialog();
                CommonUtils.resetDataAfterLogout(getActivity());
                CommonUtils.showServiceOffDialog(getActivity());
            }
            // Runs after each branch that does not return early, so the dialog is closed here even
            // while the restaurant details request started above is still pending.
            dismissProgressDialog();
        }

        // A transport failure resets the stored login data as well as showing the service-off
        // dialog.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.resetDataAfterLogout(getActivity());
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_link_account_confirmation, container, false);
        userEmail = (TextView) rootView.findViewById(R.id.link_acc_email);
        passwordErrorMessage = (TextView) rootView.findViewById(R.id.password_inline_error);
        TextView noBtn = (TextView) rootView.findViewById(R.id.link_acc_no_btn);
        TextView linkBtn = (TextView) rootView.findViewById(R.id.link_acc_link_btn);
        pswdEditText = (EditText) rootView.findViewById(R.id.link_acc_password_text_field);
        forgotPass = (TextView) rootView.findViewById(R.id.link_acc_forgot_pass_button);
        linkDescription =  (CustomTextView) rootView.findViewById(R.id.link_description);
        linkAgreement =  (CustomTextView) rootView.findViewById(R.id.link_agreement);

        // Blocks spaces and caps the password at 30 characters before it reaches validateLogin.
        pswdEditText.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE, new InputFilter.LengthFilter(30)});
        linkBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
        forgotPass.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String userEmailString = arguments.getString("USER_EMAIL");
            socialUID = arguments.getString("USER_SOCIAL_UID");
            socialMediaType =  arguments.getString("SOCIAL_MEDIA_TYPE");
            // The email argument may hold the literal text "null" in any case; when it does, the
            // field is left as laid out.
            if(!"null".equalsIgnoreCase(userEmailString)){
                userEmail.setText(userEmailString);
            }

            if ("facebook".equalsIgnoreCase(socialMediaType)) {
                linkDescription.setText(getResources().getString(R.string.link_acc_info_facebook));
                linkAgreement.setText(getResources().getString(R.string.link_acc_user_facebook_agreement));
            } else {
                linkDescription.setText(getResources().getString(R.string.link_acc_info_google));
                linkAgreement.setText(getResources().getString(R.string.link_acc_user_google_agreement));
            }
        }
        // The page name passed here is the same one analyticClickButton sends with each click.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|link account login", "login");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header and the hidden footer are set on each tab resume rather than once in
        // onCreateView.
        setHeaderContent(true, getResources().getString(R.string.create_account_header_title), true, false);
        hideFooterMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_acc_link_btn:
                analyticClickButton("Link Account", false);
                validateLogin();
                break;
            case R.id.link_acc_no_btn:
                analyticClickButton("No Thanks", false);
                // No thanks leaves through the activity's back handling instead of through a tab
                // change.
                getActivity().onBackPressed();
                break;

            case R.id.link_acc_forgot_pass_button:
                analyticClickButton("forgot password", true);
                goToForgotPassFragment();
                break;
        }
    }

    /**
     * Builds the click event map. A true setAccount adds the forgot-password flag, and in onClick
     * only the forgot-password button passes true.
     */
    public void analyticClickButton(String value, Boolean setAccount) {
        HashMap<String, Object> analyticMap = new HashMap<>();
        analyticMap.put("talrino.lh.traffic.linkName", value);
        analyticMap.put("talrino.lh.traffic.pagename", "login|link account login");
        analyticMap.put("talrino.lh.traffic.linkClick", "1");
        if (setAccount) {
            analyticMap.put("talrino.lh.account.forgotPassword", "1");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|link account login", analyticMap);
    }

    private void goToForgotPassFragment() {
        ForgotPasswordFragment fragment = (ForgotPasswordFragment) ForgotPasswordFragment
                .instantiate(getActivity(), ForgotPasswordFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * Checks the password field and shows or clears the inline error. Only for an accepted
     * password does it show the progress dialog and sign in with the displayed email.
     */
    private void validateLogin() {
        String password = "";
        boolean isValidData = true;

        if (!pswdEditText.getText().toString().isEmpty()) {
            password = pswdEditText.getText().toString();
        }
        if (password.isEmpty()) {
            isValidData = false;
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_empty_inline_message);
            showHidePasswordInlineError(View.VISIBLE);
        } else if (!validatePassword(password) && !isCorrectPassword(password)) {
            isValidData = false;
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.link_pass_invalid);
            showHidePasswordInlineError(View.VISIBLE);
        } else{
            passwordErrorMessage.setVisibility(View.GONE);
            showHidePasswordInlineError(View.GONE);
            isValidData = true;
        }
        if (isValidData) {
            showLoadingProgressDialog(getActivity());
            try {
                // The reply arrives in loginCallBack; a BaseException thrown here is only logged.
                accountService.signIn(getActivity(), userEmail.getText().toString(), password, loginCallBack);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Decrypts the password stored under EP and compares the typed password with it. If decryption
     * throws, decryptedPassword stays null and the comparison returns false.
     */
    private boolean isCorrectPassword(String password) {
        SimpleCrypto crypto = SimpleCrypto.getInstance();
        String storedPassword = PreferenceManager.EP.getStringValue(getActivity());
        String decryptedPassword = null;
        try {
            decryptedPassword = crypto.decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", storedPassword);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return password.equals(decryptedPassword);
    }

    /**
     * Builds the relink body from the displayed email (sent as both email and social email), the
     * social UID and media type from the arguments, and the user id stored during login. The reply
     * goes to relinkCallBack.
     */
    private void sendRelinkRequest() {
        UserProfile userProfile = new UserProfile();
        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(userEmail.getText().toString());
        userInfo.setSocialEmail(userEmail.getText().toString());
        userInfo.setSocialUID(socialUID);
        userInfo.setSocialMediaType(socialMediaType);
        userProfile.setUserInfo(userInfo);
        userProfile.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        accountService = AccountService.getInstance();
        try {
            accountService.relinkAccount(getActivity(), userProfile, relinkCallBack);
        } catch (BaseException e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Used by both error states and by the success state. Showing the error also clears the
     * password field, so the user retypes it after each rejected attempt.
     */
    private void showHidePasswordInlineError(int visibility) {
        ImageView passwordIcon = (ImageView) rootView.findViewById(R.id.link_acc_password_empty_warning);
        TextView passwordLine = (TextView) rootView.findViewById(R.id.password_line);
        if (visibility == View.VISIBLE) {
            passwordLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            pswdEditText.setText("");
        } else {
            passwordLine.setBackgroundColor(Color.BLACK);
        }
        passwordIcon.setVisibility(visibility);
    }
    /**
     * Set as preferred restaurant
     */
    private void setPreferredRestaurant(PreferredRestaurantModel model) {
        // An identifier that is null or empty leaves restaurantID empty, and the details request
        // is still sent with that empty id.
        RestaurantMobileSiteModel restaurantItem = null;
        if (model.getPreferredRestaurant() != null) {
            restaurantItem = model.getPreferredRestaurant();
        }
        if (restaurantItem != null && restaurantItem.getRestaurantIdentifier() != null
                && !"".equalsIgnoreCase(restaurantItem.getRestaurantIdentifier())) {
            restaurantID = restaurantItem.getRestaurantIdentifier();
        } else {
            restaurantID = "";
        }
        try {
            // A BaseException here is only logged, so no details reply arrives.
            LocationService.getInstance().getRestaurantDetails(getContext(), restaurantID, getRestaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Callback for preferred restaurant detail
     */
    private RetrofitCallBack<String> getRestaurantDetailsCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call,
                               Response<String> response) {
            // Only a successful status stores the restaurant body, id and flag and then moves to
            // the home tab; an unsuccessful status does nothing here.
            if (response.isSuccessful()) {
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), response.body());
                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(
                        getActivity(), restaurantID);
                dismissProgressDialog();
                // Unlike in relinkCallBack, the tab manager is null-checked here before
                // navigating.
                if (getTabFragmentManager() != null) {
                    getTabFragmentManager().clearAllStackExceptHome();
                    getTabFragmentManager().selectTab(OGTabId.HOME, true);
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Failure only shows the service-off dialog; unlike a relink failure, it keeps the
            // stored login.
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };
}
