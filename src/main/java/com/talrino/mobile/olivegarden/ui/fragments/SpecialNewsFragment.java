/*
 * Shows the list page of specials and news, fetched as HTML text and rendered in a WebView.
 * onCreateView sets up the view and, when online, starts the request right away. responseCallback
 * records the request URL through AEPUtils, then either shows a service dialog or loads the body
 * into the WebView. Links tapped in the page go to a TalrinoParserUrlWebView, and WebView errors
 * end in the service_off_message dialog. Unlike the detail screen, failures here never pop the
 * fragment.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.ui.view.TalrinoParserUrlWebView;
import com.talrino.mobile.olivegarden.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Display fragment for News And Updates.
 */

public class SpecialNewsFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {

    /** TAG to get logs */
    private static final String TAG = SpecialNewsFragment.class.getSimpleName();

    /**
     * Cleared in onDestroy, so the response handler checks it for null before loading HTML.
     */
    private CustomWebView specialNewsWebView;

    private Bundle specialNewsBundle = null;

    /**
     * Replaced with a new instance for each intercepted link.
     */
    private TalrinoParserUrlWebView parserUrlWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_news, container, false);
        setHasOptionsMenu(true);
        specialNewsWebView = (CustomWebView) view.findViewById(R.id.special_news_webview_container);
        specialNewsWebView.setIsHandlingWithWebView(false);
        // Routes page start, finish, link and error events to this fragment.
        specialNewsWebView.setOnWebViewListener(this);
        specialNewsWebView.clearCache(true);
        specialNewsWebView.setAlwaysDrawnWithCacheEnabled(false);
        specialNewsWebView.setDrawingCacheEnabled(false);
        specialNewsWebView.setWillNotCacheDrawing(true);
        // The request starts during view creation. When offline, the WebView is left blank and no
        // dialog is shown.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            getSpecialNewsData();
        }
        return view;
    }

    /** RetrofitCallBack<String> interface method implementation for response callback */
    private RetrofitCallBack<String> responseCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The progress dialog opened by getSpecialNewsData is dismissed whatever the outcome.
            dismissProgressDialog();
            if (response.code() == 200) {
                // Passes the URL of the request that produced this response to AEPUtils before the
                // body is examined.
                AEPUtils.appendToURL(response.raw().request().url().toString());
                // A body that is not a JSON object fails to parse and leaves jsonResponse null, so
                // it is loaded as HTML. Only JSON with an "error" key is shown as an error.
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response.body());
                }catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                }
                if (jsonResponse != null && jsonResponse.has("error")) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonResponse.toString(), ErrorModel.class);
                    // Shows the server's message when there is one, otherwise the generic service
                    // dialog; the screen stays in both cases.
                    if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                        CommonUtils.showServiceOffDialog(getContext(), errorModel.getError().getMessage());
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else if (specialNewsWebView != null){
                    specialNewsWebView.loadDataWithBaseURL("https://www.restaurant.example", response.body(), "text/html", "utf-8", null);
                }
            } else {
                // Any status other than 200 shows the HTTP reason phrase from response.message().
                CommonUtils.showServiceOffDialog(getContext(), response.message());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header always shows the fixed specials_title string, because this screen does not
        // read the page title.
        setHeaderContent(true, getResources().getString(R.string.specials_title), false, true);
    }

    private void

    getSpecialNewsData() {
        try {
            // Requests the path "specials"; the callback closes the dialog opened here.
            showLoadingProgressDialog(getContext());
            TextBasedService.getInstance().getSpecialNewsService(getContext(), "specials", responseCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the WebView reference lets the null check in onResponse skip loading when a
        // response arrives after destruction.
        specialNewsWebView = null;
        specialNewsBundle = null;
    }

    @Override
    public void onPageStarted(String url) {
        // Each page load shows the loading dialog, which onPageFinished or
        // specialNewsErrorHandlerService dismisses.
        showLoadingProgressDialog(getContext());
    }

    @Override
    public void onPageFinished(String url) {
        dismissProgressDialog();
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(String url) {
        // When offline, the link is not followed and the generic service dialog is shown instead.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            parserUrlWebView = new TalrinoParserUrlWebView(getActivity(), "https://www.restaurant.example");
            parserUrlWebView.parseDataUrlString(url);
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void OnError(int errorCode, String description) {
        // Every WebView error, SSL errors included, goes to the service_off_message dialog.
        specialNewsErrorHandlerService();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses the progress dialog in every case, but shows the message dialog only while the
     * fragment is attached.
     */
    private void specialNewsErrorHandlerService() {
        dismissProgressDialog();
        if (isAdded()) {
            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.service_off_message));
        }
    }


}
