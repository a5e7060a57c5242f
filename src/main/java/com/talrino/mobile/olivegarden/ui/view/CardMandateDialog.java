/*
 * Keeps the cards to acknowledge in its own list, which the two setters fill and bindCards renders
 * as one text line each into the layout's card list. The setters may run before or after the view
 * exists: before, bindCards returns early, and onCreateView renders the list once its views are
 * found. Button taps only reach the listener, and nothing in this class calls dismiss, so closing
 * the dialog is up to the listener.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to acknowledge the terms for saved cards: lists the cards concerned (one card
 * given with {@link #setSelectedCard}, or all cards not yet accepted given with
 * {@link #setNotAcceptedCards}) and offers Accept and Decline. It can only be left through those
 * two buttons; the listener decides what follows and dismisses the dialog.
 */
public class CardMandateDialog extends DialogFragment implements View.OnClickListener {

    private Activity mActivity;
    private OnCardMandateDialogListener mListener;
    /**
     * Filled by copying references out of the caller's list, so later changes to that list do not
     * alter what is shown.
     */
    private final List<CreditCardSubmitModel> mCards = new ArrayList<>();

    /**
     * Stays null until onCreateView runs; bindCards uses it as the sign that the views exist.
     */
    private LinearLayout mCardList;
    private View mAcceptButton;
    private View mDeclineButton;

    /**
     * Receives the user's answer.
     */
    public interface OnCardMandateDialogListener {
        void onAccept();

        void onDecline();
    }

    /** Shows the acknowledgement for this single card. */
    public void setSelectedCard(CreditCardSubmitModel card) {
        // Clearing first makes each call replace the earlier cards instead of adding to them; a
        // null card leaves the list empty, and bindCards then hides the card area.
        mCards.clear();
        if (card != null) {
            mCards.add(card);
        }
        bindCards();
    }

    /** Shows the acknowledgement for all these cards. */
    public void setNotAcceptedCards(List<CreditCardSubmitModel> cards) {
        // As with one card, the list is replaced; a null or empty list leaves the card area
        // hidden.
        mCards.clear();
        if (cards != null) {
            mCards.addAll(cards);
        }
        bindCards();
    }

    public void setListener(Activity activity, OnCardMandateDialogListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning off cancelling blocks the back key and touches outside; without it the user
        // could leave and the listener would never hear an answer.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set, which happens later when the
        // fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_card_mandate, container, false);
        mCardList = view.findViewById(R.id.card_mandate_card_list);
        mAcceptButton = view.findViewById(R.id.card_mandate_accept);
        mDeclineButton = view.findViewById(R.id.card_mandate_decline);
        mAcceptButton.setOnClickListener(this);
        mDeclineButton.setOnClickListener(this);
        // Renders cards that were set before the view existed; without this call they would not
        // appear until the next setter call.
        bindCards();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The transparent window background lets the layout's own background show; the size is
            // set here because the window exists by onStart, stretching the dialog to full width
            // and to the height of its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener a tap does nothing, and since the dialog cannot be cancelled it stays
        // open.
        if (mListener == null) {
            return;
        }
        // Views are compared by identity with the two stored buttons; any other view is ignored.
        if (view == mAcceptButton) {
            mListener.onAccept();
        } else if (view == mDeclineButton) {
            mListener.onDecline();
        }
    }

    /** One line per card, e.g. "Visa 1234 (exp. 04/27)". */
    private void bindCards() {
        if (mCardList == null) {
            return;
        }
        // Removing the old lines first keeps repeated calls from listing a card twice.
        mCardList.removeAllViews();
        for (CreditCardSubmitModel card : mCards) {
            TextView line = new TextView(mCardList.getContext());
            line.setText(describe(card));
            // setPadding takes pixels, so this is 8 px above and below each line regardless of
            // screen density.
            line.setPadding(0, 8, 0, 8);
            mCardList.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An empty list collapses the card area instead of leaving a blank gap.
        mCardList.setVisibility(mCards.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Joins type, alias and expiry: type "VISA", alias "1234", month "04" and year "2027" give
     * "Visa 1234 (exp. 04/27)". With no type and no alias the result starts with the space before
     * "(exp.", and if month or year is missing the expiry part is left out.
     */
    static String describe(CreditCardSubmitModel card) {
        StringBuilder text = new StringBuilder();
        String type = card.getCardType();
        if (!TextUtils.isEmpty(type)) {
            // Only the first letter is upper case: "mASTERCARD" becomes "Mastercard"; a one-letter
            // type works because substring(1) is then empty.
            text.append(type.substring(0, 1).toUpperCase()).append(type.substring(1).toLowerCase());
        }
        if (!TextUtils.isEmpty(card.getCardAlias())) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(card.getCardAlias());
        }
        // The getters' values are turned into text whatever their type; a null stays null, so the
        // isEmpty check below skips the expiry.
        String month = asText(card.getExpirationMonth());
        String year = asText(card.getExpirationYear());
        if (!TextUtils.isEmpty(month) && !TextUtils.isEmpty(year)) {
            text.append(" (exp. ").append(month).append('/')
                    .append(year.length() > 2 ? year.substring(year.length() - 2) : year).append(')');
        }
        return text.toString();
    }

    /** String form of a value of any type; null stays null. */
    private static String asText(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
