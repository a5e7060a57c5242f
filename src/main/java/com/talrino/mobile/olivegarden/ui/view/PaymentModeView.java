package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.view.View;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Runs the row of payment choices on the payment screen, besides the card carousel: "add credit
 * card", "add gift card", "pay at the restaurant", PayPal and Google Pay. The views live in the
 * payment screen's layout; {@link #initView(View)} finds them there.
 * <p>
 * Adding a card opens the matching screen. The other three are exclusive choices: tapping one
 * selects it (and tells the payment screen, which then drops any chosen card), tapping it again
 * clears it. {@link #setUpView} shows only the choices the restaurant and site allow.
 */
public class PaymentModeView implements View.OnClickListener {

    private static final String TAG = PaymentModeView.class.getSimpleName();

    /** Opacity of a choice that cannot be used right now. */
    private static final float DISABLED_ALPHA = 0.5f;

    /** The exclusive payment choices. */
    private enum Mode {
        NONE, PAY_AT_RESTAURANT, PAYPAL, GOOGLE_PAY
    }

    private final Context mContext;
    private PaymentInfoFragment mPaymentFragment;

    private View mAddCreditCard;
    private View mAddGiftCard;
    private View mPayAtRestaurant;
    private View mPayPal;
    private View mGooglePay;

    private Mode mSelectedMode = Mode.NONE;
    /** Set by enableGooglePayButton: Google Pay may be offered. */
    private boolean mGooglePayEnabled;
    /** Whether the online choices (cards and wallets) are offered, from setUpView. */
    private boolean mOnlineAllowed = true;
    private boolean mGiftCardDisabled;

    public PaymentModeView(Context context) {
        mContext = context;
    }

    /** Finds the choice views in the payment screen's layout. */
    public void initView(View root) {
        mAddCreditCard = root.findViewById(R.id.payment_mode_add_credit_card);
        mAddGiftCard = root.findViewById(R.id.payment_mode_add_gift_card);
        mPayAtRestaurant = root.findViewById(R.id.payment_mode_pay_at_restaurant);
        mPayPal = root.findViewById(R.id.payment_mode_paypal);
        mGooglePay = root.findViewById(R.id.payment_mode_google_pay);
        for (View view : new View[]{mAddCreditCard, mAddGiftCard, mPayAtRestaurant, mPayPal, mGooglePay}) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        if (mGooglePay != null) {
            mGooglePay.setVisibility(View.GONE);
        }
    }

    /** The payment screen that carries out the choices. */
    public void setClickListener(PaymentInfoFragment paymentFragment) {
        mPaymentFragment = paymentFragment;
    }

    /**
     * Shows the choices allowed for this order.
     *
     * @param showPayOnline     only online payment is allowed
     * @param showRestaurantPay only paying at the restaurant is allowed
     * @param showBothPay       both are allowed
     * @param showPayPal        PayPal is allowed (with online payment)
     * @param giftCardDisabled  no (further) gift card can be added now
     */
    public void setUpView(boolean showPayOnline, boolean showRestaurantPay, boolean showBothPay,
                          boolean showPayPal, boolean giftCardDisabled) {
        mOnlineAllowed = showPayOnline || showBothPay;
        boolean restaurantAllowed = showRestaurantPay || showBothPay;
        mGiftCardDisabled = giftCardDisabled;

        setVisible(mAddCreditCard, mOnlineAllowed);
        setVisible(mAddGiftCard, mOnlineAllowed);
        setVisible(mPayAtRestaurant, restaurantAllowed);
        setVisible(mPayPal, mOnlineAllowed && showPayPal);
        setVisible(mGooglePay, mOnlineAllowed && mGooglePayEnabled);
        if (mAddGiftCard != null) {
            mAddGiftCard.setEnabled(!giftCardDisabled);
            mAddGiftCard.setAlpha(giftCardDisabled ? DISABLED_ALPHA : 1f);
        }
        // A choice that is no longer offered cannot stay selected.
        if ((mSelectedMode == Mode.PAY_AT_RESTAURANT && !restaurantAllowed)
                || (mSelectedMode == Mode.PAYPAL && !isVisible(mPayPal))
                || (mSelectedMode == Mode.GOOGLE_PAY && !isVisible(mGooglePay))) {
            clearSelection();
        }
        refreshSelectedLook();
    }

    /** Offers Google Pay (when online payment is allowed). */
    public void enableGooglePayButton() {
        mGooglePayEnabled = true;
        setVisible(mGooglePay, mOnlineAllowed);
    }

    /** Withdraws Google Pay, e.g. for a pickup day it does not cover. */
    public void disableGooglePayButton() {
        mGooglePayEnabled = false;
        if (mSelectedMode == Mode.GOOGLE_PAY) {
            mSelectedMode = Mode.NONE;
            refreshSelectedLook();
        }
        setVisible(mGooglePay, false);
    }

    /** True when Google Pay is on offer. */
    public boolean ismGPayVisible() {
        return isVisible(mGooglePay);
    }

    /** Selects Google Pay, as a tap on it would. */
    public void selectGooglePay() {
        if (ismGPayVisible() && mSelectedMode != Mode.GOOGLE_PAY) {
            select(Mode.GOOGLE_PAY);
        }
    }

    public boolean isGooglePaySelected() {
        return mSelectedMode == Mode.GOOGLE_PAY;
    }

    public boolean isPayAtRestSelected() {
        return mSelectedMode == Mode.PAY_AT_RESTAURANT;
    }

    public boolean isPayPalSelected() {
        return mSelectedMode == Mode.PAYPAL;
    }

    /**
     * Drops the selected choice and undoes what it set on the payment screen (wallet button, "pay
     * at restaurant" amounts), so that a card can be used instead.
     */
    public void clearSelection() {
        Mode previous = mSelectedMode;
        mSelectedMode = Mode.NONE;
        refreshSelectedLook();
        undo(previous);
    }

    /** Resets the look of all choices to "not selected", without telling the payment screen. */
    public void clearSelectedUI() {
        mSelectedMode = Mode.NONE;
        refreshSelectedLook();
    }

    @Override
    public void onClick(View view) {
        if (mPaymentFragment == null) {
            LOG.d(TAG, "No payment screen attached");
            return;
        }
        if (view == mAddCreditCard) {
            mPaymentFragment.addCreditCard();
        } else if (view == mAddGiftCard) {
            if (!mGiftCardDisabled) {
                mPaymentFragment.openGiftCardReCaptcha();
            }
        } else if (view == mPayAtRestaurant) {
            toggle(Mode.PAY_AT_RESTAURANT);
        } else if (view == mPayPal) {
            toggle(Mode.PAYPAL);
        } else if (view == mGooglePay) {
            toggle(Mode.GOOGLE_PAY);
        }
    }

    private void toggle(Mode mode) {
        if (mSelectedMode == mode) {
            clearSelection();
        } else {
            select(mode);
        }
    }

    /** Undoes the current choice and applies the new one on the payment screen. */
    private void select(Mode mode) {
        Mode previous = mSelectedMode;
        mSelectedMode = mode;
        refreshSelectedLook();
        undo(previous);
        if (mPaymentFragment == null) {
            return;
        }
        switch (mode) {
            case PAY_AT_RESTAURANT:
                mPaymentFragment.payAtRest();
                break;
            case PAYPAL:
                mPaymentFragment.payWithPaypal(true);
                break;
            case GOOGLE_PAY:
                mPaymentFragment.payWithGooglePay(true);
                break;
            default:
                break;
        }
    }

    /** Reverts on the payment screen what the given choice had set. */
    private void undo(Mode mode) {
        if (mPaymentFragment == null || mode == Mode.NONE) {
            return;
        }
        switch (mode) {
            case PAY_AT_RESTAURANT:
                View taxView = mPaymentFragment.getmTaxView();
                if (taxView != null) {
                    taxView.setVisibility(View.GONE);
                    taxView.setClickable(true);
                }
                mPaymentFragment.hidePayAtRestAmount();
                mPaymentFragment.setTipClickTrue();
                if (mPaymentFragment.getTvPay() != null) {
                    mPaymentFragment.disableButton(mPaymentFragment.getTvPay());
                }
                break;
            case PAYPAL:
                mPaymentFragment.payWithPaypal(false);
                break;
            case GOOGLE_PAY:
                mPaymentFragment.payWithGooglePay(false);
                break;
            default:
                break;
        }
    }

    private void refreshSelectedLook() {
        setSelected(mPayAtRestaurant, mSelectedMode == Mode.PAY_AT_RESTAURANT);
        setSelected(mPayPal, mSelectedMode == Mode.PAYPAL);
        setSelected(mGooglePay, mSelectedMode == Mode.GOOGLE_PAY);
    }

    private static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
