/*
 * Shows the gift-card pages in an embedded web view. When the view is created it requests the
 * "gift-card-triage" content from TextBasedService. If the reply is 200 and not an error object,
 * that HTML is loaded into the web view under a fixed base URL. Web view callbacks then set the
 * header title from each page URL and tie the progress dialog to page start and finish. The header
 * field links onPageStarted to onTabResumed, so coming back to the tab shows the last page's title
 * rather than the default.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GiftCardFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView{
    private CustomWebView webView;
    /**
     * Found in the host activity's views, not in this fragment's layout.
     */
    private ImageView closeButton;
    private String header;
    private static final String TAG = "GiftCardFragment";
    public GiftCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view, container, false);
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);
        // Set locale
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setLocale(getContext(), "en");
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // header stays null until a page starts loading, so the first resume shows the default
        // gift-card title.
        String headerContent = header==null?getResources().getString(R.string.gift_card_page_title):header;
        setHeaderContent(true, headerContent, false, true);
        // Reattached on each resume; a tap runs the activity's back handling.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebSettings webSettings = webView.getSettings();
        webView.setOnWebViewListener(this);
        // No file access, but JavaScript is enabled for the loaded pages.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        // Without a network no request is made and no progress dialog appears, so the web view
        // stays empty.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            try {
                // Show progress bar dialog
                showLoadingProgressDialog(getContext());
                TextBasedService.getInstance().getSpecialNewsService(getContext(), "gift-card-triage", responseGCTriageCallback);

            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    @Override
    public void onPageStarted(String url) {
        // Check if its added or not, if not then don't call it
        if (!isAdded()) {
            return;
        }
        // Resets to the default title, then picks a buy title by URL substring. The first matching
        // test wins, so a URL that matches both the e-gift and the purchase checks gets the e-gift
        // title.
        header = getResources().getString(R.string.gift_card_page_title);
        if(url.contains("merchant.wgiftcard.com") || url.contains(" eGift Card")){
            header = getResources().getString(R.string.gift_card_page_title_buy_egift_cards);
        }else if(url.contains("purchase/gift-cards") || url.contains("purchase")){
            header = getResources().getString(R.string.gift_card_page_title_buy_plastic_gift_cards);
        }
        setHeaderContent(true, header, false, true);
        // Show progress bar dialog
        showLoadingProgressDialog(getContext());
    }

    @Override
    public void onPageFinished(String url) {
        // Dismiss the progress bar dialog
        dismissProgressDialog();
    }

    @Override
    public void OnError(int errorCode, String description) {

    }

    @Override
    public void onShouldOverrideUrl(String url) {

    }

    @Override
    public void onProgressChanged() {
    }

    /**
     * Both methods do nothing unless the fragment is still attached, because the resource lookups
     * and dialogs below need its context.
     */
    private RetrofitCallBack<String> responseGCTriageCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {


            if(isAdded()){
                if (response.code() ==200) {
                    // A 200 body that is not valid JSON, such as an HTML page, only logs the parse
                    // error and leaves jsonObject null, so that body goes to the web view below.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                    if(jsonObject!=null && jsonObject.has("error")){
                        ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        // The server's own message is shown when the error object carries a
                        // non-empty one; otherwise the generic service-off dialog appears.
                        if(errorModel!=null && errorModel.getError()!=null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())){
                            CommonUtils.showServiceOffDialog(getContext(),errorModel.getError().getMessage());
                        }else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                        dismissProgressDialog();
                    }else {
                        // Progress is not dismissed here: onPageStarted shows it again and
                        // onPageFinished dismisses it once the page has loaded.
                        webView.loadDataWithBaseURL("https://www.restaurant.example", response.body(), "text/html", "utf-8", null);
                    }
                } else {
                    // Any other status shows the generic service-off message and clears the
                    // progress dialog started in onViewCreated.
                    CommonUtils.showServiceOffDialog(getContext(),getString(R.string.service_off_message));
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A transport failure on a detached fragment is ignored, leaving any dialogs as they
            // were.
            if (isAdded()) {
                CommonUtils.showServiceOffDialog(getContext());
                // Dismiss the progress bar dialog
                dismissProgressDialog();
            }
        }
    };
}
