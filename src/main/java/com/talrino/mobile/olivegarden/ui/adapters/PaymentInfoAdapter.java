package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the payments already made on a check (mobile pay split payments): how each was paid and
 * the amount. When a {@link PartialAmountCallbacks} is given, the adapter reports these earlier
 * payments at once: {@code clear()}, then {@code addAmountToTotal} for each approved amount, then
 * {@code previouslyAppliedTip} with the sum of their tips.
 */
public class PaymentInfoAdapter extends RecyclerView.Adapter<PaymentInfoAdapter.PaymentViewHolder> {

    private final Context mContext;
    private final List<PaymentInfoModel> mPayments = new ArrayList<>();
    private final PartialAmountCallbacks mCallbacks;
    /** True on the payment screen (earlier payments before this one), false on the receipt. */
    private final boolean mIsBeforePayment;

    /**
     * Receives the sums of the earlier payments.
     */
    public interface PartialAmountCallbacks {
        /** Forget any amounts reported before. */
        void clear();

        /** One earlier payment's approved amount (without tip). */
        void addAmountToTotal(double partialAmount);

        /** Total tip of the earlier payments. */
        void previouslyAppliedTip(double previouslyAppliedTip);
    }

    /**
     * @param context        context for the rows
     * @param payments       the earlier payments
     * @param callbacks      receives their sums; may be null
     * @param isBeforePayment true on the payment screen, false on the receipt
     */
    public PaymentInfoAdapter(Context context, List<PaymentInfoModel> payments, PartialAmountCallbacks callbacks,
                              boolean isBeforePayment) {
        mContext = context;
        if (payments != null) {
            mPayments.addAll(payments);
        }
        mCallbacks = callbacks;
        mIsBeforePayment = isBeforePayment;
        reportAmounts();
    }

    private void reportAmounts() {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.clear();
        double tips = 0;
        for (PaymentInfoModel payment : mPayments) {
            if (payment == null || payment.getCardInfo() == null) {
                continue;
            }
            mCallbacks.addAmountToTotal(payment.getCardInfo().getApprovedAmount());
            tips += payment.getCardInfo().getApprovedTipAmount();
        }
        mCallbacks.previouslyAppliedTip(tips);
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_info_item, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        PaymentInfoModel payment = mPayments.get(position);
        Context context = holder.itemView.getContext();
        String label = describe(context, payment);
        holder.type.setText(mIsBeforePayment ? context.getString(R.string.payment_info_previous_payment, label) : label);
        if (payment.getCardInfo() != null) {
            double amount = payment.getCardInfo().getApprovedAmount() + payment.getCardInfo().getApprovedTipAmount();
            holder.amount.setText(CommonUtils.formatUSAmount(amount));
            holder.amount.setVisibility(View.VISIBLE);
        } else {
            holder.amount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }

    /** "Gift card", the card brand, PayPal or Google Pay. */
    static String describe(Context context, PaymentInfoModel payment) {
        String type = payment.getType() == null ? "" : payment.getType();
        String source = payment.getSourceSystem() == null ? "" : payment.getSourceSystem();
        if ("PAYPAL".equalsIgnoreCase(source)) {
            return context.getString(R.string.pay_to_payPal);
        }
        if ("GOOGLEPAY".equalsIgnoreCase(source)) {
            return context.getString(R.string.pay_to_googlePay);
        }
        if (type.toLowerCase().contains("gift")) {
            return context.getString(R.string.gift_card);
        }
        if (payment.getCardInfo() != null && !TextUtils.isEmpty(payment.getCardInfo().getType())) {
            String brand = payment.getCardInfo().getType();
            return brand.substring(0, 1).toUpperCase() + brand.substring(1).toLowerCase();
        }
        return context.getString(R.string.creditcardname);
    }

    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        private final TextView type;
        private final TextView amount;

        PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.payment_info_type);
            amount = itemView.findViewById(R.id.payment_info_amount);
        }
    }
}
