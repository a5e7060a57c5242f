package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.IndicatorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.TimeModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;
import com.squareup.picasso.Picasso;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnPairingAndRecommendationListener {
    private static final String TAG = MenuItemDetailsFragment.class.getSimpleName();
    private MenuDetails mMenuDetails;
    private String pageName;
    private String menuId;
    private boolean isAddToChart = false;
    private Boolean isLogin = false;
    private LinearLayout mTooltipLayoutContent;
    private ImageView mVegetarianTooltip;
    private NestedScrollView scrollContentView;
    private LinearLayout containerImageComplex;
    private ViewGroup transitionsContainerImage;
    private ImageView imageFull;
    private RestaurantDetail restaurantDetail;
    private String phoneNumberOrderServices;
    private CreateOrders tempOrders;

    private boolean isFromShoppingCart = false;
    private boolean isFromUpsellMenu;
    private boolean showed = false;
    private boolean isZoomMode;
    private boolean isLoadingMenuImage = false;
    private ImageView menuItemDetailsDefaultImage;
    private ImageView chefSpecialityTooltip;
    private ImageView tasteMediterraneanTooltip;
    private ImageView gluteenSensitiveTooltip;
    private LinearLayout newItemContent;
    private boolean isFromShoppingCartRecommendation;
    private boolean isFromRecommendation;
    private LinearLayout backgroundSodiumLogo;
    private ImageView sodiumLogo;
    private boolean isPhillyLocation;

    private void createOrderOfflineProcess(OrdersModel response) {
        LOG.e(TAG + "response", CommonUtils.convertClassToJson(response));

        if (isFromUpsellMenu) {
            UpsellManager.trackActionAddToCartUpsell(mMenuDetails, pageName);
        } else {
            // The flag is negated here, so this receives true when the order is not an
            // add-to-cart.
            analyticAddToCart(!isAddToChart);
        }
        if (isFromRecommendation) {
            SmartRecommendationAnalytics.addRecommendedProductIdInCart(requireContext(), menuId);
        }

        // The lunch availability check runs before the response is cached below.
        CommonUtils.checkLunchMenuAvailability(response, restaurantDetail, getContext(), TAG);

        LOG.e(TAG + "response", CommonUtils.convertClassToJson(response));
        PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(getActivity(), isLogin);
        if (OrderUtils.hasCateringItem(response)) {
            PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
        }
        CacheUtils.setOrderDetailCache(getActivity(), response);
        // The cached order detail comes from the response, and the order itself from tempOrders.
        CacheUtils.updateOrder(getActivity(), tempOrders);
        Bundle bundle = new Bundle();
        vibrate();
        // isAddToChart takes priority over the other origin flags; only one navigation path runs.
        if (isAddToChart) {
            setCartAddedTextViewText(getString(R.string.added));
            dismissProgressDialog();
            onShowToastAddedChart();
        } else if (isFromShoppingCart) {
            getTabFragmentManager().popFragmentInCurrentTab();
        } else if (isFromUpsellMenu || isFromShoppingCartRecommendation) {
            // The cart flag is set before popping so the screen underneath can read it.
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
            getTabFragmentManager().popFragmentInCurrentTab();
        } else {
            ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) instantiate(getActivity(), ShoppingCartFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(shoppingCartFragment);
        }
    }

    private void vibrate() {
        if (getActivity() != null) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The vibration lasts 100 ms.
                vibrator.vibrate(100);
            }
        }
    }

    private void onShowToastAddedChart() {
        try {
            Intent data = new Intent();
            // The result goes straight to the target fragment; with no target, the exception is
            // logged and back is still pressed.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            getActivity().onBackPressed();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            getActivity().onBackPressed();
        }
    }

    public void doResizeTextView(final CustomTextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        // The tag keeps the untruncated text from the first call only, and both expand and
        // collapse restore the text from it.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                String text;
                int lineEndIndex;
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself so it truncates only once per call; otherwise every
                // later layout pass would truncate again.
                obs.removeGlobalOnLayoutListener(this);
                // A maxLine of -1 leaves the full text showing, with no link added.
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    // Cuts the text at the end of line maxLine, then backs off by the length of
                    // expandText to make room for "... " plus the link. For example, with a line
                    // end of 120 and a 9-character expandText, it keeps 112 characters.
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + "... " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The truncated text is parsed as HTML again, and the clickable span is placed
                    // on the first occurrence of expandText.
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final CustomTextView tv, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        TypedArray attributes = getActivity().obtainStyledAttributes(null, R.styleable.TypefaceTextView);
        // Type 2 is used when the attribute is absent.
        int type = attributes.getInteger(0, 2);
        final Typeface typeface = FontEnum.getTypefaceByValue(getActivity(), type);
        if (str.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getActivity().getResources().getColor(R.color.red_color));
                    ds.setTypeface(typeface);
                }

                @Override
                public void onClick(View widget) {
                    // Taps on the link do nothing while in zoom mode.
                    if (isZoomMode) return;
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Expanding re-runs the resize with no line limit; the else branch below
                        // collapses back to 3 lines.
                        doResizeTextView(tv, -1, spanableText, false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        doResizeTextView(tv, 3, spanableText, true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    private void setTooltipIndicator(List<IndicatorModel> indicatorModelList) {
        mTooltipLayoutContent.setVisibility(View.VISIBLE);
        for (int i = 0; i < indicatorModelList.size(); i++) {
            String indicatorCode = indicatorModelList.get(i).getIndicatorCode().getIndicatorCode();
            String longDescription = indicatorModelList.get(i).getIndicatorCode().getLongDescription();
            String imageUrl = indicatorModelList.get(i).getIndicatorCode().getImageUrl();
            TimeModel effectiveDate = indicatorModelList.get(i).getEffectiveDate();
            // A missing effective date or time gives 0; any present time must be a numeric string
            // for Long.parseLong.
            long effectiveDateValue = 0;
            if (effectiveDate != null) {
                if (indicatorModelList.get(i).getEffectiveDate().getTime() != null)
                    effectiveDateValue = Long.parseLong(indicatorModelList.get(i).getEffectiveDate().getTime());
            }
            long expirationDateValue = 0;
            if (indicatorModelList.get(i).getExpirationDate() != null) {
                if (indicatorModelList.get(i).getExpirationDate().getTime() != null)
                    expirationDateValue = Long.parseLong(indicatorModelList.get(i).getExpirationDate().getTime());
            }
            boolean isValid = RestaurantHourUtil.getInstance().validateWeeklyHourInterval(Calendar.getInstance(), effectiveDateValue, expirationDateValue);
            if (isValid) {

                setTooltipIcon(indicatorCode, longDescription, imageUrl);
            }
        }

    }

    public void setTooltipIcon(String indicatorCode, String description, String imageUrl) {
        // This flag is reset on every call, so it reflects only the latest indicator passed in.
        isPhillyLocation = false;
        // Unknown codes fall through the switch with no effect.
        switch (indicatorCode) {
            case "V":
                mVegetarianTooltip.setVisibility(View.VISIBLE);
                mVegetarianTooltip.setOnClickListener(this);
                // A width of 0 lets Picasso keep the aspect ratio while the height is fixed at
                // 20dp.
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(mVegetarianTooltip);
                break;
            case "LH":
                chefSpecialityTooltip.setVisibility(View.VISIBLE);
                chefSpecialityTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(chefSpecialityTooltip);
                break;
            case "LIF":
                tasteMediterraneanTooltip.setVisibility(View.VISIBLE);
                tasteMediterraneanTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(tasteMediterraneanTooltip);
                break;
            case "LH_GS":
                gluteenSensitiveTooltip.setVisibility(View.VISIBLE);
                gluteenSensitiveTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(gluteenSensitiveTooltip);
                break;
            // This shares sodiumLogo with "Sodium"; only the background color behind it differs.
            case "LH-Sodium Philly":
                isPhillyLocation = true;
                backgroundSodiumLogo.setVisibility(View.VISIBLE);
                backgroundSodiumLogo.setBackgroundColor(getResources().getColor(R.color.black_90));
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            case "Sodium":
                backgroundSodiumLogo.setVisibility(View.VISIBLE);
                backgroundSodiumLogo.setBackgroundColor(getResources().getColor(R.color.white));
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            case "NI":
                newItemContent.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void showPopUpMaximumQuantity() {
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String messageNotice = getResources().getString(R.string.message_order_qty_amt_threshold, phoneNumberOrderServices);
        dialog.createDialog(getResources().getString(R.string.title_order_qty_amt_threshold),
                messageNotice,
                getResources().getString(R.string.call_popup_button),
                getResources().getString(R.string.return_popup_button));
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCallingPermission(false);
            }
        });
        if (!dialog.isShowing()) dialog.show();
    }

    public void checkCallingPermission(boolean isRestaurantPhone) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 144);
        } else {
            if (isRestaurantPhone) {
                callIntent(restaurantDetail.getPhoneNumber());
            } else {
                callIntent(phoneNumberOrderServices);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 144 must match the request code in checkCallingPermission. After a grant, this
            // always dials the order-services number, whichever number was asked for.
            case 144:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callIntent(phoneNumberOrderServices);
                }
                break;
            default:
                break;
        }
    }

    public void showFullImageContent() {
        containerImageComplex.setVisibility(View.INVISIBLE);
        transitionsContainerImage.setVisibility(View.VISIBLE);
        imageFull.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();
        // The image starts 150dp above its resting place, shifted further by the current scroll,
        // and animates down to a margin of 0.
        params.topMargin = dpToPx(-150) - scrollContentView.getScrollY();
        transitionsContainerImage.requestLayout();

        ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLoadingMenuImage) hideFullImageContent();
                enableZoomy();
            }
        });
        // While the menu image is still loading, the show jumps instantly, and onAnimationEnd then
        // slides it back out.
        if (isLoadingMenuImage) {
            animator.setDuration(0);
        } else {
            animator.setDuration(800);
        }
        animator.start();

    }

    private void hideFullImageContent() {
        int scrollY = dpFromPx(scrollContentView.getScrollY());
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();

        // Converting the scroll to dp and back reproduces the start offset used in
        // showFullImageContent. At density 2.625 with a scroll of 100px, it gives 38dp, and
        // dpToPx(-188) = -493, the same as -393 - 100.
        ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, dpToPx(-150 - scrollY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                containerImageComplex.setVisibility(View.VISIBLE);
                transitionsContainerImage.setVisibility(View.GONE);
                imageFull.setVisibility(View.GONE);
                isLoadingMenuImage = false;
                enableZoomy();
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    private static int dpToPx(int dp) {
        // This uses the system display metrics and truncates toward zero; for example, 20dp at
        // density 2.625 gives 52px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpFromPx(final float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    private void onTapMenuImage() {
        // The full image opens only when both the full image and the default image are hidden.
        if (imageFull.getVisibility() == View.GONE && menuItemDetailsDefaultImage.getVisibility() == View.GONE) {
            showFullImageContent();
            showed = true;
            enableScroll(false);
        } else {
            hideFullImageContent();
            showed = false;
            enableScroll(true);
        }
    }

    private void enableScroll(final boolean enable) {
        scrollContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, which blocks scrolling. Each call replaces
                // the previous listener.
                return !enable;
            }
        });
    }

    private void onMenuImageFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1 == null || e2 == null) return;

        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();

        // Screen y grows downward, so y1 - y2 flips it to the usual math angle: 90 is a straight
        // upward swipe and -90 a straight downward one. For example, (100,300) to (100,100) gives
        // atan2(200, 0) = 90, which hides the image.
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));

        // The exact values -45, -135, 180 and -180 match no branch, so those swipes are ignored
        // like horizontal ones.
        if ((angle > -45) & (angle <= 45)) {
            // Horizontal swipes are ignored

        } else if ((angle >= 135) & (angle < 180) || (angle < -135) & (angle > -180)) {
            // Horizontal swipes are ignored

        } else if ((angle < -45) & (angle >= -135)) {
            // The showed flag stops a repeated downward swipe from restarting the show animation.
            if (showed) return;
            showFullImageContent();
            showed = true;

        } else if ((angle > 45) & (angle <= 135)) {
            if (!showed) return;
            hideFullImageContent();
            showed = false;
        }

    }

    private void navigateBackToMenuCategory() {
        dismissProgressDialog();
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            // The error dialog appears only when the network is up; the pop below always runs.
            if (mMenuDetails.getError() != null) {
                CommonUtils.showServiceOffDialog(getActivity(), mMenuDetails.getError().getMessage());
            } else {
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    public void analyticFavoriteMenu() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.linkName", "favorites");
        map.put("talrino.lh.traffic.pagename", pageName);
        map.put("talrino.lh.traffic.linkClick", "1");
        map.put("talrino.lh.orderToGo.item", mMenuDetails.getName());
        map.put("talrino.lh.orderToGo.favoritemeal", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, map);
    }

}
