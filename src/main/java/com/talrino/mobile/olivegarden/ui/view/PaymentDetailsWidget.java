package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

/**
 * The payment part of an order summary: subtotal, discount, tax, tip, total, how the order was
 * paid (one line per payment) and, for a signed-in guest at a restaurant with the loyalty
 * programme, the points the order earns. Used as
 * {@code init(activity).setLoggedIn(flag).setPaymentDetails(order, restaurant, screenName)}.
 */
public class PaymentDetailsWidget extends LinearLayout {

    private static final String TAG = PaymentDetailsWidget.class.getSimpleName();

    private Activity mActivity;
    private boolean mLoggedIn;
    private View mContent;

    public PaymentDetailsWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PaymentDetailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public PaymentDetailsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Builds the widget's rows once and returns this widget. */
    public PaymentDetailsWidget init(Activity activity) {
        mActivity = activity;
        if (mContent == null) {
            mContent = LayoutInflater.from(activity != null ? activity : getContext())
                    .inflate(R.layout.widget_payment_details, this, false);
            addView(mContent);
        }
        return this;
    }

    /** Whether the guest is signed in (loyalty points are only shown then). */
    public PaymentDetailsWidget setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
        return this;
    }

    /**
     * Fills the rows from the order.
     *
     * @param orderDetails the placed order
     * @param restaurant   the pickup restaurant (for the loyalty programme); may be null
     * @param screenName   name of the screen showing the widget, for the log
     */
    public PaymentDetailsWidget setPaymentDetails(OrderDetails orderDetails, RestaurantDetail restaurant, String screenName) {
        if (mContent == null) {
            init(mActivity);
        }
        LOG.d(TAG, "Payment details shown on " + screenName);
        if (orderDetails == null || orderDetails.getPricingSummary() == null) {
            setVisibility(GONE);
            return this;
        }
        setVisibility(VISIBLE);
        double subtotal = orderDetails.getPricingSummary().getSubTotalWithoutItemDiscount();
        double discount = orderDetails.getPricingSummary().getCouponDiscount();
        double tax = orderDetails.getPricingSummary().getTax();
        double tip = orderDetails.getPricingSummary().getTip();
        double total = orderDetails.getPricingSummary().getTotal();

        setAmount(R.id.payment_details_subtotal, subtotal);
        View discountRow = mContent.findViewById(R.id.payment_details_discount_layout);
        if (discount > 0) {
            discountRow.setVisibility(VISIBLE);
            ((TextView) mContent.findViewById(R.id.payment_details_discount))
                    .setText("-" + CommonUtils.formatUSAmount(discount));
        } else {
            discountRow.setVisibility(GONE);
        }
        setAmount(R.id.payment_details_tax, tax);
        setAmount(R.id.payment_details_tip, tip);
        // The total shown includes the tip, as on the confirmation screen.
        setAmount(R.id.payment_details_total, total + tip);

        bindPaymentMethods(orderDetails.getPaymentInfo());

        View loyaltyRow = mContent.findViewById(R.id.payment_details_loyalty_layout);
        int points = orderDetails.getEstimatedLoyaltyPoints();
        if (mLoggedIn && restaurant != null && restaurant.isLoyaltyEnabled() && points > 0) {
            loyaltyRow.setVisibility(VISIBLE);
            ((TextView) mContent.findViewById(R.id.payment_details_loyalty_points)).setText(String.valueOf(points));
        } else {
            loyaltyRow.setVisibility(GONE);
        }
        return this;
    }

    private void setAmount(int viewId, double amount) {
        ((TextView) mContent.findViewById(viewId)).setText(CommonUtils.formatUSAmount(amount));
    }

    /** One line per payment: what paid, and how much (with tip). */
    private void bindPaymentMethods(List<PaymentInfoModel> payments) {
        LinearLayout container = mContent.findViewById(R.id.payment_details_methods);
        container.removeAllViews();
        if (payments == null || payments.isEmpty()) {
            container.setVisibility(GONE);
            return;
        }
        container.setVisibility(VISIBLE);
        for (PaymentInfoModel payment : payments) {
            if (payment == null) {
                continue;
            }
            TextView line = new TextView(getContext());
            String label = describe(payment);
            if (payment.getCardInfo() != null) {
                double amount = payment.getCardInfo().getApprovedAmount() + payment.getCardInfo().getApprovedTipAmount();
                if (amount > 0) {
                    label = label + "  " + CommonUtils.formatUSAmount(amount);
                }
            }
            line.setText(label);
            container.addView(line);
        }
    }

    /** Label of a payment: pay at restaurant, card brand, gift card, or wallet. */
    private String describe(PaymentInfoModel payment) {
        Context context = getContext();
        String type = payment.getType() == null ? "" : payment.getType();
        String source = payment.getSourceSystem() == null ? "" : payment.getSourceSystem();
        if (type.equalsIgnoreCase(context.getString(R.string.instorepayment))) {
            return context.getString(R.string.pay_at_restaurant);
        }
        if (type.equalsIgnoreCase(context.getString(R.string.paypal_type)) || "PAYPAL".equalsIgnoreCase(source)) {
            return context.getString(R.string.pay_to_payPal);
        }
        if (type.equalsIgnoreCase(context.getString(R.string.googlePay_type)) || "GOOGLEPAY".equalsIgnoreCase(source)) {
            return context.getString(R.string.pay_to_googlePay);
        }
        if (type.equalsIgnoreCase(context.getString(R.string.gift_card_type)) || type.toLowerCase().contains("gift")) {
            return context.getString(R.string.gift_card);
        }
        if (payment.getCardInfo() != null && !TextUtils.isEmpty(payment.getCardInfo().getType())) {
            String brand = payment.getCardInfo().getType();
            return brand.substring(0, 1).toUpperCase() + brand.substring(1).toLowerCase();
        }
        return context.getString(R.string.creditcardname);
    }
}
