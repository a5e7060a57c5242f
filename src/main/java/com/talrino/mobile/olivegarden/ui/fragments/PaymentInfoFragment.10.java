package com.talrino.mobile.olivegarden.ui.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.TalrinoEditTextDialog;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Payment step screen. It shows saved and temporary credit and gift cards in a snapping horizontal
 * carousel, the tip presets and the order totals, and it takes coupon entry.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG = PaymentInfoFragment.class.getSimpleName();
    private boolean giftCard = false;
    private float mCheckTotalAmount;
    private float mTaxAmount;
    private float mSubTotalAmount;
    private float mTipAmount;
    private float mTipValue;
    private float mTotalDueAmount;

    private TextView tvHeaderAmount, tvSubTotalAmount, tvTaxAmount, tvTipAmount, tvTotalAmount;
    private RecyclerView mRecyclerView;

    private PaymentRecycleAdapter mPaymentAdapter;
    private PaymentModeView mPaymentModeView;
    private View fragmentView;
    private TextView tvFivePerValue, tvTenPerValue, tvFifteenPerValue, tvEightTeenPerValue, tvTwentyPerValue;
    private TextView tvAmountDisplayBtm;

    private PaypalRequest mSelectedPaypal;

    private View beforeView;

    private LinearSnapHelper snapHelper;
    private LinearLayoutManager mLayoutManager;
    private int width;


    private GiftCardListModel mSelectedGiftCard;
    private CreditCardSubmitModel mSelectedCreditCard;
    private float mPayableAmountBySelectedGC;


    private boolean splitGiftCard = false;// Stores Gift card is selected for split
    private boolean showRestaurantPay = false;
    private boolean showPayOnline = false;
    private boolean showBothPay = false;
    private boolean showPayPal = false;
    private boolean isCatering = false;
    private boolean isFromMobilePay;
    //order
    private OrdersModel orderModel;
    private CreateOrders createOrders;
    private UserProfileModel userProfileModel;
    private SiteConfigModel mSiteConfig;
    private long prepAndCookTime;
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private boolean isGiftCardDisable = false;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private String newlyAddedCardNumber;
    private int newlyAddedCardPosition = 0;
    private String mNewCard = "New";
    private String mDefaultCard = "Default";
    private String mNoDefaultCard = "";
    /**
     * -1 means no section yet. Section 1 makes the bottom amount show the gift card balance.
     */
    private int currentSection = -1;


    private void setAdapter() {

        mRecyclerView.setAdapter(mPaymentAdapter);
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once. Left registered, it would re-pad and re-scroll the list on every
                // later layout pass.
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                String defaultCreditCard = "";
                int defaultCreditCardPostion = 0;
                String card = "";
                // A newly added card takes precedence over the profile default. Its position and
                // number are cleared afterwards, so the next layout falls back to the default
                // card.
                if (TextUtils.isEmpty(newlyAddedCardNumber)) {
                    if (userProfileModel != null) {
                        defaultCreditCard = userProfileModel.getUserInfo().getDefaultCreditCardPaymentToken();
                    }
                    if (TextUtils.isEmpty(defaultCreditCard)) {
                        card = mNoDefaultCard;

                    } else {
                        defaultCreditCardPostion = getDefaultCreditCardPostion(defaultCreditCard);
                        card = mDefaultCard;

                    }
                } else {
                    defaultCreditCardPostion = newlyAddedCardPosition;
                    card = mNewCard;
                    newlyAddedCardPosition = 0;
                    newlyAddedCardNumber = null;
                }

                if (mLayoutManager.getItemCount() > 0) {
                    // getChildAt indexes the child views currently attached. When no view exists
                    // at that index, centering and the alpha reset are skipped, but setDefault
                    // still runs.
                    beforeView = mRecyclerView.getChildAt(defaultCreditCardPostion);

                    if (beforeView != null) {
                        beforeView.setAlpha(1.0f);

                        // Center the selected card by padding the list on both sides
                        View v = mRecyclerView.getChildAt(defaultCreditCardPostion);
                        int vWidth = v.getWidth();
                        // Equal side padding lets the first or last card sit in the middle. For
                        // example, a 1080 px list with an 800 px card gives 140 px on each side.
                        int nextPadding = (mRecyclerView.getMeasuredWidth() - vWidth) / 2;
                        mRecyclerView.setPadding(nextPadding, 0, nextPadding, 0);
                        mRecyclerView.scrollToPosition(defaultCreditCardPostion);
                    }
                }


                setDefault(card, defaultCreditCardPostion);


            }
        });

        // Created only once. A second helper attached to the same list would find a fling listener
        // already set and fail.
        if (snapHelper == null) {
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(mRecyclerView);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // Acts only once the snap has settled, so the highlight follows the card that
                // actually ended up centered.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(mLayoutManager);

                    // Skips work when the snap lands on the card that was already centered.
                    if (beforeView != centerView && centerView != null) {
                        // The adapter position indexes listBothCard, so the adapter and the list
                        // must keep the same order.
                        int pos = mLayoutManager.getPosition(centerView);
                        Log.e("Snapped Item Position:", "" + pos);


                        // While a gift card split is active, unselected gift cards stay dimmed.
                        // Only other cards, or gift cards already selected, are shown at full
                        // opacity.
                        if (!splitGiftCard || !listBothCard.get(pos).isGiftCard()
                                || listBothCard.get(pos).isSelected()) {
                            centerView.setAlpha(1.0f);
                        }
                        listBothCard.get(pos).setHighlighted(true);


                        // The other highlights are cleared only when a previous card exists. On
                        // the first snap, earlier flags are left as they are.
                        if (beforeView != null) {
                            beforeView.setAlpha(0.5f);


                            clearHighlight(pos);
                        }
                        beforeView = centerView;
                    }
                }
            }
        });
    }

    /**
     * Matches the token case-insensitively and marks the matching credit card as selected. It
     * returns 0 both when nothing matches and when the first card matches.
     */
    private int getDefaultCreditCardPostion(String defaultCreditCard) {
        if (!TextUtils.isEmpty(defaultCreditCard)) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isCreditCard()) {
                    if (listBothCard.get(i).getCcModel().getPaymentCardToken().equalsIgnoreCase(defaultCreditCard)) {
                        listBothCard.get(i).setSelected(true);
                        return i;
                    }


                }
            }
        }
        return 0;
    }

    /**
     * Leaves exactly one card highlighted. A position outside the list clears every highlight.
     */
    public void clearHighlight(int pos) {
        for (int i = 0; i < listBothCard.size(); i++) {
            if (i != pos)
                listBothCard.get(i).setHighlighted(false);
            else {
                listBothCard.get(i).setHighlighted(true);
            }

        }
    }

    private void setPaymentModeView() {
        if (mPaymentModeView == null) {
            mPaymentModeView = new PaymentModeView(requireContext());
            mPaymentModeView.initView(fragmentView);
            mPaymentModeView.setClickListener(this);
        }
        mPaymentModeView.setUpView(showPayOnline, showRestaurantPay, showBothPay, showPayPal, isGiftCardDisable());

    }

    private void clearPaymentModeView() {
        if (mPaymentModeView != null) {
            // Pay-at-restaurant, PayPal and Google Pay selections are fully cleared. For other
            // modes, only the selected look is reset.
            if (mPaymentModeView.isPayAtRestSelected() || mPaymentModeView.isPayPalSelected() || mPaymentModeView.isGooglePaySelected()) {
                mPaymentModeView.clearSelection();

            } else {
                mPaymentModeView.clearSelectedUI();
            }
        }
    }

    private void getCreateOrderModel() {
        // Any failure, such as a missing cache, is logged and the remaining steps are skipped, so
        // the amounts keep their earlier values.
        try {
            createOrders = CacheUtils.getOrderCache(getActivity());
            orderModel = CacheUtils.getOrderDetailCache(getActivity());
            prepAndCookTime = orderModel.getPrepAndCookTime();
            //Catering Item check
            isCatering = OrderUtils.hasCateringItem(orderModel);

            // Amount due starts equal to the check total. Later tip changes are added to
            // mCheckTotalAmount, not to the amount due.
            mTotalDueAmount = mCheckTotalAmount = orderModel.getOrders().getPricingSummary().getTotal();
            mTaxAmount = orderModel.getOrders().getPricingSummary().getTax();
            mSubTotalAmount = orderModel.getOrders().getPricingSummary().getSubTotalWithoutItemDiscount();
            mTipAmount = orderModel.getOrders().getPricingSummary().getTip();
            // Locale.US keeps the decimal point regardless of the device locale.
            tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTaxAmount)));
            tvSubTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
            tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));
            applyCouponDiscount(orderModel);
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    private void addTemporaryCreditCard() {
        //Added temporary CreditCard
        if (OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity()).size() != 0) {
            for (CreditCardSubmitModel creditCardSubmitModel : OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity())) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(creditCardSubmitModel);

                listBothCard.add(paymentBothCardModel);
                // Tokens are recorded so that temporary cards can be told apart from saved ones.
                mNewAddedCardToken.add(creditCardSubmitModel.getPaymentCardToken());
            }
        }
    }

    private void addTemporaryGiftCard() {
        if (OliveGardenApplication.getInstance().getGiftCardGuest(getActivity()).size() != 0) {
            for (GiftCardListModel giftCardListModel : OliveGardenApplication.getInstance().getGiftCardGuest(getActivity())) {
                // Gift cards with no balance, and numbers already in the list, are skipped.
                if (giftCardListModel.getGiftCardBalance() > 0 && !isGiftCardAlreadyExist(giftCardListModel.getGiftCardNumber())) {
                    PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                    paymentBothCardModel.setGiftCard(true);
                    paymentBothCardModel.setGcModel(giftCardListModel);
                    listBothCard.add(paymentBothCardModel);
                }
            }
            setPaymentModeView();

            // Set whenever guest gift cards exist, even if every one of them was skipped above.
            giftCard = true;
        } else {
            giftCard = false;
        }
    }


    private void setValueTip() {

        // Preset amounts for 5, 10, 15, 18 and 20 percent, each computed from the same tip base.
        float tipFivePercentage = mappingTipToUi(5);
        tvFivePerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipFivePercentage)));
        float tipTenPercentage = mappingTipToUi(10);
        tvTenPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipTenPercentage)));
        float tipFifteenPercentage = mappingTipToUi(15);
        tvFifteenPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipFifteenPercentage)));
        float tipEighteenPercentage = mappingTipToUi(18);
        tvEightTeenPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipEighteenPercentage)));
        float tipTwentyPercentage = mappingTipToUi(20);
        tvTwentyPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipTwentyPercentage)));

    }

    /**
     * Also overwrites mTipValue with the last computed preset. The tip base uses subtotal and tax,
     * with the delivery fee passed as 0; the site config decides whether tax is included.
     */
    private float mappingTipToUi(int percent) {
        if (mSiteConfig == null)
            mSiteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity());

        float totalPayment = CommonUtils.getTotalPaymentForTip(mSubTotalAmount, mTaxAmount, 0, mSiteConfig.isIncludeTaxForTip(), mSiteConfig.isIncludeDeliveryFeeForTip());
        mTipValue = calculateValueFromPercentage(totalPayment, percent);
        return mTipValue;
    }

    // Update the tip and recalculate the amounts due
    private void updateTipAmount(float amount) {
        // Rounds to cents before the value is reused, e.g. 6.666 becomes 6.67.
        mTipAmount = Float.parseFloat(String.format(Locale.US, "%.2f", amount).replace(",", "."));
        // Example: a check of 50.00 with a 9.00 tip and 20.00 already covered by a gift card
        // leaves 39.00 due.
        mTotalDueAmount = (mCheckTotalAmount + mTipAmount);
        if (mPayableAmountBySelectedGC > 0) {
            //remove the paid amount by gift card here
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
        }
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        // Bottom amount: with no gift card it is the full amount due. During a split with no other
        // method chosen, it is the gift card balance. Otherwise it is the amount due, or the
        // balance when the due exceeds it and section 1 is current.
        if (mSelectedGiftCard == null) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        } else {
            if (splitGiftCard) {
                if (mSelectedCreditCard == null && mSelectedPaypal == null && !mPaymentModeView.isGooglePaySelected()) {
                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
                } else {
                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                }
            } else {
                if (mTotalDueAmount < mSelectedGiftCard.getGiftCardBalance() && !splitGiftCard) {
                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                } else {
                    if (currentSection == 1) {
                        tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");

                    } else {


                        tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                    }
                }
            }
        }
        // If the tip change leaves nothing due, the selected gift card is dropped.
        if (mTotalDueAmount <= 0 && mSelectedGiftCard != null) {
            removeSelectedGiftCard();
        }

    }

    /**
     * Display the coupon entry dialog
     */
    private void couponPopUp() {
        final TalrinoEditTextDialog talrinoEditTextDialog = new TalrinoEditTextDialog(getActivity());
        talrinoEditTextDialog.setText("");
        // Coupon codes are limited to 30 characters.
        talrinoEditTextDialog.setEditTextMaxLength(30);
        talrinoEditTextDialog.createDialog(getString(R.string.enter_coupon), true, new TalrinoEditTextDialog.onDialogEditTextClick() {
                    @Override
                    public void onClickOk(String dialogMessage) {
                        // The dialog can return after the fragment is detached, so nothing is
                        // touched in that case.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // Whitespace-only input shows the invalid coupon error. Otherwise the
                        // untrimmed text is passed on to the mobile-pay or pay-online coupon flow.
                        if (dialogMessage.trim().length() > 0) {
                            if (isFromMobilePay) {
                                mobilePayApplyCouponProcess(dialogMessage);
                            } else {

                                addOrRemoveCouponCodePayOnline(dialogMessage, true); //Pay Online coupon
                            }
                        } else {
                            CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");
                        }
                        talrinoEditTextDialog.dismiss();

                    }

                    @Override
                    public void OnClickCancel() {
                        talrinoEditTextDialog.dismiss();

                    }
                }


                , getActivity().getString(R.string.applyCap));

    }


}
