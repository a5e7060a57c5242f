/*
 * Shows one special or news item, fetched as HTML text and rendered in a WebView. onCreateView
 * sets up the view with JavaScript on, caching off and a WebAppInterface bridge registered as
 * SPECIALS. onViewCreated then requests the item, using the id from the EXTRA_OFFER_DETAILS
 * argument, but only when the network is available. responseCallback either shows a service
 * dialog, sometimes popping the fragment off the tab, or loads the body into the WebView. When the
 * page finishes, injected script reads the document title and sends it back through the bridge,
 * which stores it and puts it in the header; onTabResumed restores that header later.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.ui.view.TalrinoParserUrlWebView;
import com.talrino.mobile.olivegarden.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Display fragment for News And Updates details
 */

public class SpecialNewsDetailFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {

    /** TAG to get logs */
    private static final String TAG = SpecialNewsDetailFragment.class.getSimpleName();

    /**
     * Hosts the fetched HTML and reports page start, finish, link taps and errors back to this
     * fragment through the OnCustomWebView callbacks.
     */
    private CustomWebView specialNewsDetailWebView;

    private Context specialNewsDetailContext;

    /**
     * Bridge object exposed to page script under the name SPECIALS; the script injected in
     * onPageFinished calls its setPageTitle.
     */
    private WebAppInterface mWebAppInterface;

    /**
     * Argument key for the id that getSpecialNewsDetailData appends to the specials/ path.
     */
    public static final String EXTRA_OFFER_DETAILS = "offer";
    public static final String EXTRA_OFFER_DETAILS_TITLE = "offerTitle";
    /**
     * Header title last received from the page. It is null until setPageTitle runs, and
     * onTabResumed falls back to the specials_title string while it is empty.
     */
    private String specialNewsDetailTitle = null;
    /**
     * Created on the first intercepted link and reused for later ones.
     */
    private TalrinoParserUrlWebView parserUrlWebView = null;
    private LinearLayout mRightDrawerLayout = null;
    private DrawerLayout mDrawerLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        specialNewsDetailContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_special_news_details, container, false);
        setHasOptionsMenu(true);
        mWebAppInterface = new WebAppInterface();
        specialNewsDetailWebView = (CustomWebView) view.findViewById(R.id.special_news_detail_webview_container);
        specialNewsDetailWebView.setIsHandlingWithWebView(false);
        // Registers this fragment for onPageStarted, onPageFinished, onShouldOverrideUrl and
        // OnError.
        specialNewsDetailWebView.setOnWebViewListener(this);
        specialNewsDetailWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        // Together with LOAD_NO_CACHE below, clearing the cache makes each load fetch fresh
        // content instead of a stored copy.
        specialNewsDetailWebView.clearCache(true);
        specialNewsDetailWebView.setAlwaysDrawnWithCacheEnabled(false);
        specialNewsDetailWebView.setDrawingCacheEnabled(false);
        specialNewsDetailWebView.setWillNotCacheDrawing(true);
        WebSettings webSettings = specialNewsDetailWebView.getSettings();
        // JavaScript must stay enabled, because the title lookup in onPageFinished runs as a
        // javascript: URL that calls the SPECIALS bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The name SPECIALS must match the object name used in the script string in
        // onPageFinished.
        specialNewsDetailWebView.addJavascriptInterface(mWebAppInterface, "SPECIALS");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle specialNewsDetailBundle = getArguments();
        // When offline, nothing is requested and no dialog is shown here, so the WebView stays
        // empty.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            // A non-empty bundle is taken to carry the offer id; an empty one goes straight to the
            // service dialog.
            if (!specialNewsDetailBundle.isEmpty()) {
                getSpecialNewsDetailData((String) specialNewsDetailBundle.get(EXTRA_OFFER_DETAILS));
            } else {
                specialNewsDetailErrorHandlerService();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** RetrofitCallBack<String> interface method implementation for response callback */
    private RetrofitCallBack<String> responseCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The response can arrive after the fragment has detached; returning early avoids
            // dialogs and fragment-manager calls without a host.
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            // Only HTTP 200 counts as success. Any other status shows response.message() and pops
            // this screen off the tab.
            if (response.code() == 200) {
                JSONObject jsonResponse = null;
                // A body that is not a JSON object fails to parse and leaves jsonResponse null, so
                // it goes to the WebView. Only a JSON object with an "error" key is treated as a
                // service error.
                try {
                    jsonResponse = new JSONObject(response.body());
                }catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                }
                if (jsonResponse != null && jsonResponse.has("error")) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonResponse.toString(), ErrorModel.class);
                    // If the error carries a usable message, the dialog shows it and the screen
                    // stays. Otherwise a generic dialog is shown and the screen is popped.
                    if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                        CommonUtils.showServiceOffDialog(getContext(), errorModel.getError().getMessage());
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                        getTabFragmentManager().popFragmentInCurrentTab();
                    }
                } else {
                    // The base URL gives relative links and resources in the HTML an origin to
                    // resolve against.
                    specialNewsDetailWebView.loadDataWithBaseURL("https://www.restaurant.example", response.body(), "text/html", "utf-8", null);
                }
            } else {
                CommonUtils.showServiceOffDialog(getContext(), response.message());
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            // On a network or conversion failure, a generic dialog is shown and the screen is
            // popped if the tab manager is still reachable.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            if (getTabFragmentManager() != null) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        }
    };

    /*
     *
     * -- Update News using service --
     *
     */
    private void getSpecialNewsDetailData(String OfferId) {
        try {
            // The progress dialog opened here is dismissed by responseCallback.
            showLoadingProgressDialog(getContext());
            // For example, an OfferId of 42 requests the path specials/42.
            TextBasedService.getInstance().getSpecialNewsService(getContext(), "specials"+"/"+OfferId, responseCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Dismisses any progress dialog and, if the fragment is still attached, shows the generic
     * service dialog. It is used both for an empty argument bundle and for WebView errors.
     */
    private void specialNewsDetailErrorHandlerService() {
        dismissProgressDialog();
        if (isAdded()) {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onPageStarted(String url) {
        // Each page load shows the loading dialog, which onPageFinished or an error handler
        // dismisses.
        showLoadingProgressDialog(getContext());
    }

    @Override
    public void onPageFinished(String url) {
        dismissProgressDialog();
        // Runs script in the loaded page that reads the inner HTML of the first title element and
        // passes it to WebAppInterface.setPageTitle through the SPECIALS bridge.
        specialNewsDetailWebView.loadUrl("javascript:var pageTitle = document.getElementsByTagName(\"title\")[0].innerHTML; "
                + "SPECIALS" +".setPageTitle(pageTitle)");
    }

    @Override
    public void onShouldOverrideUrl(String url) {
        // Intercepted links go to the parser only when online. When offline, the dialog opened by
        // onPageStarted is dismissed instead.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (parserUrlWebView == null) {
                parserUrlWebView = new TalrinoParserUrlWebView(getActivity(), "https://www.restaurant.example");
            }
            parserUrlWebView.parseDataUrlString(url);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void OnError(int errorCode, String description) {
        // An SSL error report only clears the loading dialog; any other error also shows the
        // service dialog.
        if (!"onReceivedSslError".equalsIgnoreCase(description)) {
            specialNewsDetailErrorHandlerService();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Restores the page title across tab switches and falls back to specials_title until a
        // title arrives.
        setHeaderContent(true, (!CommonUtils.isEmptyTextOrNull(specialNewsDetailTitle)) ? specialNewsDetailTitle : getResources().getString(R.string.specials_title), false, true);
    }

    class WebAppInterface {

        WebAppInterface() {
        }

        @JavascriptInterface
        public void setPageTitle(final String displayPageTitle) {
            // called from the JavaScript thread; the fragment may already be detached
            if (getActivity() == null) {
                return;
            }
            // Header and field updates are posted to the UI thread. Attachment is checked again
            // there because the fragment can detach before the Runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null&&isAdded()){
                        // A title of "specials", in any letter case, is replaced by the localized
                        // specials_title string. Hyphens become spaces either way, so
                        // "Summer-Menu" shows as "Summer Menu".
                        if("specials".equalsIgnoreCase(displayPageTitle)){
                            specialNewsDetailTitle = getResources().getString(R.string.specials_title).replace("-",
                                    " ");
                            setHeaderContent(true, getResources().getString(R.string.specials_title).replace("-",
                                    " "), false, true);
                        }else {
                            specialNewsDetailTitle = displayPageTitle.replace("-", " ");
                            setHeaderContent(true, displayPageTitle.replace("-", " "), false, true);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onProgressChanged() {

    }
}
