/*
 * Runs a gift card balance check in a web view and hands the result back to the fragment that
 * opened it. onViewCreated reads the arguments and the login flag, sets the locale, shows a
 * progress dialog and loads the balance page. When the web view reaches a results page,
 * onPageFinished takes the JSON from the URL and giftCardSuccessResponse parses it. Depending on
 * the balance, login state and arguments, the card is then saved to the profile through a service
 * call, kept as a temporary card, or rejected with an error dialog. Every successful path ends in
 * setFragmentResult and every error path in checkAndShowErrorMessage, and both pop this fragment
 * off the tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GiftCardReCaptchaFragment extends OGBaseTabFragment implements
        CustomWebView.OnCustomWebView {

    private static final String TAG = "GiftCardReCaptchaFragment";
    private CustomWebView webView;
    private boolean isLogin;
    private ImageView closeButton;
    private boolean isFromProfile;
    private String aLanguage;
    private boolean isSpanish;
    private boolean isMaxThreeSold;
    /**
     * Raw JSON from the results page, stored only when the parsed model is valid;
     * setFragmentResult sends it back under the key "jsonResponse".
     */
    private String giftCardJsonResponse;
    private boolean isFromPayment;
    /**
     * Handles the add-gift-card response. The body may arrive as plain JSON or in a form that
     * needs CommonUtils.decryptMessage first. A body with an "error" object ends in an error
     * dialog, and a body with "userId" is treated as the updated profile.
     */
    private RetrofitCallBack<String> giftResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The response can arrive after the fragment has been detached, and every branch below
            // needs getActivity().
            if ((getActivity() != null) && isAdded()) {
                if ((response.code() == 200) && (response.body() != null)) {
                    JSONObject jsonObj;
                    // Tries a plain JSON parse first; only a JSONException falls back to
                    // decrypting the body and parsing again.
                    try {
                        jsonObj = new JSONObject(response.body());
                        dismissProgressDialog();
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            jsonObj = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                    getActivity()));
                        } catch (Exception e1) {
                            jsonObj = null;
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        jsonObj = null;
                        LOG.e(TAG, "Error: ", e);
                    }
                    // Neither parse produced an object, so a saving error is shown;
                    // checkAndShowErrorMessage also pops the fragment.
                    if ((jsonObj == null) && (getActivity() != null)) {
                        checkAndShowErrorMessage(getActivity().getString(R.string.
                                profile_giftcard_saving_error), null);
                        return;
                    }
                    try {
                        if ((jsonObj != null) && jsonObj.has("error")) {
                            dismissProgressDialog();
                            JSONObject errResponse = jsonObj.getJSONObject("error");
                            String errorMsg = errResponse.optString("message");
                            // This fixed server text maps to the "try another card" dialog with
                            // the no-balance text as its second message. A message equal to the
                            // invalid-number string (after trimming) maps to that string, and any
                            // other message is shown as it came.
                            if ("There was an error checking Gift Card Balance. Please try after sometime.".
                                    equalsIgnoreCase(errorMsg)) {
                                checkAndShowErrorMessage(getActivity().getResources().getString(
                                        R.string.giftcard_try_another_card_error_message),
                                        getActivity().getString(R.string.
                                                giftcard_no_balance_error_message));
                            } else if (getActivity().getResources().getString(R.string.
                                    invalid_giftnumber_error_message).equalsIgnoreCase(
                                            errorMsg.trim())) {
                                checkAndShowErrorMessage(getActivity().getString(R.string.
                                                invalid_giftnumber_error_message),
                                        null);
                            } else {
                                checkAndShowErrorMessage(errResponse.optString("message"), null);
                            }
                        } else if ((jsonObj != null) && jsonObj.has("userId")) {
                            // The whole response object is stored as the user profile, and the
                            // temporary card is removed because the card is now saved on the
                            // profile.
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(),
                                    jsonObj.toString());
                            OliveGardenApplication.getInstance().removeTemporaryGiftCard(
                                    getActivity());
                            dismissProgressDialog();
                            setFragmentResult();
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        checkAndShowErrorMessage(getActivity().getString(R.string.
                                profile_saving_error), null);
                    }
                    return;
                }
                // Reached for any status other than 200 or an empty body, and shows the generic
                // profile saving error.
                dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error),
                        null);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network failure only shows the service-off dialog and leaves this fragment on
            // screen.
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        // The close button belongs to the activity's header, not to this fragment's layout;
        // onTabResumed points it at this fragment.
        closeButton = getActivity().findViewById(R.id.closeButton);
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
        // Arguments and isLogin must be read before the URL is built, because the saveoption query
        // value depends on them.
        getBundleArguments();
        setLanguage();
        showLoadingProgressDialog(getContext());
        openWebViewGiftCardReCaptcha();
    }

    private void getBundleArguments() {
        if (getArguments() != null) {
            isFromPayment = getArguments().getBoolean("PAYMENT", false);
            isMaxThreeSold = getArguments().getBoolean("MAXTHREESOLD"
                    , false);
            isFromProfile = getArguments().getBoolean("PROFILE", false);
        }
    }


    private void setLanguage() {
        aLanguage = "en";
        CommonUtils.setLocale(getContext(), aLanguage);
    }


    private void openWebViewGiftCardReCaptcha() {
        WebSettings webSettings = webView.getSettings();
        webView.setOnWebViewListener(this);
        // Caching and file access are off and the page is shown at a fixed 300 percent scale, with
        // no overview mode, wide viewport or zoom controls.
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        webView.setInitialScale(300);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        String url = getGiftCardReCaptchaUrl();
        webView.loadUrl(url);
    }

    private String getGiftCardReCaptchaUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").
                authority("m.restaurant.example");
        if (isSpanish) {
            builder.appendPath(aLanguage);
        }
        builder.appendPath("app").appendPath("app-gift-card-balance");
        if (isUserLoggedIn()) {
            builder.appendQueryParameter("saveoption", String.valueOf((!isFromProfile
                    && isLogin && !isMaxThreeSold)));
        }
        return builder.build().toString();
    }

    /**
     * Joins an environment prefix to the base domain, but production always uses the "m." host.
     * Example: "m-uat-2." outside production gives "m-uat-2.restaurant.example".
     */
    private String getDomain(String environment) {
        String domain = environment + "restaurant.example";
        if (Constants.getEnvironment() == Constants.Environment.PRODUCTION) {
            domain = "m.restaurant.example";
        }
        return domain;
    }


    /**
     * Production yields an empty prefix, and every other environment yields "m-uat-2.".
     */
    private String getEnvironment() {
        String environment = "m-uat-2.";
        if (Constants.getEnvironment() == Constants.Environment.PRODUCTION) {
            environment = "";
        } else if (Constants.getEnvironment() == Constants.Environment.STAGING || Constants.
                getEnvironment() == Constants.Environment.DEV ||
                Constants.getEnvironment() == Constants.Environment.TEST) {
            environment = "m-uat-2.";
        }
        return environment;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.add_gift_card), false, true);
        // The close button pops this fragment without returning a result.
        closeButton.setImageResource(R.drawable.icon_close_header);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onPageStarted(String url) {
        // The progress dialog is shown for every page start. The web view is hidden once the
        // results page starts loading, so only the parsed outcome is presented.
        showLoadingProgressDialog(getContext());
        if (url.contains("app-gift-card-balance-results")) {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(String url) {

        // The results page is detected by a substring of its URL, and its payload travels in the
        // "jsonResponse" query parameter, which Uri decodes. A missing or empty value just
        // dismisses the dialog.
        if (url.contains("app-gift-card-balance-results")) {
            Uri uri = Uri.parse(url);
            String jsonResponse = uri.getQueryParameter("jsonResponse");
            if (!CommonUtils.isEmptyTextOrNull(jsonResponse)) {
                giftCardSuccessResponse(jsonResponse);
            }
        }
        dismissProgressDialog();
    }

    @Override
    public void OnError(int error, String description) {
        dismissProgressDialog();
    }


    @Override
    public void onShouldOverrideUrl(String url) {

    }


    /**
     * Checks run in this order: the model is valid, the balance is above zero, then login state.
     * For a logged-in user whose card is new, the card is saved to the profile when the screen was
     * opened from the profile, or from payment with persist set. Otherwise it is kept as a
     * temporary card. Example: logged in, from payment, persist "false", balance 25 gives a
     * temporary card and an immediate result.
     */
    private void giftCardSuccessResponse(String jsonResponse) {
        Gson gson = new Gson();
        GiftCardBalanceResModel model = gson.fromJson
                (jsonResponse, GiftCardBalanceResModel.class);
        if (model.isValid()) {
            giftCardJsonResponse = jsonResponse;
            if (model.getBalance() > 0) {
                // Boolean.valueOf gives true only for "true" in any case; null or any other text
                // gives false.
                boolean isChecked = Boolean.valueOf(model.getPersist());
                if (isLogin) {
                    // A logged-in user's card that is already saved is refused with a message and
                    // is not added again.
                    if (!isGiftCardAlreadyExist(model.getGiftCardNumber())) {
                        if (isFromProfile || (isFromPayment && isChecked)) {
                            callAddGiftCardService(model.getGiftCardNumber(),
                                    model.getBalance());
                        } else {
                            setTemporaryGiftCard(model);
                            dismissProgressDialog();
                            setFragmentResult();
                        }
                    } else {
                        checkAndShowErrorMessage(getActivity().getResources().getString(R.string.
                                gift_card_already_saved_message), null);
                    }
                } else {
                    // A guest who is not logged in always gets a temporary card, whatever the
                    // arguments say.
                    setTemporaryGiftCard(model);
                    setFragmentResult();
                }
            } else {
                checkAndShowErrorMessage(getActivity().getResources().getString(R.string.
                                giftcard_try_another_card_error_message),
                        getActivity().getString(R.string.giftcard_no_balance_error_message));
            }
        } else {
            checkAndShowErrorMessage(getActivity().getString(R.string.invalid_giftnumber_error_message),
                    null);
        }
    }

    private void setTemporaryGiftCard(GiftCardBalanceResModel model) {
        GiftCardListModel giftCardListModel = new GiftCardListModel();
        giftCardListModel.setCountry("US");
        giftCardListModel.setGiftCardBalance(model.getBalance());
        giftCardListModel.setGiftCardNumber(model.getGiftCardNumber());
        giftCardListModel.setGiftCardName(getString(R.string.gift_card));
        // The flag passed is true when the user is not logged in.
        OliveGardenApplication.getInstance().setTemporaryGiftCard(giftCardListModel, (!
                isUserLoggedIn()), getActivity());
    }

    /**
     * Dashes are stripped before sending, so "1234-5678" becomes "12345678". The outcome arrives
     * in giftResponseCallBack, and a BaseException thrown here is only logged.
     */
    private void callAddGiftCardService(String cardNumber, float balance) {
        GiftCardListModel model = new GiftCardListModel();
        model.setGiftCardName(getString(R.string.gift_card));
        model.setCountry("US");
        model.setGiftCardNumber(cardNumber.replace("-",""));
        model.setGiftCardBalance(balance);
        model.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        try {
            showLoadingProgressDialog(getActivity());
            LOG.e(TAG, "giftcard_profile_req");
            ProfileService.getInstance().addGiftCard(getContext(), model, giftResponseCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Calls the target fragment's onActivityResult directly with RESULT_OK and the stored JSON,
     * then pops this fragment. Nothing happens if the fragment is detached or has no tab manager.
     */
    private void setFragmentResult() {
        if ((getActivity() != null) && isAdded() && (getTabFragmentManager() != null)) {
            Intent intent = new Intent();
            intent.putExtra("jsonResponse", giftCardJsonResponse);
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                        intent);
            }
            getTabFragmentManager().popFragmentInCurrentTab();
        }
    }

    /**
     * Picks the dialog from its arguments. A null message gives the generic service-off dialog,
     * two non-empty texts give the two-text variant, and anything else shows the single message.
     * Every branch then pops this fragment.
     */
    private void checkAndShowErrorMessage(String errorMessageToDisplay, final String
            toastMessage) {
        if (errorMessageToDisplay == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else if (!CommonUtils.isEmptyTextOrNull(toastMessage) && !CommonUtils.isEmptyTextOrNull
                (errorMessageToDisplay)) {
            CommonUtils.showServiceOffDialog(getActivity(), errorMessageToDisplay, toastMessage);
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), errorMessageToDisplay);
            dismissProgressDialog();
        }
        getTabFragmentManager().popFragmentInCurrentTab();
    }


}
