package com.talrino.mobile.olivegarden.ui.fragments;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Payment tab covering tip choice, the list of saved and temporary cards, the login prompt for
 * guests, and resume handling after external payment or pickup-time flows.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener,
        ApiResponseListener, ViewPagerClickListener {
    private static final String TAG = PaymentInfoFragment.class.getSimpleName();
    private TextView tvEightTeenPer, tvEightTeenPerValue, tvCustom, tvNoTip, tvTipAmount,
            tvFivePer, tvFivePerValue, tvTenPer, tvTenPerValue, tvFifteenPer, tvFifteenPerValue, tvTwentyPer, tvTwentyPerValue;
    private boolean isUserLoggedin, isTimeSelected, isCapMan;
    private boolean isEnableFraudProtectForApp;
    private boolean isFromMobilePay;
    private View oldView = null;
    private boolean isLoginClick = false, giftCard = false, splitGiftCard = false;
    private boolean showRestaurantPay = false;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private String value = "";
    private List<CreditCardSubmitModel> listCreditCard = new ArrayList<>();
    private List<GiftCardListModel> listGiftCard = new ArrayList<>();
    private int giftvalue = 0;
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    /**
     * Only the last token is read when locating a new card.
     */
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private boolean mIsPayPalActive = false;
    private boolean mIsGooglePayActive = false;
    /**
     * Reset to 0 after each refresh that notifies an existing adapter.
     */
    private int newlyAddedCardPosition = 0;
    private boolean mIsAppPausedMpayFlow;
    private boolean mSmartPayPaymentInProgress = false;
    private String newlyAddedCardNumber;
    private ConstraintLayout savedCardsContainer;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private EditText edtTipAmount;
    private PaymentRecycleAdapter mPaymentAdapter;
    private String mNewCard = "New";
    private String mNoDefaultCard = "";
    private LinearLayout mSendReceiptEmailLayout;
    private String mPaymentCode;
    private PaymentModeView mPaymentModeView;
    private View mTaxView;
    private float mTipValue;
    private SiteConfigModel siteConfigModel;

    /**
     * The caller sets value first. This method restyles the previous selection, highlights the
     * tapped view, and then recomputes the tip from value.
     */
    public void setSelectedTipUI(View view) {
        if (oldView != null) {
            oldView.setBackgroundResource(R.drawable.border_amt_tip);
        }
        view.setBackgroundResource(R.drawable.bg_tip_gradient);
        // These are exact, case-sensitive literals. Any other value leaves every text color
        // unchanged, and only the backgrounds move.
        switch (value) {
            case "5%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.white));
                tvFivePer.setTextColor(getResources().getColor(R.color.white));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "10%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "15%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "18%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "20%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.white));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "Custom":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.white));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "No Gratuity":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        // Kept so the next selection can restore this view's border.
        oldView = view;
        updatingTipValue(value);
    }


    private void updatingTipValue(String value){
        Log.d(TAG, "updatingTipValue: "+value);
        // This starts from the preset layout, and only the custom branch below swaps back to the
        // editable field.
        edtTipAmount.setVisibility(View.GONE);
        tvTipAmount.setVisibility(View.VISIBLE);
        // Matching uses the localized string resources and ignores case. Every preset keeps the
        // editable field hidden and shows the computed amount.
        if (value.equalsIgnoreCase(getString(R.string.five_per))) {
            mappingTipToUi(5);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.ten_per))) {
            mappingTipToUi(10);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.fifteen_per))) {
            mappingTipToUi(15);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.eighteen_per))) {
            mappingTipToUi(18);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.twenty_per))) {
            mappingTipToUi(20);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.notip))) {
            mappingTipToUi(0);
            updateTipAmount(mTipValue);
        }else{
            edtTipAmount.setVisibility(View.VISIBLE);
            tvTipAmount.setVisibility(View.GONE);
            // The custom labels in either language are not amounts, so they leave the field's text
            // alone. Any other unmatched value is written into the field as the amount.
            if (!value.equalsIgnoreCase("Personalizado") && !value.equalsIgnoreCase("Custom")) {
                edtTipAmount.setText(value);
            }
            // An empty field passes zero to updateTipAmount without changing mTipValue.
            if(!CommonUtils.isEmptyTextOrNull(edtTipAmount.getText().toString())) {
                // Only "$" is stripped, so "$7.5" parses to 7.5f. Text with a comma or other
                // characters makes Float.valueOf throw NumberFormatException.
                mTipValue = Float.valueOf(edtTipAmount.getText().toString().replace("$", ""));
                updateTipAmount(mTipValue);
            }else{
                updateTipAmount(0f);
            }
        }
        // Locale.US keeps the decimal separator a period whatever the device locale, so 7.5f
        // becomes "7.50" before the dollar formatting.
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipValue)));
        setValueTip();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The resource and string lookups below need an attached fragment, so a detached tab does
        // nothing.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        onAnalyticsStateCalled();
        setHeaderContent(true, getResources().getString(R.string.payment_title), true, false);
        hideFooterMenu();
        // On this path the rest of the refresh is skipped. Both flags are cleared so the
        // pickup-time dialog appears at most once per return, and only when no time was picked.
        if (isCapMan) {
            isCapMan = false;
            if (!isTimeSelected) {
                showChangeInPickupTimeDialog("", "");
            }
            isTimeSelected = false;
        } else {
            isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
            if (isUserLoggedin) {
                checkCardAcknowledgement();
            }
            if (!isUserLoggedin) {
                // Guests get a login link. isLoginClick records that login was started here, so
                // the block below reloads the cards once the user comes back signed in.
                setTextLayout(true, getString(R.string.login), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isLoginClick = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("FROM_PICKUP", "true");
                        getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment
                                .instantiate(getActivity(), LoginFragment.class.getName(), bundle));
                    }
                });
            }
            if (isUserLoggedin && isLoginClick && CommonUtils.isNetworkAvailable(getActivity())) {
                // With no tip chosen yet, fifteen percent is preselected.
                getTipPercentage(CommonUtils.isEmptyTextOrNull(value) ? getString(R.string.fifteen_per) : value);
                isLoginClick = false;
                // Selections are cleared because setPaymentCardsView rebuilds the card list for
                // the signed-in user.
                mSelectedCreditCard = null;
                mSelectedGiftCard = null;
                giftCard = false;
                removeSelectedGiftCard();
                setPaymentCardsView();
            }
            // While either external payment flag is set, the refresh is skipped and the flags are
            // only cleared, so the next resume takes the normal path.
            if (!mIsPayPalActive && !mIsGooglePayActive) {
                // The pay-at-restaurant amount stays visible while a gift card split or a newly
                // added card is pending.
                if (!splitGiftCard && TextUtils.isEmpty(newlyAddedCardNumber)) {
                    hidePayAtRestAmount();
                }
                if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                    setPaymentCardsView();
                }

                mTaxView.setVisibility(View.GONE);

                setTipClickTrue();
                // siteConfigModel is dereferenced here without a null check, so it must be set
                // before the tab resumes on this path.
                isEnableFraudProtectForApp = siteConfigModel.isFraudProtectAppEnabled();
                setValueTip();
                // The payment mode is kept while a smart-pay payment is in progress, or when
                // pay-at-restaurant, PayPal or Google Pay is chosen. Otherwise it is cleared.
                if (!mSmartPayPaymentInProgress) {
                    if (mPaymentModeView != null && !mPaymentModeView.isPayAtRestSelected() && !mPaymentModeView.isPayPalSelected() && !mPaymentModeView.isGooglePaySelected()) {
                        clearPaymentModeView();
                    }
                }

                // This runs only on resuming a paused mobile-pay flow. Signed-in users get the
                // receipt email field hidden, and guests refetch payment details with
                // mPaymentCode.
                if (isFromMobilePay && mIsAppPausedMpayFlow) {
                    if (isUserLoggedin) {
                        mSendReceiptEmailLayout.setVisibility(View.GONE);
                    } else {
                        checkPaymentDetails();
                    }
                }
            } else {
                mIsPayPalActive = false;
                mIsGooglePayActive = false;
                MainActivity.mPaypalIsInProgress = false;
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    dismissProgressDialog();
                }
            }
        }
    }

    private void checkPaymentDetails() {
        String code = mPaymentCode;
        startGettingPaymentDetails(code);
    }

    /**
     * All three lists are emptied before rebuilding, since skipping this would duplicate cards on
     * every refresh. Signed-in users are filled from the profile service, and guests get only the
     * temporary entries.
     */
    private void setPaymentCardsView() {
        listCreditCard.clear();
        listGiftCard.clear();
        listBothCard.clear();

        if (isUserLoggedin) {
            updateUserProfileFromService();
        } else {
            setGuestPaymentCards();
        }
    }

    private void setUserPaymentCards() {
        // Gift cards with a zero or negative balance are left out of the list.
        giftvalue = 0;
        if (!listGiftCard.isEmpty()) {
            for (int i = 0; i < listGiftCard.size(); i++) {
                if (listGiftCard.get(i).getGiftCardBalance() > 0) {
                    GiftCardListModel model = listGiftCard.get(i);
                    // This sets the country and display name on the model held in listGiftCard
                    // itself.
                    model.setCountry("US");
                    model.setGiftCardName(getString(R.string.gift_card));

                    PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                    paymentBothCardModel.setGiftCard(true);
                    paymentBothCardModel.setGcModel(model);
                    listBothCard.add(paymentBothCardModel);
                }
            }

            // If no gift card has a balance, the list is built from credit cards instead.
            // Otherwise only the gift cards are added here.
            if (listBothCard.isEmpty()) {
                populateCreditCardData();
            }else {
                setDefaultPaymentMethod();
            }
        } else {
            populateCreditCardData();
        }
    }

    /**
     * List order is fixed: temporary gift card, then saved credit cards in their given order, then
     * temporary credit card. With no saved cards, only the two temporary entries are added.
     */
    private void populateCreditCardData() {
        if (!listCreditCard.isEmpty()) {
            addTemporaryGiftCard();
            for (int i = 0; i < listCreditCard.size(); i++) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(listCreditCard.get(i));

                listBothCard.add(paymentBothCardModel);
            }

            addTemporaryCreditCard();
        } else {
            addTemporaryGiftCard();
            addTemporaryCreditCard();
        }
        setRecyclerCardView();
    }

    /**
     * This method is used to set the guest user payment cards
     */
    private void setGuestPaymentCards() {
        addTemporaryGiftCard();
        addTemporaryCreditCard();

        setRecyclerCardView();
    }

    /**
     * The adapter is created once and later handed the rebuilt list.
     */
    private void setRecyclerCardView() {
        if (mPaymentAdapter == null) {
            mPaymentAdapter = new PaymentRecycleAdapter(getContext(), listBothCard, this);
        } else {
            mPaymentAdapter.setmAryListBothCards(listBothCard);
        }

        setPaymentModeView();
        // An empty list hides the saved-cards container and passes mNoDefaultCard at position 0.
        if (listBothCard.size() > 0) {
            if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                newlyAddedCardPosition = getNewlyAddedCardPosition(newlyAddedCardNumber);
                // A newly added card is both highlighted and selected, while the plain default
                // only highlights the first entry.
                listBothCard.get(newlyAddedCardPosition).setHighlighted(true);
                listBothCard.get(newlyAddedCardPosition).setSelected(true);
                // During a gift card split, the previously selected gift card is marked selected
                // as well.
                if (splitGiftCard) {
                    checkIsGiftCardSelected();
                }
            } else if (splitGiftCard) {
                checkIsGiftCardSelected();
            } else {
                listBothCard.get(0).setHighlighted(true);
            }

            // The first bind goes through setAdapter, and later refreshes notify the existing
            // adapter.
            if (mRecyclerView.getAdapter() == null) {
                setAdapter();
            } else {
                mPaymentAdapter.notifyDataSetChanged();
                // The scroll and setDefault still use the new card's position. Both values are
                // reset afterwards so the next refresh does not pick the same card again.
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, newlyAddedCardPosition);
                setDefault(mNewCard, newlyAddedCardPosition);
                newlyAddedCardPosition = 0;
                newlyAddedCardNumber = null;
            }

            // When showRestaurantPay is set, the saved cards stay hidden even if present.
            if (!showRestaurantPay) {
                savedCardsContainer.setVisibility(View.VISIBLE);
            } else {
                savedCardsContainer.setVisibility(View.GONE);
            }
        } else {
            savedCardsContainer.setVisibility(View.GONE);
            setDefault(mNoDefaultCard, 0);
        }
    }

    /**
     * Returns the index of the newly added card. A credit card is matched by token and a gift card
     * by number, whichever comes first in list order.
     */
    private int getNewlyAddedCardPosition(String cardNumber) {
        for (int i = 0; i < listBothCard.size(); i++) {
            if (listBothCard.get(i).isCreditCard()) {
                String paymentCardToken = listBothCard.get(i).getCcModel().getPaymentCardToken();
                // Only the most recently added token is compared, so mNewAddedCardToken needs at
                // least one entry whenever the list holds a credit card. Earlier tokens are never
                // read.
                if (paymentCardToken.equalsIgnoreCase(mNewAddedCardToken.get(mNewAddedCardToken.size() - 1))) {
                    return i;
                }
            }

            if (listBothCard.get(i).isGiftCard()) {
                if (cardNumber.equals(listBothCard.get(i).getGcModel().getGiftCardNumber())) {
                    return i;
                }
            }
        }

        // With no match the first entry is used, so the first card is highlighted and selected
        // instead.
        return 0;
    }

    /***
     * This method is to check if gift card is selected, then show it as selected
     */
    private void checkIsGiftCardSelected() {
        // Gift cards are matched by number, and only the first match is selected. It is
        // highlighted only at index 0, and with no selected gift card nothing changes.
        if (mSelectedGiftCard != null) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isGiftCard()) {
                    if (mSelectedGiftCard.getGiftCardNumber()
                            .equals(listBothCard.get(i).getGcModel().getGiftCardNumber())) {
                        listBothCard.get(i).setSelected(true);
                        if (i == 0) {
                            listBothCard.get(i).setHighlighted(true);
                        }
                        checkCardDetails(i);
                        break;
                    }
                }
            }
        }
    }

}
