package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the saved credit cards on the payment settings screen: card brand and alias, expiry,
 * name on card, a "default" mark on the profile's default card, and whether the card still waits
 * for the guest's acknowledgement. {@link #getItem(int)} returns the {@link CreditCardSubmitModel},
 * which the screen opens for editing.
 */
public class CreditCardListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final Context mContext;
    private final List<CreditCardSubmitModel> mCards = new ArrayList<>();
    /** True when the rows are offered for picking a card rather than for editing it. */
    private final boolean mIsSelectionMode;
    /** Payment token of the profile's default card, read from the stored profile. */
    private final String mDefaultCardToken;

    /**
     * @param activity      the hosting activity
     * @param cards         the cards, default card first
     * @param context       context for the row layouts
     * @param selectionMode true to hide the "edit" arrow of each row
     */
    public CreditCardListAdapter(Activity activity, List<CreditCardSubmitModel> cards, Context context,
                                 boolean selectionMode) {
        mActivity = activity;
        mContext = context != null ? context : activity;
        if (cards != null) {
            mCards.addAll(cards);
        }
        mIsSelectionMode = selectionMode;
        mDefaultCardToken = readDefaultCardToken(mContext);
    }

    private static String readDefaultCardToken(Context context) {
        if (context == null) {
            return null;
        }
        UserProfileModel profile = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        if (profile == null || profile.getUserInfo() == null) {
            return null;
        }
        return profile.getUserInfo().getDefaultCreditCardPaymentToken();
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.credit_card_list_item, parent, false);
            holder = new ViewHolder();
            holder.type = convertView.findViewById(R.id.credit_card_type);
            holder.alias = convertView.findViewById(R.id.credit_card_alias);
            holder.expiry = convertView.findViewById(R.id.credit_card_expiry);
            holder.name = convertView.findViewById(R.id.credit_card_name);
            holder.defaultLabel = convertView.findViewById(R.id.credit_card_default);
            holder.notAccepted = convertView.findViewById(R.id.credit_card_not_accepted);
            holder.arrow = convertView.findViewById(R.id.credit_card_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CreditCardSubmitModel card = mCards.get(position);
        holder.type.setText(formatCardType(card.getCardType()));
        holder.alias.setText(card.getCardAlias() == null ? "" : card.getCardAlias());
        holder.expiry.setText(formatExpiry(card.getExpirationMonth(), card.getExpirationYear()));
        holder.name.setText(card.getNameOnCard() == null ? "" : card.getNameOnCard());
        holder.name.setVisibility(TextUtils.isEmpty(card.getNameOnCard()) ? View.GONE : View.VISIBLE);
        boolean isDefault = !TextUtils.isEmpty(mDefaultCardToken)
                && mDefaultCardToken.equalsIgnoreCase(card.getPaymentCardToken());
        holder.defaultLabel.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        // A card waits for acknowledgement only while the site requires it.
        boolean needsAcknowledgement = !Boolean.TRUE.equals(card.isAccepted())
                && mActivity != null && CardAcknowledgementUtils.isCardAcknowledgementMandate(mActivity);
        holder.notAccepted.setVisibility(needsAcknowledgement ? View.VISIBLE : View.GONE);
        holder.arrow.setVisibility(mIsSelectionMode ? View.GONE : View.VISIBLE);
        convertView.setContentDescription(holder.type.getText() + " " + holder.alias.getText());
        return convertView;
    }

    /** "VISA" gives "Visa". */
    static String formatCardType(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        return type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase();
    }

    /** Month and year as "MM/YY"; "" when either is missing. */
    static String formatExpiry(Object month, Object year) {
        if (month == null || year == null) {
            return "";
        }
        String monthText = String.valueOf(month).trim();
        String yearText = String.valueOf(year).trim();
        if (monthText.isEmpty() || yearText.isEmpty()) {
            return "";
        }
        if (monthText.length() == 1) {
            monthText = "0" + monthText;
        }
        if (yearText.length() > 2) {
            yearText = yearText.substring(yearText.length() - 2);
        }
        return monthText + "/" + yearText;
    }

    private static class ViewHolder {
        private TextView type;
        private TextView alias;
        private TextView expiry;
        private TextView name;
        private View defaultLabel;
        private View notAccepted;
        private View arrow;
    }
}
