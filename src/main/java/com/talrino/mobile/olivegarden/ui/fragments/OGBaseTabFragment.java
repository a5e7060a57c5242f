/*
 * Base fragment for tabbed screens that drives the chrome shared by the host activity: the header,
 * the footer tab bar, the progress overlay, the cart badge and the added-to-cart banner, all
 * looked up by id through the cached mActivity. It also holds helpers shared by subclasses: pickup
 * date and time text, a birthday picker, profile image pick, rotate, crop and save, storage
 * permissions, profile lookups from PreferenceManager JSON, the order post body, Realm writes,
 * server error dialogs and navigation to menu, finder and location fragments. onCreate opens Realm
 * and caches the activity, and onTabResumed resets the chrome to home defaults on every resume.
 * setHomeHeader, which onTabResumed calls, caches the banner views and Handler that the
 * added-to-cart animation needs, so that animation depends on a prior resume.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment.BaseTabFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.ui.view.SpinnerPickerDialog;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.safetynet.SafetyNetHelper;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PicassoUtil;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Navigation comes from BaseTabFragment (getTabFragmentManager, getCurrentSelectedTabFragment).
 * Header and footer views are found in the activity layout, not in this fragment's view, so every
 * id used here must exist in the host activity.
 */
public class OGBaseTabFragment extends BaseTabFragment {

    /**
     * Request code chooseImage uses for the gallery pick; a subclass matches it in
     * onActivityResult and then calls handleImageRequest.
     */
    public static final int RES_IMAGE = 100;
    public static final int LOAD_IMAGE_SUCCESS_RESULT = 1;
    /**
     * Request codes subclasses pass to isPermissionsAllowed so they can tell storage permission
     * results apart in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1034;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1035;
    /**
     * Years subtracted from today in getDatePicker to set the latest birth date allowed, so the
     * picker cannot select anyone younger than this.
     */
    private static final int MIN_YEAR_FOR_SIGN_UP = 13;
    private static final String AM_TIME_ZONE = "AM";
    private static final String PM_TIME_ZONE = "PM";
    private static final int MEDIUM_TITLE_SIZE = 18;
    /**
     * Titles longer than this many characters get SMALL_TITLE_SIZE instead of MEDIUM_TITLE_SIZE in
     * setHeaderTitleSize.
     */
    private static final int LIMITS_OF_LETTERS = 14;
    private static final int SMALL_TITLE_SIZE = 13;
    /**
     * Character limit passed to CommonUtils.getEllipsesText when setHeaderTitleSize shortens a
     * long title.
     */
    private static final int LIMITS_OF_LETTERS_TO_SHOW_ELLIPSES = 19;
    private static final String DATE_FORMATTING = "MM/dd/yyyy";
    /**
     * Server error codes that handleUnavailableItems matches, ignoring case, before it reads
     * unavailable item ids from the error stack trace.
     */
    public static final String ERROR_CODE_LOCATION_CHANGE = "itemNotAvailable";
    public static final String ERROR_CODE_NOT_ALLOW_ALCOHOL = "restNtAllowingAlcoholSep";
    public static final String ERROR_CODE_ORDER_SERVICE_601 = "OrderService-601";
    public static final String ERROR_CODE_PICKUP_TIME = "itemMenuPeriodSwitch";
    public static final String AN_IO_EXCEPTION_WAS_THROWN = "an io exception was thrown";
    /**
     * Delay in milliseconds before showAddedChartContent slides the added-to-cart banner in.
     */
    public static final int SPLASH_TIME_OUT = 1000;
    /**
     * Request code that loginWithGoogle uses for the sign-in intent; a subclass checks it in
     * onActivityResult.
     */
    protected static final int RC_SIGN_IN = 9001;
    /**
     * A subclass has to build this client before loginWithGoogle is called, because that method
     * uses it directly.
     */
    protected GoogleSignInClient mGoogleSignInClient;
    /**
     * Stays null if opening Realm throws in onCreate, so saveToRealm and the remove helpers rely
     * on that open having worked.
     */
    protected Realm realm;
    protected ImageView preferredIcon;
    /**
     * Package-private flag that subclasses keep current; while it is true, the back and close
     * buttons only hide the keyboard and do not navigate.
     */
    boolean isKeyBoardOpen = false;
    public static final String AN_FILE_NOT_FOUND_EXCEPTION_WAS_THROWN = "an file not found exception was thrown";
    /**
     * Activity-level loading overlay. It is looked up in onViewCreated and onTabResumed and,
     * failing that, on the first controlLoadingProgress call.
     */
    private View progressDialogLayout;
    /**
     * Host activity, cached in onCreate and refreshed in onViewCreated. setFavoriteIcon reloads it
     * when it is null.
     */
    private Activity mActivity;
    /**
     * Field bound by showDatePicker. getSettledCalendar reads it and the picker's onSetDate writes
     * the chosen date back into it.
     */
    private EditText mDateEditText;
    /**
     * Banner container, banner text and Handler used by the added-to-cart animation. All three are
     * assigned only in setHomeHeader.
     */
    private ViewGroup transitionsContainerImageTop;
    private Handler mHandler;
    private TextView cartAddedTv;
    /**
     * Guard per fragment instance that works with the persisted IS_CARD_MANDATE_DIALOG_SHOWED
     * flag, so checkCardAcknowledgement opens the payment dialog at most once.
     */
    private boolean isCardMandateShowed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        try {
            // deleteRealmIfMigrationNeeded wipes the local database when the schema changes,
            // instead of needing a migration, so cached Realm data can vanish after a model
            // change.
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refreshed because the fragment may have been re-attached to a new activity instance
        // since onCreate. The overlay lookup runs only when an activity is present.
        mActivity = getActivity();

        if (mActivity != null) {
            progressDialogLayout = mActivity.findViewById(R.id.progressDialogLayout);
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        SafetyNetHelper.checkDeviceIntegrity(getActivity());

        setCloseButtonListener();
        setHomeHeader();
        showFooterMenu();
        hideSoftKeyboard();
        changeFooterMenuColor(R.color.transparent);
        changeHeaderMenuColor(R.color.black_bg);
        // Uses mActivity without a null check, so the fragment must be attached to an activity
        // when a tab resumes.
        progressDialogLayout = mActivity.findViewById(R.id.progressDialogLayout);
        OliveGardenApplication.getInstance().checkSiteSettingExpiration();
    }

    /**
     * Hides the whole header, because showBGChanges is false, then caches the banner views. It
     * creates a new Handler on the calling thread's looper, which doImageAnimationAddedChart later
     * posts to, so this must run on the main thread before any banner animation.
     */
    protected void setHomeHeader() {
        setHeaderContent(false, null, false, false);
        transitionsContainerImageTop = (ViewGroup) mActivity.findViewById(R.id.added_chart_content_alert);
        cartAddedTv = (TextView) mActivity.findViewById(R.id.cartAddedTv);
        mHandler = new Handler();
    }

    /**
     * The first tap while the keyboard is open only dismisses it; only a tap with the keyboard
     * closed goes back. This depends on subclasses keeping isKeyBoardOpen current.
     */
    protected void setBackButtonListener() {
        View backButton = mActivity.findViewById(R.id.previous_screen);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyBoardOpen) {
                    hideSoftKeyboard();
                } else {
                    mActivity.onBackPressed();
                }
            }
        });
    }

    /**
     * The header views belong to the activity and outlive this fragment, so a listener set here
     * stays on the button for the next screen unless it is cleared like this.
     */
    protected void setBackButtonListenerOff() {
        mActivity.findViewById(R.id.previous_screen).setOnClickListener(null);
    }

    /**
     * Same keyboard-first rule as setBackButtonListener, but for the close button. onTabResumed
     * installs it on every resume.
     */
    protected void setCloseButtonListener() {
        mActivity.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyBoardOpen) {
                    hideSoftKeyboard();
                } else {
                    mActivity.onBackPressed();
                }
            }
        });
    }

    protected void setCloseButtonListenerOff() {
        mActivity.findViewById(R.id.closeButton).setOnClickListener(null);
    }

    /**
     * Does nothing when the fragment is detached, the activity is finishing, or any of the eight
     * header views is missing. With showBGChanges false only the container is hidden and its
     * children keep their state. With it true, every optional section (cart, text, favorite,
     * share, title) is hidden first, so subclasses call this before setCartLayout, setTextLayout,
     * setFavoriteIcon or shareIcon to turn sections back on.
     */
    protected void setHeaderContent(boolean showBGChanges, String title, boolean showBackBtn, boolean showCloseButton) {
        if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
            return;
        }
        if (mActivity.findViewById(R.id.header_container) == null) {
            return;
        }
        if (mActivity.findViewById(R.id.previous_screen) == null || mActivity.findViewById(R.id.closeButton) == null
                || mActivity.findViewById(R.id.header_home_title) == null || mActivity.findViewById(R.id.header_cart_layout) == null
                || mActivity.findViewById(R.id.header_text_layout) == null || mActivity.findViewById(R.id.header_preferred_layout) == null
                || mActivity.findViewById(R.id.header_share_layout) == null) {
            return;
        }

        if (showBGChanges) {
            mActivity.findViewById(R.id.header_container).setVisibility(View.VISIBLE);

            if (showBackBtn) {
                mActivity.findViewById(R.id.previous_screen).setVisibility(View.VISIBLE);
                // The focus event lets a screen reader move straight to the newly shown back
                // button.
                mActivity.findViewById(R.id.previous_screen).sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else {
                mActivity.findViewById(R.id.previous_screen).setVisibility(View.GONE);
            }
            if (showCloseButton) {
                mActivity.findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
                // Same accessibility focus as the back button, so a screen reader lands on the
                // close button when it appears.
                mActivity.findViewById(R.id.closeButton).sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else {
                mActivity.findViewById(R.id.closeButton).setVisibility(View.GONE);
            }
            mActivity.findViewById(R.id.header_home_title).setVisibility(View.GONE);
            mActivity.findViewById(R.id.header_cart_layout).setVisibility(View.GONE);
            mActivity.findViewById(R.id.header_text_layout).setVisibility(View.GONE);
            mActivity.findViewById(R.id.header_preferred_layout).setVisibility(View.GONE);
            mActivity.findViewById(R.id.header_share_layout).setVisibility(View.GONE);
            TextView heading = (TextView) mActivity.findViewById(R.id.header_home_title);
            // Only a non-empty title makes the title view visible again after the blanket hide
            // above.
            if (title != null && !title.isEmpty()) {
                mActivity.findViewById(R.id.header_home_title).setVisibility(View.VISIBLE);
                heading.setText(title);
                // Content description for voice over is always lower case.
                heading.setContentDescription(title.toLowerCase());
            } else {
                // Clears text left behind by the previous screen, because the title view is shared
                // across fragments.
                heading.setText("");
            }

        } else {
            mActivity.findViewById(R.id.header_container).setVisibility(View.GONE);
        }
    }

    /**
     * Formats the instant as MM/dd/yyyy in the restaurant's time zone rather than the device's, so
     * an instant just past midnight in one zone can give the previous day's date for the
     * restaurant. With isSetPref true, the raw string is stored in DATE_PICK, which
     * isAvailableTimeToOrder reads later. The return value is the display form from
     * CommonUtils.getSelectedDateFormat, or an empty string if formatting gave nothing.
     */
    protected String getPopulatedDate(Activity mActivity, Calendar selectedCalendar, RestaurantDetail restaurantDetail, boolean isSetPref) {
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(DATE_FORMATTING);
        sdf.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        String tempdate = sdf.format(selectedCalendar.getTime());
        if (isSetPref) {
            PreferenceManager.DATE_PICK.setStringValue(mActivity, tempdate);
        }
        if (!TextUtils.isEmpty(tempdate)) {
            return CommonUtils.getSelectedDateFormat(tempdate, mActivity);
        } else {
            return "";
        }
    }

    /**
     * Builds a 12-hour "h:mm AM/PM" string from the calendar's own time zone; unlike
     * getPopulatedDate it does not apply the restaurant zone. Hour 0 becomes 12 and hours above 12
     * lose 12: 13:05 gives "01:05 PM" and then "1:05 PM", 0:30 gives "12:30 AM", and 12:00 stays
     * "12:00 PM". With isSetPref true, the result goes to TIME_PICK, which pairs with DATE_PICK.
     */
    protected String getPopulatedTime(Activity mActivity, Calendar selectedCalendar, boolean isSetPref) {

        int hours = selectedCalendar.get(Calendar.HOUR_OF_DAY);
        int mins = selectedCalendar.get(Calendar.MINUTE);

        String amORpm = "";
        // AM or PM comes from Calendar.AM_PM and not from the hour arithmetic below; the two agree
        // because AM_PM turns to PM at hour 12.
        int isAM_PM = selectedCalendar.get(Calendar.AM_PM);
        if (isAM_PM == Calendar.AM) {
            amORpm = AM_TIME_ZONE;
        } else if (isAM_PM == Calendar.PM) {
            amORpm = PM_TIME_ZONE;
        }

        if (hours == 0) {
            hours = 12;
        } else if (hours > 12) {
            hours = hours - 12;
        }

        // Both parts are padded to two digits first, so minutes always show two digits, for
        // example 7 becomes "07".
        String tempTime = String.valueOf(hours).length() > 1 ? String.valueOf(hours) : "0" + hours;
        tempTime += ":";
        tempTime += String.valueOf(mins).length() > 1 ? String.valueOf(mins) : "0" + mins;
        tempTime += " " + amORpm;
        // Only the hour's padding can start the string with a zero, so removing one character
        // turns "09:07 AM" into "9:07 AM" and leaves "10:07 AM" unchanged.
        if (tempTime.startsWith("0")) {
            tempTime = tempTime.substring(1);
        }
        if (isSetPref) {
            PreferenceManager.TIME_PICK.setStringValue(mActivity, tempTime);
        }

        return tempTime;
    }

    /**
     * Builds the dialog text from string resources in this order: prefix, selected date, time
     * label, selected time, separator, current date, time label, current time. Both date and time
     * calls pass false, so building the message never changes the stored DATE_PICK or TIME_PICK
     * values.
     */
    protected String getChangePickupTimeMessage(Calendar selectedCalendar, Calendar currentCalendar,
                                                RestaurantDetail restaurantDetail) {
        String tempString = "";
        tempString += getResources().getString(R.string.change_to_catering_pickup_dialog);
        tempString += getPopulatedDate(getActivity(), selectedCalendar, restaurantDetail, false);
        tempString += getResources().getString(R.string.change_to_catering_pickup_dialog_time);
        tempString += getPopulatedTime(getActivity(), selectedCalendar, false);
        tempString += getResources().getString(R.string.change_to_catering_pickup_dialog_separator);
        tempString += getPopulatedDate(getActivity(), currentCalendar, restaurantDetail, false);
        tempString += getResources().getString(R.string.change_to_catering_pickup_dialog_time);
        tempString += getPopulatedTime(getActivity(), currentCalendar, false);
        return tempString;
    }

    /**
     * The restaurant JSON is parsed once, when this is called, and the click listener keeps that
     * snapshot, so a restaurant changed afterwards is only seen after the next call. A tap with no
     * static menu link goes to the shopping bag, or shows a not-available dialog if the restaurant
     * does not take to-go orders. A tap with a link opens that link outside the app.
     */
    protected void setCartLayout(boolean showCart) {
        if (showCart) {
            final RestaurantDetail restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getHierarchicalRestaurant(getActivity()),
                    RestaurantDetail.class);

            mActivity.findViewById(R.id.header_cart_layout).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.header_cart_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A restaurant that could not be parsed makes the cart button do nothing on
                    // tap.
                    if (restaurantDetail != null) {
                        if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                            if (restaurantDetail.isOrderToGo()) {
                                onClickShoppingBag();
                            } else {
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showDialogNotAvailableOrderTogo(getActivity(), getResources()
                                        .getString(R.string.currently_not_available_to_go_message));
                            }
                        } else {
                            String url = restaurantDetail.getRestStaticMenuLink();
                            if (restaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                                url = "https://docs.google.com/viewer?embedded=true&url=" + restaurantDetail.getRestStaticMenuLink();
                            } else {
                                if (!restaurantDetail.getRestStaticMenuLink().contains("https://")) {
                                    url = "https://" + restaurantDetail.getRestStaticMenuLink();
                                }
                            }

                            Uri webpage = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            // The intent starts only if some installed app can handle it, which
                            // avoids ActivityNotFoundException on devices without a browser.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                }
            });

            // Refreshes the badge at once, so the count is right as soon as the cart section
            // shows.
            updateCartView();
        } else {
            mActivity.findViewById(R.id.header_cart_layout).setVisibility(View.GONE);
        }
    }

    /**
     * A cart with items opens ShoppingCartFragment in the current tab. An empty cart shows a
     * dialog whose positive button sends the user to ordering: when the current tab tag contains
     * neither "ORDER" nor "MenuCategoryFragment", it selects tab index 2 on MainActivity; when the
     * tag contains "ORDER", it reselects the order tab. In all other cases the button only
     * dismisses the dialog.
     */
    private void onClickShoppingBag() {
        int cartCount = CacheUtils.getCartCount(getContext());
        if (cartCount > 0) {
            Bundle bundle = new Bundle();
            Fragment mTempFrag = instantiate(mActivity, ShoppingCartFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab((ShoppingCartFragment) mTempFrag);
        } else {
            final TalrinoDialog dialog = new TalrinoDialog(mActivity);
            dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // This bundle is built but not handed to any fragment or tab in this listener.
                    bundle.putBoolean("keys.KEY_IS_FROM_MENULIST", true);
                    if (isAdded() && getTabFragmentManager() != null
                            && getCurrentSelectedTabFragmentTag() != null
                            && !getCurrentSelectedTabFragmentTag().contains("ORDER")
                            && !getCurrentSelectedTabFragmentTag().contains("MenuCategoryFragment")) {
                        ((MainActivity) getActivity()).getmTabLayout().getTabAt(2).select();
                    } else if (getCurrentSelectedTabFragmentTag() != null
                            && getCurrentSelectedTabFragmentTag().contains("ORDER")) {
                        getTabFragmentManager().selectTab(OGTabId.ORDER, true);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.createDialog(getResources().getString(R.string.cart_dialog_title),
                    getResources().getString(R.string.new_togo_order),
                    getResources().getString(R.string.cart_dialog_postive_label),
                    getResources().getString(R.string.cart_dialog_negative_label));
            // Guard so a dialog that is already visible is not shown a second time.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Reads the count from CacheUtils on every call, so it always reflects the current cache. The
     * icon and its content description are reset each time, and the number badge is hidden when
     * the count is zero or less.
     */
    public void updateCartView() {
        int cartCount = CacheUtils.getCartCount(getContext());
        ImageView ivCart = (ImageView) mActivity.findViewById(R.id.iv_header_cart_icon);
        ivCart.setContentDescription(getString(R.string.talk_shopping_bag));
        ivCart.setImageResource(R.drawable.icon_shopping_bag_white);
        if (cartCount > 0) {
            TextView mCartCount = (TextView) mActivity.findViewById(R.id.cart_count);
            mCartCount.setVisibility(View.VISIBLE);
            mCartCount.setText(String.valueOf(cartCount));
        } else {
            mActivity.findViewById(R.id.cart_count).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header text action and returns its TextView so the caller can adjust it further;
     * it returns null when the section is hidden. The content description adds the talk_payment
     * template filled with the title, for screen readers. A color of 0 means the current text
     * color is kept.
     */
    protected TextView setTextLayout(boolean showTextLayout, String headerTitle, int color, View.OnClickListener click) {
        if (showTextLayout) {
            mActivity.findViewById(R.id.header_text_layout).setVisibility(View.VISIBLE);
            TextView mHeaderText = (TextView) mActivity.findViewById(R.id.header_text);
            mHeaderText.setOnClickListener(click);
            mHeaderText.setText(headerTitle);
            mHeaderText.setContentDescription(headerTitle + ", " + String.format(mActivity.getString(R.string.talk_payment), headerTitle));
            if (color != 0) {
                mHeaderText.setTextColor(color);
            }

            return mHeaderText;
        } else {
            mActivity.findViewById(R.id.header_text_layout).setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * The handler goes on both the layout and the icon, so a tap on either one triggers it. Hiding
     * leaves earlier listeners in place.
     */
    protected void shareIcon(boolean isShareIcon, View.OnClickListener handler) {
        LinearLayout shareLayout = (LinearLayout) mActivity.findViewById(R.id.header_share_layout);
        ImageView shareIcon = (ImageView) mActivity.findViewById(R.id.header_share_icon);
        if (isShareIcon) {
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(handler);
            shareIcon.setOnClickListener(handler);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads mActivity if it was lost and returns early when the fragment is detached or the
     * views are missing. A selected state shows the filled icon and is clickable only if
     * isSelectFavBtn is true. An unselected state shows the heart and is always clickable. The
     * icon is stored in preferredIcon so subclasses can attach their own click handling.
     */
    protected void setFavoriteIcon(boolean isShowHeaderIcon, boolean selected, boolean isSelectFavBtn) {
        if (mActivity == null) {
            if (getActivity() == null) {
                return;
            }
            mActivity = getActivity();
        }
        if (getActivity() == null || mActivity == null || !isAdded()) {
            return;
        }
        if (isShowHeaderIcon) {
            preferredIcon = (ImageView) mActivity.findViewById(R.id.iv_header_preferred_icon);
            LinearLayout preferredIconLayout = (LinearLayout) mActivity.findViewById(R.id.header_preferred_layout);
            if (preferredIcon == null || preferredIconLayout == null) {
                return;
            }
            preferredIconLayout.setVisibility(View.VISIBLE);

            if (selected) {
                preferredIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_preferred_loc_filled));
                preferredIcon.setClickable(isSelectFavBtn);
            } else {
                preferredIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_heart));
                preferredIcon.setClickable(true);
            }

        } else {
            mActivity.findViewById(R.id.header_preferred_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Changes visibility only. Unlike shareIcon it sets no click handler, so any listener must
     * already be in place.
     */
    protected void setShareIcon(boolean isShowHeaderIcon) {
        if (isShowHeaderIcon) {
            mActivity.findViewById(R.id.header_share_layout).setVisibility(View.VISIBLE);
        } else {
            mActivity.findViewById(R.id.header_share_layout).setVisibility(View.GONE);
        }
    }

    /**
     * With isResize true, the size depends on the length of the original text and not the
     * shortened one: a 16-character title exceeds 14 and gets 13sp, while a 10-character title
     * gets 18sp. The text shown is the version shortened by getEllipsesText at 19 characters. With
     * isResize false, the text is shown in full at 18sp.
     */
    protected void setHeaderTitleSize(String headerText, boolean isResize) {
        TextView houseHeaderTitle = (TextView) mActivity.findViewById(R.id.header_home_title);
        if (isResize) {
            //set Ellipsis for more than 19 letters
            String ellipsesText = CommonUtils.getEllipsesText(headerText, LIMITS_OF_LETTERS_TO_SHOW_ELLIPSES);
            houseHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerText.length() > LIMITS_OF_LETTERS ? SMALL_TITLE_SIZE : MEDIUM_TITLE_SIZE);
            houseHeaderTitle.setText(ellipsesText);
        } else {
            houseHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, MEDIUM_TITLE_SIZE);
            houseHeaderTitle.setText(headerText);
        }
    }

    /**
     * Both the tab bar and its container are hidden; hiding only the bar would leave the
     * container's space on screen.
     */
    protected void hideFooterMenu() {
        mActivity.findViewById(R.id.tab_layout).setVisibility(View.GONE);
        mActivity.findViewById(R.id.tab_layout_container).setVisibility(View.GONE);
    }

    protected void showFooterMenu() {
        mActivity.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.tab_layout_container).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no tab fragment is selected. The menu category, menu item list,
     * turn-on-location and restaurant finder screens get the white bottom-menu background, and
     * every other screen gets a transparent one. The choice compares class names exactly, so
     * subclasses of those four screens count as other screens.
     */
    protected void changeFooterMenuColor(int color) {
        if (getCurrentSelectedTabFragment() != null) {
            if (getCurrentSelectedTabFragment().getClass().getName().equals(MenuCategoryFragment.class.getName())
                    || getCurrentSelectedTabFragment().getClass().getName().equals(MenuItemListingFragment.class.getName())
                    || getCurrentSelectedTabFragment().getClass().getName().equals(TurnOnLocationFragment.class.getName())
                    || getCurrentSelectedTabFragment().getClass().getName().equals(RestaurantFinderFragment.class.getName())){
                mActivity.findViewById(R.id.tab_layout).setBackground(getResources().getDrawable(R.drawable.background_bottom_menu_white));
            }else{
                mActivity.findViewById(R.id.tab_layout).setBackground(getResources().getDrawable(R.color.transparent_background));
            }
        }
    }

    /**
     * The argument is a color resource id, not a color value; it is resolved through
     * getResources().getColor.
     */
    protected void changeHeaderMenuColor(int color) {
        mActivity.findViewById(R.id.header_container).setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Needs this fragment's view for its window token, so it does nothing before onCreateView or
     * after the view is destroyed.
     */
    protected void hideSoftKeyboard() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Besides showing the overlay, it saves IS_SHOW_PROGRESS_DIALOG so other code can check
     * through preferences whether a load is in progress. dismissProgressDialog clears the flag
     * again.
     */
    @Override
    public void showLoadingProgressDialog(Context context) {
        controlLoadingProgress(View.VISIBLE, new int[]{R.id.progressCircle});
        PreferenceManager.IS_SHOW_PROGRESS_DIALOG.setBooleanValue(mActivity, true);
    }

    @Override
    public void dismissProgressDialog() {
        controlLoadingProgress(View.GONE, new int[]{R.id.progressCircle});
        PreferenceManager.IS_SHOW_PROGRESS_DIALOG.setBooleanValue(mActivity, false);
    }

    /**
     * Posts to the UI thread, so it can be called from network callbacks off the main thread. If
     * the overlay has not been looked up yet, this call only finds it and leaves visibility
     * unchanged; the state is applied on later calls. Every id in viewIds must exist inside the
     * overlay, otherwise findViewById returns null for it.
     */
    public void controlLoadingProgress(final int state, final int[] viewIds) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialogLayout == null) {
                        progressDialogLayout = getActivity().findViewById(R.id.progressDialogLayout);
                    } else {
                        progressDialogLayout.setVisibility(state);
                        for (int id : viewIds) {
                            progressDialogLayout.findViewById(id).setVisibility(state);
                        }
                    }
                }
            });
        }
    }

    public void loginWithFacebook() {
        // Logging out first drops any cached session, so a new login flow always starts. The
        // result comes back through this fragment's onActivityResult.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile, user_friends, email,user_birthday"));
    }

    public void loginWithGoogle() {
        // Uses mGoogleSignInClient, which a subclass must have set. The result arrives in
        // onActivityResult with RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * An error analytic is logged only for three exact cases: title and body with no code logs
     * (title, body); body and code with no title logs (code, body); title and code with no body
     * logs (code, title). When all three are filled, or only one is, nothing is logged. In every
     * case a dialog with a single OK button is shown and cannot be cancelled by tapping outside.
     */
    public void showAlert(String title, String body, String errorCode) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body) && TextUtils.isEmpty(errorCode)) {
            TalrinoAnalyticUtils.setErrorAnalytic(title, body);

        } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(body) && !TextUtils.isEmpty(errorCode)) {
            TalrinoAnalyticUtils.setErrorAnalytic(errorCode, body);

        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(body) && !TextUtils.isEmpty(errorCode)) {
            TalrinoAnalyticUtils.setErrorAnalytic(errorCode, title);
        }

        final TalrinoDialog dialog = new TalrinoDialog(mActivity);
        dialog.createDialog(title, body, getResources().getString(R.string.ok_button), null);
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns true if either the GPS or the network location provider is on, so network-only
     * location counts as enabled. A missing activity, a missing LocationManager or any exception
     * gives false.
     */
    public boolean isGPSEnabled() {
        try {
            if (mActivity != null) {
                LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (Exception e) {
            LOG.e("OGBASETAB", "Error: " + e);
        }

        return false;
    }

    protected boolean validatePassword(String password) {
        return ValidationUtils.validatePassword(password);
    }

    /**
     * Returns the first preferred restaurant whose site id matches one of two fixed site ids,
     * ignoring case. It returns null when the list is null or no entry matches; a null userInfo is
     * not allowed.
     */
    protected PreferredRestaurantModel getPreferredRestaurant(UserInfoModel userInfo) {
        if (userInfo.getPreferredRestaurant() != null) {
            for (PreferredRestaurantModel preferredRestaurant : userInfo.getPreferredRestaurant()) {
                if ("longHornMobileSite".equalsIgnoreCase(preferredRestaurant.getSiteId()) || "longHornSite".equalsIgnoreCase(preferredRestaurant.getSiteId())) {
                    return preferredRestaurant;
                }
            }
        }
        return null;
    }

    /**
     * When the response has an error body, that body text goes to the string overload. Otherwise
     * response.toString() is parsed as an ErrorModel and its message is shown, or a generic dialog
     * if parsing gives null. Any exception along the way, including reading the body, is logged
     * under TAG and shows a dialog with the HTTP status message.
     */
    protected void showServiceOffDialog(String TAG, Response<String> response) {
        try {
            if (response.errorBody() != null) {
                showServiceOffDialog(response.errorBody().string());
            } else {
                ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);
                if (errorModel != null) {
                    showServiceOffDialog(errorModel.getError().getMessage());
                } else {
                    CommonUtils.showServiceOffDialog(mActivity);
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(mActivity, response.message());
        }
    }

    /**
     * Parses the body as an ErrorModel. An "Invalid Coupon Code" or "Coupon Expired" message,
     * ignoring case, removes the stored coupon before the dialog, so the coupon is not sent again.
     * A null body, a failed parse or a missing error object falls back to the generic service-off
     * dialog.
     */
    protected void showServiceOffDialog(String errorBody) {
        if (errorBody != null) {
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(errorBody, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                String errorMessage = errorModel.getError().getMessage();
                if ("Invalid Coupon Code".equalsIgnoreCase(errorMessage)
                        || "Coupon Expired".equalsIgnoreCase(errorMessage)) {
                    CacheUtils.removeCouponCode(mActivity);
                }
                CommonUtils.showServiceOffDialog(mActivity, errorMessage);
            } else {
                CommonUtils.showServiceOffDialog(mActivity);
            }
        } else {
            CommonUtils.showServiceOffDialog(mActivity);
        }
    }

    /**
     * Stores the login time in milliseconds and the email as PREF_USERID, then encrypted values.
     * With isLoggedInUsingSuid true, originalSuid is stored in SUID, otherwise originalEP is
     * stored in EP, and FINGERPRINT_USER gets the same encrypted value as whichever one was
     * chosen. USER_EMAIL gets the encrypted pgauid. An exception stops the remaining writes but
     * keeps those already made.
     */
    protected void setLoginPreferences(String email, String pgauid, String originalSuid, String originalEP,
                                       String userPassword, boolean isLoggedInUsingSuid) {

        Date ogDate = new Date();
        try {
            PreferenceManager.LOGIN_SESSION_TIME.setLongValue(mActivity, ogDate.getTime());
            PreferenceManager.PREF_USERID.setStringValue(mActivity, email);
            PreferenceManager.USER_EMAIL.setStringValue(getContext(), encryptString(userPassword, pgauid));
            if (isLoggedInUsingSuid) {
                PreferenceManager.SUID.setStringValue(mActivity, encryptString(userPassword, originalSuid));
                PreferenceManager.FINGERPRINT_USER.setStringValue(mActivity, encryptString(userPassword, originalSuid));
            } else {
                PreferenceManager.EP.setStringValue(mActivity, encryptString(userPassword, originalEP));
                PreferenceManager.FINGERPRINT_USER.setStringValue(mActivity, encryptString(userPassword, originalEP));
            }
        } catch (Exception e) {
            LOG.e(userPassword, "Error: ", e);
        }

    }

    /**
     * Encrypts originalEP with SimpleCrypto and a fixed key string; password is only used as the
     * tag when logging a failure. On failure it returns an empty string, which setLoginPreferences
     * then stores as is.
     */
    private String encryptString(String password, String originalEP) {
        try {
            return SimpleCrypto.getInstance().encrypt(mActivity, "ENCRYPTION_KEY_PLACEHOLDER", originalEP);
        } catch (Exception e) {
            LOG.e(password, "Error: ", e);
        }
        return "";
    }

    /**
     * TYPE_NULL keeps the soft keyboard from opening for this field. The picker opens both when
     * the field gains focus and when it is tapped, and onDismiss in getDatePicker clears focus so
     * the next tap can gain focus again.
     */
    public void showDatePicker(EditText dateTextView) {
        mDateEditText = dateTextView;
        mDateEditText.setInputType(InputType.TYPE_NULL);
        mDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v1, boolean hasFocus) {
                if (hasFocus) {
                    getDatePicker();
                    hideKeyboard(v1);
                }

            }
        });
        mDateEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDatePicker();
                hideKeyboard(v);

            }
        });
    }

    /**
     * The latest date allowed is today minus MIN_YEAR_FOR_SIGN_UP years. The starting date comes
     * from the field's current text through getSettledCalendar, which is null when the text is
     * empty or invalid. onSetDate receives a zero-based month and adds one before padding, so (0,
     * 5, 2000) is written as "01/05/2000".
     */
    public void getDatePicker() {
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -MIN_YEAR_FOR_SIGN_UP);

        final Calendar settledCalendar = getSettledCalendar();

        final SpinnerPickerDialog spinnerPickerDialog = new SpinnerPickerDialog();
        spinnerPickerDialog.setContext(mActivity);
        spinnerPickerDialog.setDialogBackground(ContextCompat.getDrawable(mActivity, R.drawable.background_white_radius_4dp));
        spinnerPickerDialog.setCalendar(settledCalendar);
        spinnerPickerDialog.setMaxCalendar(minDate);
        spinnerPickerDialog.setAllColor(ContextCompat.getColor(mActivity, R.color.accentTextColor));
        spinnerPickerDialog.setmTextColor(Color.BLACK);
        spinnerPickerDialog.setArrowButton(ContextCompat.getDrawable(mActivity, R.drawable.tooltip_arrow_down));
        spinnerPickerDialog.setOnDialogListener(new SpinnerPickerDialog.OnDialogListener() {
            @Override
            public void onSetDate(int month, int day, int year) {

                String birthdayFormat = getTwoDigit(month + 1) + "/" + getTwoDigit(day) + "/"
                        + String.valueOf(year);
                mDateEditText.setText(birthdayFormat);
                spinnerPickerDialog.dismiss();
            }

            @Override
            public void onCancel() {
                spinnerPickerDialog.dismiss();
            }

            @Override
            public void onDismiss() {
                // Clearing focus on dismiss lets the focus listener in showDatePicker fire again
                // on the next tap.
                mDateEditText.clearFocus();
            }
        });
        spinnerPickerDialog.show(getFragmentManager(), "");
    }


    /**
     * Parses the field's text only after ValidationUtils.validateDate accepts it, splitting on "/"
     * as month, day and year. "03/15/1990" gives month index 2, day 15, year 1990. The time of day
     * stays at the current time, and null is returned for empty or rejected text.
     */
    private Calendar getSettledCalendar() {
        Calendar settledCalendar = null;
        if (!CommonUtils.isEmptyTextOrNull(mDateEditText.getText().toString()) &&
                ValidationUtils.validateDate(mDateEditText.getText().toString())) {
            String[] birthdayString = mDateEditText.getText().toString().split("/");
            if (birthdayString.length > 0) {
                int selectedMonth = Integer.parseInt(birthdayString[0]) - 1;
                int selectedDate = Integer.parseInt(birthdayString[1]);
                int selectedYear = Integer.parseInt(birthdayString[2]);

                settledCalendar = Calendar.getInstance();
                settledCalendar.set(selectedYear, selectedMonth, selectedDate);
            }
        }
        return settledCalendar;
    }

    /**
     * Adds a leading zero to single-digit values: 7 gives "07" and 12 stays "12". It also serves
     * for days, despite the parameter name.
     */
    private String getTwoDigit(int month) {
        return String.valueOf(month).length() < 2 ? "0" + month : String.valueOf(month);
    }

    /**
     * Returns null for a null uri. Otherwise it reads the media DATA column of the first row and
     * returns that path when the provider offers the column. When the cursor is null or lacks the
     * column, it falls back to uri.getPath(), which for content URIs is not a file system path.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // this will only work for images selected from gallery
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath();
    }

    /**
     * Handles only URIs with an authority, such as content URIs. The stream is copied into the
     * temporary file and that file's path is returned. It returns null for URIs without an
     * authority, when opening fails or when the copy throws, and the input stream is closed in
     * every case.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        String filePath = null;
        InputStream inputStream = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = mActivity.getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(inputStream);
                filePath = (photoFile != null) ? photoFile.getPath() : null;
            } catch (FileNotFoundException e) {
                Log.e("ERROR", AN_FILE_NOT_FOUND_EXCEPTION_WAS_THROWN, e);
            } catch (IOException e) {
                Log.e("ERROR", AN_IO_EXCEPTION_WAS_THROWN, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("ERROR", AN_IO_EXCEPTION_WAS_THROWN, e);
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. A null stream returns null without creating a
     * file. Because createTemporalFile always uses the same name, each copy overwrites the
     * previous one.
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            int read = -1;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile();
            try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e("ERROR", AN_IO_EXCEPTION_WAS_THROWN, e);
                }
            }
        }
        return targetFile;
    }

    /**
     * The fixed name in the external cache directory means only one temporary image exists at a
     * time, and callers must use its path before the next copy replaces it.
     */
    private File createTemporalFile() {
        return new File(mActivity.getExternalCacheDir(), "tempFile.png"); // context being the Activity pointer
    }

    /**
     * First rotates the bitmap according to the EXIF orientation read from path, which must be a
     * real file path; if reading EXIF fails the image is not rotated. It then scales the bitmap to
     * cover the target and crops it around the center. For an 800x600 source and a 600x600 target,
     * xScale is 0.75 and yScale is 1.0, so the scale is 1.0, left is -100 and top is 0, and 100
     * pixels are cut from each side.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newMaxHeight, int newMaxWidth, String path) {
        // Rotate the image according to its EXIF orientation
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    source = rotateImage(source, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    source = rotateImage(source, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    source = rotateImage(source, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
        } catch (IOException e) {
            Log.e("ERROR", AN_IO_EXCEPTION_WAS_THROWN, e);
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newMaxWidth / sourceWidth;
        float yScale = (float) newMaxHeight / sourceHeight;
        // Taking the larger factor makes both sides at least as large as the target, so the result
        // has no empty bands; the smaller factor would leave bars instead of cropping.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newMaxWidth - scaledWidth) / 2;
        float top = (newMaxHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newMaxWidth, newMaxHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Returns a new bitmap and leaves the source unchanged. For 90 and 270 degrees the width and
     * height swap, and filtering is on so rotated pixels are smoothed.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


    /**
     * Saves the bitmap as JPEG at quality 90 in an app-private folder under getFilesDir(), named
     * "profile_pic" plus a yyyyMMdd_HHmmss timestamp plus postImageName plus ".jpg". mkdir creates
     * a single level, which is enough because the files directory already exists. The absolute
     * path is returned even when the write failed, because errors are only logged.
     */
    public String createImageFile(Bitmap image, String postImageName) {

        String timeStamp = new SimpleDateFormatterUS("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "profile_pic" + timeStamp + postImageName + ".jpg";

        String sdCard = getActivity().getFilesDir() + "/olivegarden";

        File dir = new File(sdCard);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File file = new File(dir.getAbsolutePath(), imageFileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("ERROR", AN_FILE_NOT_FOUND_EXCEPTION_WAS_THROWN, e);
        } catch (IOException e) {
            Log.e("ERROR", AN_IO_EXCEPTION_WAS_THROWN, e);
        }

        return file.getAbsolutePath();
    }

    /**
     * Renames a file inside a folder under the external storage root, not the internal files
     * directory that createImageFile writes to. The new name follows the same "profile_pic" plus
     * timestamp plus suffix pattern. The new path is returned whether or not renameTo succeeded;
     * the result is only logged.
     */
    public String renameImagesFile(String existingImageFileName, String postImageName) {
        String timeStamp = new SimpleDateFormatterUS("yyyyMMdd_HHmmss").format(new Date());
        String newImageFileName = "profile_pic" + timeStamp + postImageName + ".jpg";

        String sdCardPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/olivegarden/";

        File from = new File(sdCardPath, existingImageFileName);
        File to = new File(sdCardPath, newImageFileName);
        boolean isFileRenamed = from.renameTo(to);
        Log.d("isFileRenamed", String.valueOf(isFileRenamed));
        return sdCardPath + newImageFileName;
    }

    /**
     * Parses the profile JSON stored in USER_PROFILE. It returns null when nothing is stored, and
     * otherwise whatever convertJsonToClass gives back.
     */
    public UserProfileModel getUserProfileData() {
        String jsonString = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        UserProfileModel mUserpPofileModel;
        if (jsonString != null) {
            mUserpPofileModel = CommonUtils.convertJsonToClass(jsonString, UserProfileModel.class);
            return mUserpPofileModel;
        }
        return null;
    }

    /**
     * Searches linearly, by menu id, through the favorites that getFavoriteMenuList has already
     * filtered by site, and returns the first match or null. menuDetails.getId() must not be null.
     */
    public UserInfoFavoriteMenu getFavoriteId(MenuDetails menuDetails) {
        List<UserInfoFavoriteMenu> lstMenuDetailsId = getFavoriteMenuList();
        if (lstMenuDetailsId != null) {
            for (int j = 0; j < lstMenuDetailsId.size(); j++) {

                if (menuDetails.getId().equals(lstMenuDetailsId.get(j).getMenuId())) {

                    return lstMenuDetailsId.get(j);
                }
            }
        }
        return null;
    }

    /**
     * Does nothing without a stored profile holding user info. The saved picture path is looked up
     * with a string built from the preference and the user's email. Paths starting with "http"
     * load through Picasso, and other paths load as local files with the background view shown.
     * With no saved path, the placeholder is chosen in this order: avatar if isUseAvatar,
     * home-screen image if isHomeScreen, otherwise the sign-in icon, and the background is hidden.
     */
    public void setProfilePicture(RoundedImageView profilePicture, RoundedImageView profilePictureBG, boolean isUseAvatar,
                                  boolean isHomeScreen, boolean isSignInOrderScreen) {
        UserProfileModel mUserpPofileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(mActivity), UserProfileModel.class);
        if (mUserpPofileModel != null && mUserpPofileModel.getUserInfo() != null) {
            String imagePath = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(mActivity,
                    PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + mUserpPofileModel.getUserInfo().getEmail());
            if (imagePath != null) {
                if (imagePath.startsWith("http")) {
                    PicassoUtil.getInstance().loadImage(getActivity(), profilePicture, imagePath);
                } else {
                    profilePicture.setImageURI(Uri.fromFile(new File(imagePath)));
                    if (profilePictureBG != null) {
                        profilePictureBG.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (isUseAvatar) {
                    profilePicture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_avatar_unavailable));
                } else if (isHomeScreen) {
                    profilePicture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.profile_homescreen));
                } else {
                    profilePicture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_sign_in));
                }
                if (profilePictureBG != null) {
                    profilePictureBG.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Waits SPLASH_TIME_OUT ms on a new main-thread Handler, then animates only if the fragment
     * still has an activity, so a screen closed during the delay is skipped.
     */
    public void showAddedChartContent() {
        Runnable delayIntent = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || mActivity == null) return;
                doImageAnimationAddedChart();
            }
        };
        new Handler().postDelayed(delayIntent, SPLASH_TIME_OUT);
    }

    /**
     * Does nothing until setHomeHeader has found the container. The banner slides in from the top
     * over 600 ms, and mAddedChartRunnable is queued on mHandler to slide it out 3 seconds later,
     * so mHandler must also come from setHomeHeader.
     */
    public void doImageAnimationAddedChart() {
        if (transitionsContainerImageTop == null) {
            return;
        }
        TransitionSet mSet = new TransitionSet()
                .addTransition(new Slide(Gravity.TOP))
                .setDuration(600);
        TransitionManager.beginDelayedTransition(transitionsContainerImageTop, mSet);
        transitionsContainerImageTop.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mAddedChartRunnable, 3000);
    }

    /**
     * beginDelayedTransition records the end state after both visibility calls, so the slide-out
     * animates toward GONE and the banner takes no space once it finishes.
     */
    private Runnable mAddedChartRunnable = new Runnable() {
        @Override
        public void run() {
            TransitionSet mSet = new TransitionSet()
                    .addTransition(new Slide(Gravity.TOP))
                    .setDuration(600);
            TransitionManager.beginDelayedTransition(transitionsContainerImageTop, mSet);
            transitionsContainerImageTop.setVisibility(View.INVISIBLE);
            transitionsContainerImageTop.setVisibility(View.GONE);
        }
    };

    /**
     * The Handler binds to the calling thread's looper, so call this from the main thread if the
     * banner is to be animated there. The delay is in milliseconds.
     */
    protected void slideDownBannerWithDelay(final ViewGroup bannerLayout, long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDownBanner(bannerLayout);
            }
        }, delay);
    }

    /**
     * Mirror of slideDownBannerWithDelay using slideUpBanner; the same main-thread and millisecond
     * rules apply.
     */
    protected void slideUpBannerWithDelay(final ViewGroup bannerLayout, long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideUpBanner(bannerLayout);
            }
        }, delay);
    }

    /**
     * The view animation runs on the view while it is made visible, so it slides into place
     * instead of appearing at once.
     */
    protected void slideDownBanner(ViewGroup bannerLayout) {
        Animation slideDown = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
        bannerLayout.startAnimation(slideDown);
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the slide-up animation and then sets GONE, so the view ends up hidden and takes no
     * space in the layout.
     */
    protected void slideUpBanner(ViewGroup bannerLayout) {
        Animation slideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
        bannerLayout.startAnimation(slideUp);
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Checks only the length, not the characters: five or more characters pass, for example
     * "12345" or "12345-6789". One to four characters show the invalid message, and empty or null
     * input shows the empty message. Each failure paints the border with the error color, shows
     * the error text and icon, and logs an inline error analytic. Only a pass returns true.
     */
    public boolean validateZipCode(String data, CustomTextView viewForBorder, CustomTextView textViewForError, ImageView iconError) {
        if (!TextUtils.isEmpty(data) && data.length() >= 5) {
            viewForBorder.setBackgroundColor(getResources().getColor(R.color.text_black));
            textViewForError.setVisibility(View.GONE);
            iconError.setVisibility(View.GONE);
            return true;
        } else if (!TextUtils.isEmpty(data) && data.length() > 0 && data.length() < 5) {
            viewForBorder.setBackgroundColor(getResources().getColor(R.color.error_color));
            textViewForError.setText(R.string.zip_code_invalid_error_message);
            textViewForError.setVisibility(View.VISIBLE);
            iconError.setVisibility(View.VISIBLE);
            TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(R.string.zip_code_invalid_error_message));
        } else {
            textViewForError.setText(R.string.zip_code_empty_error_message);
            viewForBorder.setBackgroundColor(getResources().getColor(R.color.error_color));
            textViewForError.setVisibility(View.VISIBLE);
            iconError.setVisibility(View.VISIBLE);
            TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(R.string.zip_code_empty_error_message));
        }
        return false;
    }

    /**
     * Keeps favorites whose siteId contains the site_id_comp string. It always returns a list and
     * never null, empty when there is no profile or no favorites. An exception, such as a favorite
     * with a null siteId, stops filtering and returns the matches collected up to that point.
     */
    public List<UserInfoFavoriteMenu> getFavoriteMenuList() {
        List<UserInfoFavoriteMenu> lstFav = new ArrayList<>();
        UserProfileModel profileModel = getUserProfileData();
        if (profileModel != null && profileModel.getUserInfo() != null && profileModel.getUserInfo().getFavoriteMenus() != null) {
            try {
                for (int i = 0; i < profileModel.getUserInfo().getFavoriteMenus().size(); i++) {
                    if (profileModel.getUserInfo().getFavoriteMenus().get(i).getSiteId().contains(getString(R.string.site_id_comp))) {
                        lstFav.add(profileModel.getUserInfo().getFavoriteMenus().get(i));
                    }
                }
            } catch (Exception e) {
                LOG.e("OGBase", "Error: " + e);
            }
        }
        return lstFav;
    }

    /**
     * Returns the phone whose id equals the profile's default phone id, ignoring case. With no
     * profile or no match it returns a new empty PhoneModel instead of null, so callers test
     * getPhoneNumber() for null.
     */
    public PhoneModel getDefaultPhoneNumber() {
        UserProfileModel profileModel = getUserProfileData();
        if (profileModel != null && profileModel.getUserInfo() != null) {
            UserInfoModel mUserProfileInfoModel = profileModel.getUserInfo();
            String phoneNo = mUserProfileInfoModel.getDefaultPhoneId();
            for (PhoneModel mPhoneModel : mUserProfileInfoModel.getPhones()) {
                if (mPhoneModel.getPhoneId().equalsIgnoreCase(phoneNo)) {
                    return mPhoneModel;
                }
            }
        }
        return new PhoneModel();
    }

    public void callIntent(String phoneNumber) {

        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so the CALL_PHONE permission is not needed. The URI prefix comes from the
        // rest_find_tel_numb string.
        Uri number = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + phoneNumber);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    public boolean isUserLoggedIn() {
        return PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(mActivity);
    }

    /**
     * Empty or null descriptions are ignored, leaving the previous text. cartAddedTv is set in
     * setHomeHeader and is null before it runs.
     */
    public void setCartAddedTextViewText(String description) {
        if (!CommonUtils.isEmptyTextOrNull(description)) {
            cartAddedTv.setText(description);
        }
    }

    /**
     * Fills the order's user info and returns the same CreateOrders object. For a logged-in
     * profile it copies name and email, then the default phone formatted by CommonUtils, with
     * "Mobile" as the type when none is stored. If that phone has no number, checkPhoneEmpty true
     * puts in a placeholder number with type "Primary", while false leaves the phone model empty.
     * With no logged-in profile, fixed guest name, email and placeholder phone are used.
     */
    protected CreateOrders setUserInfoToPostBody(CreateOrders createOrders, boolean checkPhoneEmpty) {
        // Set UserInfo Credentials
        NameUserModel mNameUserModel = new NameUserModel();
        PhoneNumberModel mPhoneNumberModel = new PhoneNumberModel();
        UserInfo userInfo = new UserInfo();

        String data = null;
        UserProfileModel userProfileModel = null;
        // The stored profile is only read while IS_USER_LOGGED_IN is true, so a profile left
        // behind after logout is ignored and the guest defaults apply.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            data = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            if (data != null) {
                userProfileModel = CommonUtils.convertJsonToClass(data, UserProfileModel.class);
            }
        }

        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            mNameUserModel.setFirstName(userProfileModel.getUserInfo().getName().getFirstname());
            mNameUserModel.setLastName(userProfileModel.getUserInfo().getName().getLastname());
            userInfo.setEmail(userProfileModel.getUserInfo().getEmail());

            PhoneModel mPhoneModel = getDefaultPhoneNumber();

            // getDefaultPhoneNumber returns an empty PhoneModel rather than null, so in practice
            // the branch depends on getPhoneNumber().
            if (mPhoneModel != null && mPhoneModel.getPhoneNumber() != null) {
                try {
                    mPhoneNumberModel.setPhoneNumber(CommonUtils.formatPhoneNumber(mPhoneModel.getPhoneNumber()));
                    if (mPhoneModel.getType() != null && !mPhoneModel.getType().isEmpty()) {
                        mPhoneNumberModel.setType(mPhoneModel.getType());
                    } else {
                        mPhoneNumberModel.setType("Mobile");
                    }
                } catch (NullPointerException e) {
                    Log.e("ERROR", "a null pointer exception was thrown", e);
                }
            } else if (checkPhoneEmpty) {
                mPhoneNumberModel.setPhoneNumber("(555)555-5555");
                mPhoneNumberModel.setType("Primary");
            }

        } else {// guest user defaults
            mNameUserModel.setFirstName("Guest");
            mNameUserModel.setLastName("User");
            userInfo.setEmail("guest@user.com");

            mPhoneNumberModel.setPhoneNumber("(555)555-5555");
            mPhoneNumberModel.setType("Primary");
        }
        userInfo.setPhone(mPhoneNumberModel);
        userInfo.setName(mNameUserModel);

        createOrders.setUserInfo(userInfo);
        return createOrders;
    }

    /**
     * insertOrUpdate replaces an existing object with the same primary key or inserts a new one,
     * inside a single transaction. Realm instances are thread-confined, so this must run on the
     * thread that opened realm in onCreate.
     */
    protected void saveToRealm(RealmModel model) {
        realm.beginTransaction();
        realm.insertOrUpdate(model);
        realm.commitTransaction();
    }

    /**
     * realm.delete removes every stored object of the model's class, not only the given instance.
     */
    protected void removeFromRealm(RealmModel model) {
        realm.beginTransaction();
        realm.delete(model.getClass());
        realm.commitTransaction();
    }

    /**
     * Deletes every object of every class in this Realm in a single transaction.
     */
    protected void removeAllFromRealm() {
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /**
     * With a restaurant already chosen, it opens the menu. Otherwise it opens the restaurant
     * finder when location is on, or the turn-on-location screen when it is off.
     */
    protected void onClickBrowseMenu() {
        if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())) {
            goToMenuFragment(false);
        } else {
            if (isGPSEnabled()) {
                goToRestaurantFinderFragment();
            } else {
                turnOnLocationFragment();
            }
        }
    }

    /**
     * The reorder flag is stored on the application before the menu fragment is created, so that
     * fragment can read it. The current restaurant id is passed in its arguments.
     */
    protected void goToMenuFragment(boolean isReorderSeleceted) {
        Bundle bundle = new Bundle();
        OliveGardenApplication.getInstance().setReorderTabSelected(isReorderSeleceted);
        bundle.putString("keys.KEY_RESTAURANT_ID", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
        MenuCategoryFragment mStoreMenuFragment = (MenuCategoryFragment) instantiate(getActivity(), MenuCategoryFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(mStoreMenuFragment);
    }

    protected void turnOnLocationFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
        TurnOnLocationFragment mTurnOnLocationFragment = (TurnOnLocationFragment) instantiate(getActivity(), TurnOnLocationFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(mTurnOnLocationFragment);
    }

    protected void goToRestaurantFinderFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("keys.IS_SHOW_HEADER", false);
        bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
        RestaurantFinderFragment mRestaurantFinderFragment = (RestaurantFinderFragment) instantiate(getActivity(), RestaurantFinderFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(mRestaurantFinderFragment);
    }

    /**
     * Reads the date and time strings that getPopulatedDate and getPopulatedTime stored with
     * isSetPref true. It computes a base lead time from the current time in the restaurant's zone,
     * the stored order type and minLeadTime, then asks CommonUtils whether that pickup slot is
     * still allowed.
     */
    protected boolean isAvailableTimeToOrder(RestaurantDetail restaurantOffDetailsModel, long minLeadTime) {
        String orderDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String orderTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        Calendar minTime = DateUtils.instanceCalendarByTimeZone(restaurantOffDetailsModel);
        int dineTime = CommonUtils.getBaseLeadTime(getActivity(), minTime,
                PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity()), minLeadTime);
        return CommonUtils.isAvailableToOrders(dineTime, orderDate, orderTime, restaurantOffDetailsModel);
    }

    /**
     * Shows the progress overlay before the request for offset 0 and the given limit. Hiding the
     * overlay once the call finishes is up to listener; only an exception thrown while starting
     * the request dismisses it here.
     */
    protected void getOrderHistoryList(RetrofitCallBack<String> listener, String TAG, String requestForOrderList, int limit) {
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        UserId userIdModel = new UserId(userId);
        OrderService orderService = OrderService.getInstance();
        try {
            showLoadingProgressDialog(getActivity());
            orderService.getAllRecentMenuOrders(getActivity(), userIdModel, 0, limit,
                    "4", listener, requestForOrderList);
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Returns the stored user id only when the profile's email equals the given email, ignoring
     * case, and an empty string otherwise. activeGoogleUserEmail must not be null.
     */
    protected String getUserIdFromActiveUserEmail(String activeGoogleUserEmail) {
        String userId = "";
        UserProfileModel userProfileModel = getUserProfileData();
        if (userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getEmail() != null
                && activeGoogleUserEmail.equalsIgnoreCase(userProfileModel.getUserInfo().getEmail())) {
            userId = userProfileModel.getUserId();
        }
        return userId;
    }

    /**
     * Falls back to a new random UUID on each call without a match, so two calls for an unknown
     * email return different ids.
     */
    protected String getGuid(String activeUserEmail) {
        String userId = getUserIdFromActiveUserEmail(activeUserEmail);
        return CommonUtils.isEmptyTextOrNull(userId) ? UUID.randomUUID().toString() : userId;
    }

    /**
     * True exactly when getGuid would fall back to a random UUID, that is, when no stored user id
     * matches the email.
     */
    protected boolean isTransactional(String activeUserEmail) {
        String userId = getUserIdFromActiveUserEmail(activeUserEmail);
        return CommonUtils.isEmptyTextOrNull(userId);
    }

    /**
     * Setting IS_HAVE_RESTAURANT is what makes onClickBrowseMenu go straight to the menu
     * afterwards.
     */
    protected void setChangedRestaurantDataPreferences(String diningRoomName, String restaurantId) {
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
        PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), diningRoomName);
        PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);
    }

    /**
     * For the listed error codes or "otherExceptions", the stack trace field holds URL-encoded
     * JSON. Once decoded, a form like {"errorResponse":{"faultCatalogRefId":["A1","B2"]}} gives
     * ["A1","B2"]. Those ids are greyed out, by menu time for the pickup-time code and generally
     * for the others, and the ids are returned. Other codes, a missing array or any parse error
     * give the ids collected so far, often an empty list.
     */
    protected ArrayList<String> handleUnavailableItems(String TAG, String jsonString) {
        ArrayList<String> unavailableItemIDs = new ArrayList<>();
        try {
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonString, ErrorModel.class);
            String errorCode = errorModel != null ? errorModel.getError().getCode() : null;
            String stackTrace = errorModel != null ? errorModel.getError().getStackTrace() : null;

            if ((ERROR_CODE_LOCATION_CHANGE.equalsIgnoreCase(errorCode) ||
                    ERROR_CODE_ORDER_SERVICE_601.equalsIgnoreCase(errorCode) ||
                    ERROR_CODE_PICKUP_TIME.equalsIgnoreCase(errorCode) ||
                    "otherExceptions".equalsIgnoreCase(errorCode)) && !CommonUtils.isEmptyTextOrNull(stackTrace)) {

                String decodedStackTrace = URLDecoder.decode(stackTrace, "UTF-8");
                JSONObject rootObject = new JSONObject(decodedStackTrace);
                JSONObject errorResponseObject = rootObject.getJSONObject("errorResponse");

                if (errorResponseObject.has("faultCatalogRefId")) {
                    JSONArray faultCatalogRefIds = errorResponseObject.getJSONArray("faultCatalogRefId");
                    if (faultCatalogRefIds != null && faultCatalogRefIds.length() > 0) {
                        for (int index = 0; index < faultCatalogRefIds.length(); index++) {
                            unavailableItemIDs.add(faultCatalogRefIds.get(index).toString());
                        }
                        if (ERROR_CODE_PICKUP_TIME.equalsIgnoreCase(errorCode)) {
                            OrderUtils.setIsGreyOutByTime(unavailableItemIDs, getActivity());
                        } else {
                            OrderUtils.setIsGreyOut(unavailableItemIDs, getActivity());
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return unavailableItemIDs;
    }

    /**
     * Opens the menu category screen in the current tab with the reorder flag cleared.
     */
    protected void selectOrderTabMenuCategory() {
        selectOrderTab(false);
    }

    /**
     * Stores FROM_REORDER and then selects tab index 2 on MainActivity; the screen shown in that
     * tab reads the flag.
     */
    protected void selectOrderTabReorder() {
        PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), true);
        ((MainActivity) getActivity()).getmTabLayout().getTabAt(2).select();
    }

    protected void selectOrderTab(boolean isReorderSeleceted) {
        OliveGardenApplication.getInstance().setReorderTabSelected(isReorderSeleceted);
        // Unlike goToMenuFragment, this creates the fragment without an arguments bundle, so no
        // restaurant id is passed.
        MenuCategoryFragment mStoreMenuFragment = (MenuCategoryFragment) instantiate(getContext(), MenuCategoryFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(mStoreMenuFragment);
    }

    /**
     * Spaces are removed from each stored number before a comparison that ignores case, but not
     * from the input, so "12345678" matches a stored "1234 5678" while "1234 5678" does not. It
     * returns false when there is no profile or no stored cards.
     */
    protected boolean isGiftCardAlreadyExist(String giftCardNumber) {
        UserProfileModel mUserProfile = getUserProfileData();
        if (mUserProfile != null && mUserProfile.getUserInfo() != null) {
            List<GiftCardListModel> userGiftCardList = mUserProfile.getUserInfo().getGiftCards();
            if (userGiftCardList != null && !userGiftCardList.isEmpty()) {
                for (GiftCardListModel giftCardModel : userGiftCardList) {
                    if (giftCardNumber.equalsIgnoreCase(giftCardModel.getGiftCardNumber().replace(" ", ""))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The payment settings dialog appears only when some card has not been accepted and neither
     * the instance guard nor the persisted flag is set. Both flags are set before the dialog is
     * shown, so it appears once per install even if the user closes it.
     */
    protected void checkCardAcknowledgement() {
        boolean isCardDialogShowed = PreferenceManager.IS_CARD_MANDATE_DIALOG_SHOWED
                .getBooleanValue(getActivity());
        if (!isCardMandateShowed && !isCardDialogShowed &&
                CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            isCardMandateShowed = true;
            PreferenceManager.IS_CARD_MANDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("cardMandate", true);
            PaymentSettingsFragment fragment = (PaymentSettingsFragment) instantiate(getActivity(),
                    PaymentSettingsFragment.class.getName(), bundle);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity(), getTabFragmentManager(), fragment);
        }
    }

    /**
     * Ignores both flags and shows the dialog whenever a card has not been accepted; it does not
     * update those flags.
     */
    protected void forceCheckCardAcknowledgement() {
        if (CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("cardMandate", true);
            PaymentSettingsFragment fragment = (PaymentSettingsFragment) instantiate(getActivity(),
                    PaymentSettingsFragment.class.getName(), bundle);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity(), getTabFragmentManager(), fragment);
        }
    }


    /**
     * Below Android M, storage permissions are granted at install, so the result is true. From M
     * on, the check stops at the first permission not granted. With isRequestIfDenied true, a
     * requestCode of -1 throws, and otherwise only the missing permissions are requested. The
     * return value is the state before that request; the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean isPermissionsAllowed(boolean isRequestIfDenied, int requestCode) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        boolean isAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                isAllowed = ContextCompat.checkSelfPermission(getActivity(), permission)
                        == PackageManager.PERMISSION_GRANTED;
                if (!isAllowed) {
                    break;
                }
            }
        }

        if (!isAllowed && isRequestIfDenied) {
            if (requestCode == -1) {
                throw new RuntimeException("Send request code in third parameter");
            }
            requestRequiredPermissions(permissions, requestCode);
        }
        return isAllowed;
    }

    /**
     * Collects only the permissions still denied, so permissions already granted are not requested
     * again. The request itself is only made on M and above.
     */
    private void requestRequiredPermissions(String[] permissions, int requestCode) {
        List<String> notGrantedPermissions = new ArrayList<>();
        String permission;
        for (int index = 0; index < permissions.length; index++) {
            permission = permissions[index];
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    == PackageManager.PERMISSION_DENIED) {
                notGrantedPermissions.add(permission);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] permissionsArray = new String[notGrantedPermissions.size()];
            notGrantedPermissions.toArray(permissionsArray);
            requestPermissions(permissionsArray, requestCode);
        }
    }
    /**
     * Returns false as soon as one result is not PERMISSION_GRANTED. An empty array yields true.
     */
    public boolean isAllPermissionsGranted(int[] grantResults) {
        boolean isGranted = true;
        for (int grantResult: grantResults) {
            isGranted = (grantResult == PackageManager.PERMISSION_GRANTED) ? true : false;
            if (!isGranted) {
                break;
            }
        }
        return isGranted;
    }
    /**
     * Opens an image picker; the chosen image returns with RES_IMAGE and is passed to
     * handleImageRequest.
     */
    public void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RES_IMAGE);
    }
    /**
     * data must not be null; its URI is processed and shown in profileImage, and the saved file is
     * returned.
     */
    public File handleImageRequest(Intent data, String imageName, RoundedImageView profileImage) {
        Uri uri = data.getData();
        return processImage(uri, imageName, profileImage);
    }

    /**
     * Decodes at half size with inSampleSize 2, so a 4000x3000 photo becomes 2000x1500. It then
     * rotates by EXIF, using uri.getPath() as the file path, crops to 600x600, saves a JPEG with
     * imageName as the file name suffix, and shows it. Any exception is logged and imageFile stays
     * null.
     */
    private File processImage(Uri uri, String imageName, RoundedImageView profilePicture) {
        String postImageName = "";
        File imageFile = null;
        postImageName = uri.getPath();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = getBitmapFromUri(uri, options);
            bitmap = scaleCenterCrop(bitmap, 600, 600, postImageName);
            File imageUri = new File(createImageFile(bitmap, imageName));
            imageFile = imageUri;

        } catch (Exception e) {
            Log.e("ERROR", AN_IO_EXCEPTION_WAS_THROWN, e);
        }

        // Resets the image matrix to identity, so no earlier scaling or translation remains on the
        // view.
        Matrix matrix = new Matrix();
        profilePicture.setImageURI(Uri.fromFile(imageFile));
        profilePicture.setImageMatrix(matrix);
        return imageFile;
    }

    /**
     * Opens a read-only descriptor and decodes from it, using options when given and default
     * decoding when options is null. Any failure, including a null descriptor, returns null.
     */
    private Bitmap getBitmapFromUri(Uri uri, BitmapFactory.Options options) {
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor =
                    getActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image;
            if (options != null) {
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            } else {
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            }
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            return null;
        }
    }
}
