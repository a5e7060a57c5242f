/*
 * Opens a web survey for an order in a WebView and lets the user close it. onViewCreated runs the
 * setup in a fixed order: it shows the loading dialog, reads the order id and mobile-pay flag from
 * the arguments, hooks up the activity's close button, sets the app locale from the saved
 * language, and loads the survey URL. getCompleteTheSurveyURL picks one of two survey addresses by
 * the mobile-pay flag and appends the order, app version, OS, device and timestamp as query
 * parameters. Page events toggle the WebView's visibility and the loading dialog.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.config.Permissions;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SurveyFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {

    /**
     * Language codes passed to CommonUtils.setLocale: es when the stored language is Spanish, en
     * for any other value.
     */
    private static final String EN_LANGUAGE_TYPE = "en";
    private static final String ES_LANGUAGE_TYPE = "es";
    private static final String PARAM_X = "x";
    /**
     * Initial zoom passed to setInitialScale, as a percentage.
     */
    private static final int INITIAL_SCALE = 300;
    /**
     * Taken from the keys.KEY_ORDER_ID argument. It stays null when that key is absent, and then
     * appears in the URL as ord=null.
     */
    private String orderId;
    private CustomWebView webView;
    /**
     * Its bottom padding is zeroed in hideFooterMenu.
     */
    private LinearLayout container;
    /**
     * Belongs to the activity layout, not this fragment's view, so it is looked up through
     * getActivity().
     */
    private ImageView closeButton;
    /**
     * Selects the mobile-pay survey address instead of the general app survey.
     */
    private boolean isFromMobilePay;
    private boolean isLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);
        container = (LinearLayout) view.findViewById(R.id.container_webview);
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
        // The dialog is shown before loading starts and is dismissed by onPageFinished.
        showLoadingProgressDialog(getContext());
        // Arguments must be read before openWebviewSurvey, which uses orderId directly and
        // isFromMobilePay through getCompleteTheSurveyURL.
        getBundleArguments();
        setListener();
        setLanguage();
        openWebviewSurvey(orderId);
    }

    private void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //removing survey fragment from Stack
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });
    }

    /**
     * Method used for retrieving args passed through Bundle
     */
    private void getBundleArguments() {
        // Without arguments, orderId stays null and isFromMobilePay stays false. A missing
        // mobile-pay key also reads as false.
        if (getArguments() != null) {
            setOrderId(getArguments().getString("keys.KEY_ORDER_ID", null));
            isFromMobilePay = getArguments().getBoolean("keys.IS_FROM_MOBILE_PAY");
        }
    }

    /**
     * Method used for the webview setup
     *
     * @param orderId order id fill in survey url
     */
    private void openWebviewSurvey(String orderId) {
        WebSettings webSettings = webView.getSettings();
        // Registers this fragment for page start, finish and error callbacks before the first
        // load.
        webView.setOnWebViewListener(this);
        // File access is off, and zoom controls, wide viewport and overview mode are disabled, so
        // the page renders at INITIAL_SCALE without built-in zoom.
        webSettings.setAllowFileAccess(false);
        webView.setInitialScale(INITIAL_SCALE);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        String surveyURL = getCompleteTheSurveyURL(orderId);
        webView.loadUrl(surveyURL);
    }

    /**
     * Method used for retrieving url for the service
     *
     * @param orderId order id fill in survey url
     * @return string of url
     */
    private String getCompleteTheSurveyURL(String orderId) {
        String url = isFromMobilePay ? "https://www.research.net/r/lhmobilepay" : "https://www.research.net/r/lhtgapp";
        String appVersion = CommonUtils.getBuildNumber(getActivity());
        // Production builds report CommonUtils.getBuildNumberProd instead of getBuildNumber.
        if (Constants.getEnvironment() == Constants.Environment.PRODUCTION) {
            appVersion = CommonUtils.getBuildNumberProd(getActivity());
        }
        String osVersion = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Date date = new Date();
        // This pattern yields twelve digits: year, month, day, hour in 00-23 form, and minute,
        // with no separators.
        String datePattern = "yyyyMMddHHmm";
        // Formats in the device's default locale and time zone.
        SimpleDateFormat dataArguments = new SimpleDateFormat(datePattern, Locale.getDefault());
        String dateTime = dataArguments.format(date);
        // For example, order 123 builds
        // url?ord=123&apv=<version>&osv=<release>&mak=<maker>&mod=<model>&Date=<timestamp>, with
        // the raw values appended as they are.
        return new StringBuilder(url)
                .append("?")
                .append("ord")
                .append("=").append(orderId).append("&")
                .append("apv")
                .append("=").append(appVersion).append("&")
                .append("osv")
                .append("=").append(osVersion).append("&")
                .append("mak")
                .append("=").append(manufacturer).append("&")
                .append("mod").append("=").append(model).append("&")
                .append("Date")
                .append("=").append(dateTime).toString();
    }

    /**
     * Reset language on survey view
     */
    private void setLanguage() {
        // Compares the stored integer language with the Spanish permission value.
        boolean isServiceLanguageSpanish = PreferenceManager.LANGUAGE.getIntegerValue(getContext()) == Permissions.LANGUAGE_SPANISH.getValue();
        String language = isServiceLanguageSpanish
                ? ES_LANGUAGE_TYPE
                : EN_LANGUAGE_TYPE;
        CommonUtils.setLocale(getContext(), language);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.survey_title), false, true);
        hideFooterMenu();
        // Lets the window resize when the soft keyboard opens, so lower form fields can move into
        // view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void hideFooterMenu() {
        // Besides hiding the footer, zeroes the container's bottom padding and keeps the other
        // three sides as they were.
        super.hideFooterMenu();
        container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), 0);
    }

    @Override
    public void onShouldOverrideUrl(String url) {
        // not used  in this fragment
    }

    @Override
    public void onPageStarted(String url) {
        showLoadingProgressDialog(getContext());
        // The WebView stays hidden while loading and is shown again in onPageFinished.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(String url) {
        webView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    public void OnError(int errorCode, String description) {

    }

    /**
     * Getter for Order Id
     *
     * @return string of order id
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Setter for Order Id
     *
     * @param orderId order id string
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Getter for WebView
     *
     * @return view of CustomWebView
     */
    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * Getter for Close Button
     *
     * @return view of Imageview
     */
    public ImageView getCloseButton() {
        return closeButton;
    }

    @Override
    public void onProgressChanged() {
        // not used in this fragment
    }
}
