/*
 * Scans a QR code with the camera, takes a payment code from it, and checks that code against site
 * settings, a payment-details request and a restaurant-details request before opening the payment
 * screen in the current tab. The camera starts only once permission is held: onCreateView prepares
 * views and settings, checkPermission starts the camera or asks for permission, and the tab
 * lifecycle methods start and stop the scanner after that. A scan result feeds
 * gettingPaymentDetails, whose request is answered in getPaymentDetailsCallBack, which then sends
 * the restaurant lookup answered by getRestaurantDetailsCallBack. The payment code, order, site
 * settings and user profile are fields shared by these steps, and most dialogs stop the scanner
 * while shown and restart it when a button is pressed.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.zxing.Result;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MobilePayScanQRCodeFragment extends OGBaseTabFragment {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the answer to the camera request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 200;
    /**
     * Pattern the whole payment code must match: three groups of three digits and a last group of
     * one to three digits, joined by hyphens; 123-456-789-7 and 123-456-789-123 pass, while
     * 123-456-789 and 123-456-789-1234 fail.
     */
    public static final String VALID_PAYMENT_CODE_REGEX = "[0-9]{3}-[0-9]{3}-[0-9]{3}-[0-9]{1,3}";

    /**
     * Last path segment of the latest scan; the result handler sets it, and the details request,
     * the browser action and the bundle for the payment screen read it.
     */
    private String mPaymentCode;
    /**
     * Order parsed from the payment-details reply; the restaurant callback reads it, so it is set
     * before that lookup is sent.
     */
    private MobilePayOrderResponse orderModel;
    /**
     * Site settings read from preferences in onCreateView; gettingPaymentDetails and the threshold
     * fallback use it without a null check.
     */
    private SiteConfigModel mSiteConfigModel;
    private View mFragmentView;

    private QRScanner mQrScanner;
    /**
     * Container that shows either the placeholder image or the live camera view.
     */
    private LinearLayout mQRScannerLayout;
    /**
     * Stays null unless a user is logged in and a stored profile exists; a null profile fails the
     * charge-back guest check.
     */
    private UserProfileModel mUserProfileModel;
    private final String TAG = MobilePayScanQRCodeFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_mobile_pay_scan_qr_code, container, false);
        mSiteConfigModel =
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        // Views must exist before checkPermission runs: when permission is already granted it
        // starts the scanner at once, which needs mQrScanner and mQRScannerLayout.
        initViews();
        checkPermission();

        // The profile is read only for logged-in users; otherwise mUserProfileModel stays null.
        if(isUserLoggedIn()) {
            getUserProfile();
        }

        onAnalyticsStateCalled();

        return mFragmentView;
    }

    private void onAnalyticsStateCalled() {
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|pay your check|scan qr code", "mobile pay");
    }

    /*Initialize Widgets*/
    private void initViews() {
        mQRScannerLayout = mFragmentView.findViewById(R.id.ll_qr_scanner);
        // Building the scanner creates its camera view but does not open the camera.
        mQrScanner = new QRScanner();
        mFragmentView.findViewById(R.id.qr_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Placeholder image shown until startScanning replaces it with the camera view.
        addQRCodeBackgroundImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the answer to this fragment's camera request is handled; other request codes are
        // ignored.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
            final HashMap<String, Object> param = new HashMap<>();

            // An empty result array, which the platform reports when the request is interrupted,
            // is treated as a denial and leaves the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                mQrScanner.startScanning();
                // The analytics link name records which choice the user made in the system prompt.
                param.put("talrino.lh.traffic.linkName", "Ok");
            }else {
                getActivity().onBackPressed();
                param.put("talrino.lh.traffic.linkName", "Don't allow");
            }

            param.put("talrino.lh.traffic.pagename", "mobile pay|pay your check");
            param.put("talrino.lh.traffic.linkClick", "1");

            TalrinoAnalyticUtils.setActionAnalyticWithParam("mobile pay|pay your check|scan qr code", param);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The footer menu is hidden each time the fragment resumes.
        hideFooterMenu();
    }


    @Override
    public void onTabStarted() {
        super.onTabStarted();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // On return to the tab the camera restarts only if permission is already held; no new
        // request is made here, and startScanning returns early if the scanner is already running.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED){
            mQrScanner.startScanning();
        }
    }

    @Override
    public void onTabStopped() {
        super.onTabStopped();
        // The camera is released whenever the tab stops; stopScanning does nothing if it was not
        // scanning.
        mQrScanner.stopScanning();
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();
        // The camera is also released on tab pause, so it is not held while another tab is shown.
        mQrScanner.stopScanning();
    }

    private void checkPermission() {
        // Three paths: a granted permission starts the camera at once, a previous denial that
        // calls for a rationale shows a dialog leading to app settings, and any other case asks
        // the system, whose answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED){
            mQrScanner.startScanning();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                CommonUtils.showDialog(getActivity(),
                        getString(R.string.camera_access_alert_title),
                        getString(R.string.camera_access_alert_message),
                        getString(R.string.settings), getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tab's stack is cleared with clearAllStackExceptHome before
                                // this app's details page in system settings is opened, addressed
                                // by a package URI built from the app's package name.
                                getTabFragmentManager().clearAllStackExceptHome();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts(getString(R.string.package_txt),
                                        getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining the rationale closes the dialog and leaves the screen
                                // without asking again.
                                getActivity().onBackPressed();
                            }
                        });
            }
        } else {
            // The fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    /**
     * Wraps one ZXing camera view with a flag that makes start and stop idempotent; the flag, not
     * the view's state, decides whether either call does anything.
     */
    private class QRScanner {

        private ZXingScannerView mScannerView;
        private boolean isScanning;

        private QRScanner() {
            mScannerView = new ZXingScannerView(getActivity());
            // The torch is switched on for the camera view.
            mScannerView.setFlash(true);
        }

        private void startScanning() {
            if(!isScanning()) {
                // The placeholder image and background are removed first, so the layout holds only
                // the camera view.
                mQRScannerLayout.removeAllViews();
                mQRScannerLayout.setBackground(null);
                mQRScannerLayout.addView(mScannerView);
                // The result handler is set again on every start, so each restart after a dialog
                // installs a fresh handler.
                mScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
                    @Override
                    public void handleResult(Result result) {
                        // Only the text after the last slash is kept, so both a bare code and a
                        // path ending in the code work: for "x/pay/123-456-789-12" the code is
                        // "123-456-789-12". Because split drops trailing empty strings, text made
                        // only of slashes gives an empty array, and the previous mPaymentCode is
                        // kept.
                        String[] value = result.getText().split("/");
                        if(value.length > 0) {
                            mPaymentCode = value[value.length - 1];
                            LOG.d(TAG, "Payment Code from QR Code: " + mPaymentCode);
                        }

                        PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
                        // A code blocked on this device gets the charge-back message and the
                        // screen is left at once; any other code goes on to validation and the
                        // request.
                        if(MobilePayUtils.isPaymentCodeBlocked(getActivity(),mPaymentCode)) {
                            showCustomErrorDialog("", getString(R.string.mobile_pay_charge_back_error_message), false);
                            getActivity().onBackPressed();
                        }else {
                            gettingPaymentDetails();
                        }
                    }
                });
                mScannerView.startCamera();
                // The flag is set only after startCamera, so a later stopScanning knows there is a
                // camera to release.
                isScanning = true;
            }
        }

        private void stopScanning() {
            if(isScanning()) {
                mScannerView.stopCamera();
                isScanning = false;
            }
        }

        private boolean isScanning() {
            return isScanning;
        }
    }

    public void addQRCodeBackgroundImage() {
        // Padding is in pixels; removeAllViews also drops the camera view if it was shown.
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.bg_qrcode);
        iv.setPadding(150, 150, 150, 150);
        mQRScannerLayout.removeAllViews();
        mQRScannerLayout.addView(iv);
    }

    private void getUserProfile() {
        String profileInfo = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        // An empty or missing stored profile leaves mUserProfileModel unchanged.
        if (!TextUtils.isEmpty(profileInfo)) {
            mUserProfileModel = CommonUtils.convertJsonToClass(profileInfo, UserProfileModel.class);
        }
    }

    /*Get Payment Details*/
    private void gettingPaymentDetails() {

        // All three checks must pass, otherwise the not-recognized alert is shown and its OK
        // button restarts the scanner.
        if (mPaymentCode != null && !mPaymentCode.isEmpty() && mPaymentCode.matches(VALID_PAYMENT_CODE_REGEX)) {
            hideSoftKeyboard();

            // App pay comes first; web pay is only offered when app pay is off, and with both off
            // an error dialog is shown.
            if (mSiteConfigModel.isAppPayEnabled()) {

                // The charge-back guest rule applies only to a logged-in user or when
                // authenticated mode is on, and only when the site turns it on; then a missing
                // profile, or one that does not allow mobile pay, stops here with the charge-back
                // message.
                if(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity()) || MobilePayUtils.isAuthenticatedEnabled(getContext())) {
                    if (mSiteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest()) {
                        if(mUserProfileModel == null || !mUserProfileModel.isAllowMobilePay()) {
                            showCustomErrorDialog("", getString(R.string.mobile_pay_charge_back_error_message), false);
                            return;
                        }
                    }
                }

                // The loading dialog opened here stays up until a callback closes it; the code is
                // reformatted by formatPaymentCode before sending, and a BaseException is only
                // logged.
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                    try {
                        showLoadingProgressDialog(getContext());
                        MobilePayPaymentServices.getInstance().getPaymentDetails(getContext(), MobilePayUtils.formatPaymentCode(mPaymentCode), getPaymentDetailsCallBack);
                    } catch (BaseException e) {
                        LOG.e(TAG, "Error: " , e);
                    }
                } else {
                    // With no network the service-off dialog is shown and no request is made.
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else if (mSiteConfigModel.isWebPayEnabled()) {
                // The positive button opens the payment in the browser with the scanned code;
                // cancel restarts scanning.
                showAlertDialog(null, getString(R.string.mobile_pay_disable), getString(R.string.web_pay_enabled_title), (new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobilePayUtils.startBrowserMobilePay(mPaymentCode);
                    }
                }), getString(R.string.cancel_btn), (new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mQrScanner.startScanning();
                    }
                }));
            } else {
                // The negative label is empty; both buttons of showErrorDialog restart scanning.
                showErrorDialog("", getString(R.string.web_pay_disabled_title), getString(R.string.ok_button), "");
            }
        }else {
            showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
        }
    }

    /**
     * Parses the payment-details reply, and either maps an error to a dialog or stores the order
     * and sends the restaurant lookup.
     */
    private RetrofitCallBack<String> getPaymentDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // Cookies from the reply are stored before the body is parsed.
                saveCookie(getActivity(), response);

                JSONObject jsonObject = null;

                try {
                    // The body is first read as plain JSON; on a JSONException it is decrypted and
                    // parsed again, and if that also fails jsonObject stays null.
                    jsonObject = new JSONObject(response.body());
                }catch (JSONException e) {
                    LOG.e(TAG, "Error: " , e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: " , e1);
                    }
                }catch (Exception e) {
                    LOG.e(TAG, "Error: " , e);
                    showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
                }

                // A null object here closes the loading dialog and shows the not-recognized alert.
                if(jsonObject == null) {
                    dismissProgressDialog();
                    showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
                    return;
                }

                try {

                    LOG.d(TAG, "Response: " + jsonObject.toString());

                    // An "error" key is checked before "subTotal"; a body with neither key takes
                    // no branch.
                    if (jsonObject.has("error")) {
                        dismissProgressDialog();

                        ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);

                        if(errorModel != null && errorModel.getError() != null) {
                            String errorMsg = errorModel.getError().getMessage();

                            // The checks are case-sensitive against lowercase "closed" and "paid":
                            // a message such as "check already paid" shows the payment-checked
                            // alert, a message containing "Generic system error" shows the
                            // charge-back text, and any other message shows not-recognized.
                            if(errorMsg.contains("Closed".toLowerCase()) || errorMsg.contains("paid".toLowerCase())) {
                                showPaymentCheckedAlert();
                            } else if (errorMsg.contains("Generic system error")) {
                                showAlertDialog(null, getString(R.string.mobile_pay_charge_back_error_message));
                            }else {
                                showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
                            }

                        }else {
                            showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
                        }
                    } else if (jsonObject.has("subTotal")) {
                        orderModel =
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), MobilePayOrderResponse.class);
                        orderModel =
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), MobilePayOrderResponse.class);
                        // Without a restaurant id the loading dialog is closed and the
                        // web-pay-disabled error is shown; with an id the dialog stays open for
                        // the restaurant callback to close.
                        if(orderModel != null && !TextUtils.isEmpty(orderModel.getRestaurantId())) {
                            LocationService.getInstance().getRestaurantDetails(getContext(), orderModel.getRestaurantId(), getRestaurantDetailsCallBack);
                        }else {
                            dismissProgressDialog();
                            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.web_pay_disabled_title), getString(R.string.ok_button), "");
                        }
                    }
                }catch (Exception e) {
                    LOG.e(TAG, "Error: " , e);
                    dismissProgressDialog();
                    showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
                }

            }else {
                // A failed HTTP status parses the error body with the same message mapping; if
                // parsing fails, errorModel stays null and the generic not-recognized alert is
                // shown.
                dismissProgressDialog();

                ErrorModel errorModel = null;

                try {
                    errorModel = CommonUtils.convertJsonToClass(response.errorBody().string(), ErrorModel.class);
                }catch (Exception e) {
                    LOG.e(TAG, "ON_FAILURE", e);
                }

                if(errorModel != null && errorModel.getError() != null) {
                    String errorMsg = errorModel.getError().getMessage();

                    if(errorMsg.contains("Closed".toLowerCase()) || errorMsg.contains("paid".toLowerCase())) {
                        showPaymentCheckedAlert();
                    } else if (errorMsg.contains("Generic system error")) {
                        showAlertDialog(null, getString(R.string.mobile_pay_charge_back_error_message));
                    }else {
                        showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
                    }

                }else {
                    showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A transport failure is reported as an unrecognised code and closes the loading
            // dialog.
            showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
            dismissProgressDialog();
        }
    };


    /*Get Restaurant Detail*/
    private RetrofitCallBack<String> getRestaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The loading dialog is closed first, whatever the reply; a failed status does nothing
            // more.
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
                // App pay is checked again at restaurant level; orderModel was set by the
                // payment-details callback before this request was sent.
                if (restaurantDetail != null && restaurantDetail.getIsAppPayEnabled()) {

                    // A check locked for fraud suspicion is refused whatever its balance.
                    if(orderModel.isCheckLockedForFraudSuspicion()) {
                            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message), getString(R.string.ok_button), "");
                    }else {
                        int maxTh;

                        // A nonzero restaurant threshold overrides the site one, and zero at both
                        // levels means no limit. With restaurant 0, site 200 and balance 250,
                        // maxTh is 200 and 250 >= 200 shows the threshold error; a balance of 150
                        // goes on to payment.
                        if (restaurantDetail != null && restaurantDetail.getmPayMaxThreshold() != 0)
                            maxTh = restaurantDetail.getmPayMaxThreshold();
                        else
                            maxTh = mSiteConfigModel.getmPayMaxThreshold();

                        if (maxTh != 0 && orderModel.getBalance() >= maxTh) {
                            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobile_pay_threshold),
                                    getString(R.string.ok_button), "");
                        } else {
                            // The bundle becomes the arguments of the new PaymentInfoFragment,
                            // carrying the code, order, restaurant and flags.
                            Bundle bundle = new Bundle();
                            bundle.putString("keys.PAYMENT_CODE", mPaymentCode);
                            bundle.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", orderModel);
                            bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
                            bundle.putBoolean("fraudProtectMpayEnforceRestaurantEnabled", restaurantDetail.isFraudProtectMpayEnforceRestaurantEnabled());
                            bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
                            // Shared static flags are set around the navigation: add-card origin
                            // is cleared, and the analytics prompt is recorded as "QR code".
                            Constants.setIsFromAddCard(false);
                            PaymentInfoFragment paymentInfoFragment = (PaymentInfoFragment) Fragment.instantiate(getActivity(), PaymentInfoFragment.class.getName(), bundle);
                            getTabFragmentManager().addFragmentInCurrentTab(paymentInfoFragment);
                            Constants.setKeyAnalyticsPaymentPrompt("QR code");
                        }
                    }
                } else if (restaurantDetail != null && restaurantDetail.isWebPayEnabled()) {
                    dismissProgressDialog();
                    // Restaurant-level web pay offers the browser; the cancel side has no
                    // listener.
                    TalrinoDialog talrinoDialog = CommonUtils.showTalrinoDialog(getContext(), "", getString(R.string.mobile_pay_disable), getString(R.string.web_pay_enabled_title), getString(R.string.cancel_btn),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobilePayUtils.startBrowserMobilePay(mPaymentCode);
                                }
                            }, null);
                    talrinoDialog.show();

                }else {
                    showAlertDialog("", getString(R.string.web_pay_disabled_title));
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failed restaurant request shows the service-off dialog and closes the loading
            // dialog.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * isFinish decides whether the button leaves the screen or restarts scanning; the back key
     * always leaves the screen.
     */
    private void showCustomErrorDialog(String title, String message, boolean isFinish) {
        mQrScanner.stopScanning();
        CommonUtils.showServiceOffDialog(getActivity(),message , title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFinish) {
                    getActivity().onBackPressed();
                }else {
                    mQrScanner.startScanning();
                }

            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

                if(i == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        }, true);
    }

    private void showPaymentCheckedAlert() {
        // The payment-checked alert goes through showErrorDialog with no negative label, so either
        // button restarts scanning.
        showErrorDialog(getString(R.string.payment_checked_title), getContext().getString(R.string.payment_checked_message), getContext().getString(R.string.ok_got_it_btn), null);
    }

    /**
     * A null message is replaced by the please-try-again text; OK restarts scanning and there is
     * no negative button.
     */
    private void showAlertDialog(String title, String msg) {
        mQrScanner.stopScanning();
        CommonUtils.showDialog(getActivity(),
                title,
                ((msg == null) ? getString(R.string.please_try_again) : msg),
                getString(R.string.ok_btn),
                null, (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mQrScanner.startScanning();
            }
        }), null);
    }

    /**
     * Stops the scanner but restarts nothing itself; each caller's listeners decide whether
     * scanning resumes.
     */
    private void showAlertDialog(String title, String msg, String positiveLabel, DialogInterface.OnClickListener positiveClickListener,
                                 String negativeLabel, DialogInterface.OnClickListener negativeClickListener) {
        mQrScanner.stopScanning();
        CommonUtils.showDialog(getActivity(),
                title,
                msg,
                positiveLabel,
                negativeLabel, positiveClickListener, negativeClickListener);
    }

    /**
     * positiveLabel must not be null, since equalsIgnoreCase is called on it; an empty title is
     * logged to analytics as "NULL".
     */
    public void showErrorDialog(String title, String msg, String positiveLabel, String negativeLabel) {
        mQrScanner.stopScanning();
        TalrinoAnalyticUtils.setErrorAnalytic(TextUtils.isEmpty(title) ? "NULL" : title, msg);
        final TalrinoDialog talrinoDialog =
                new TalrinoDialog(getContext());
        talrinoDialog.createDialog(title, msg, positiveLabel,
                negativeLabel);

        // All-caps styling is turned off only for the label "OK, got it", in any letter case.
        if (positiveLabel.equalsIgnoreCase("OK, got it"))
            talrinoDialog.getmPositiveButton().setAllCaps(false);

        // Back and outside touches cannot close the dialog, so a button press, which closes it and
        // restarts scanning, is the only way out.
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
                mQrScanner.startScanning();
            }
        });

        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
                mQrScanner.startScanning();
            }
        });

        talrinoDialog.show();
    }
}
