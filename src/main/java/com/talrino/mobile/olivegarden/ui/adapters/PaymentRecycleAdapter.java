package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The carousel of cards on the payment screen: credit cards (brand, last digits, expiry) and gift
 * cards (last digits, balance). The centred ("highlighted") card is drawn at full opacity, the
 * others dimmed; chosen ("selected") cards carry a check mark.
 * <p>
 * A tap on a card toggles its choice and tells the payment screen through
 * {@link ViewPagerClickListener#onClick(int, boolean)} (which then clears the other choices with
 * {@link #clearSelection(int)} or, while a gift card pays part of the order,
 * {@link #clearMultiCreditSelection(int)}). A tap on a dimmed card that is already chosen only
 * brings it to the centre, through {@link ViewPagerClickListener#scrollTo(int)}.
 */
public class PaymentRecycleAdapter extends RecyclerView.Adapter<PaymentRecycleAdapter.CardViewHolder> {

    private static final float DIMMED_ALPHA = 0.5f;
    /** Digits of a number left visible. */
    private static final int VISIBLE_DIGITS = 4;

    private final Context mContext;
    private List<PaymentBothCardModel> mAryListBothCards;
    private final ViewPagerClickListener mListener;

    /**
     * @param context  context for the rows
     * @param cards    the cards, in carousel order (the list is shared with the payment screen)
     * @param listener the payment screen
     */
    public PaymentRecycleAdapter(Context context, List<PaymentBothCardModel> cards, ViewPagerClickListener listener) {
        mContext = context;
        mAryListBothCards = cards != null ? cards : new ArrayList<PaymentBothCardModel>();
        mListener = listener;
    }

    /** Replaces the card list (shared with the payment screen). */
    public void setmAryListBothCards(List<PaymentBothCardModel> cards) {
        mAryListBothCards = cards != null ? cards : new ArrayList<PaymentBothCardModel>();
        notifyDataSetChanged();
    }

    /** No card is chosen any more. */
    public void clearSelection() {
        for (PaymentBothCardModel card : mAryListBothCards) {
            card.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /** Only the card at this position may stay chosen. */
    public void clearSelection(int position) {
        for (int i = 0; i < mAryListBothCards.size(); i++) {
            if (i != position) {
                mAryListBothCards.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /** No credit card is chosen any more; gift cards keep their choice. */
    public void clearSelectedCreditCard() {
        for (PaymentBothCardModel card : mAryListBothCards) {
            if (card.isCreditCard()) {
                card.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * While a gift card pays part of the order: only the credit card at this position may stay
     * chosen, and gift cards keep their choice.
     */
    public void clearMultiCreditSelection(int position) {
        for (int i = 0; i < mAryListBothCards.size(); i++) {
            PaymentBothCardModel card = mAryListBothCards.get(i);
            if (i != position && card.isCreditCard()) {
                card.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_card_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        PaymentBothCardModel card = mAryListBothCards.get(position);
        Context context = holder.itemView.getContext();
        if (card.isGiftCard() && card.getGcModel() != null) {
            GiftCardListModel giftCard = card.getGcModel();
            holder.type.setText(TextUtils.isEmpty(giftCard.getGiftCardName())
                    ? context.getString(R.string.gift_card) : giftCard.getGiftCardName());
            holder.number.setText(lastDigits(giftCard.getGiftCardNumber()));
            holder.detail.setText(CommonUtils.getAmountFormatInDollars((double) giftCard.getGiftCardBalance()));
        } else if (card.getCcModel() != null) {
            CreditCardSubmitModel creditCard = card.getCcModel();
            holder.type.setText(CreditCardListAdapter.formatCardType(creditCard.getCardType()));
            holder.number.setText(creditCard.getCardAlias() == null ? "" : creditCard.getCardAlias());
            holder.detail.setText(CreditCardListAdapter.formatExpiry(creditCard.getExpirationMonth(),
                    creditCard.getExpirationYear()));
        } else {
            holder.type.setText("");
            holder.number.setText("");
            holder.detail.setText("");
        }
        holder.check.setVisibility(card.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setSelected(card.isSelected());
        holder.itemView.setAlpha(card.isHighlighted() ? 1f : DIMMED_ALPHA);
        holder.itemView.setContentDescription(holder.type.getText() + " " + holder.number.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardTapped(holder.getAdapterPosition());
            }
        });
    }

    private void onCardTapped(int position) {
        if (position == RecyclerView.NO_POSITION || position >= mAryListBothCards.size()) {
            return;
        }
        PaymentBothCardModel card = mAryListBothCards.get(position);
        if (!card.isHighlighted() && card.isSelected()) {
            if (mListener != null) {
                mListener.scrollTo(position);
            }
            return;
        }
        card.setSelected(!card.isSelected());
        if (mListener != null) {
            mListener.onClick(position, card.isCreditCard());
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mAryListBothCards.size();
    }

    /** "**** 7890" from a card number. */
    private static String lastDigits(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.length() <= VISIBLE_DIGITS) {
            return digits;
        }
        return "**** " + digits.substring(digits.length() - VISIBLE_DIGITS);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private final TextView type;
        private final TextView number;
        private final TextView detail;
        private final ImageView check;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.payment_card_type);
            number = itemView.findViewById(R.id.payment_card_number);
            detail = itemView.findViewById(R.id.payment_card_detail);
            check = itemView.findViewById(R.id.payment_card_check);
        }
    }
}
