package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the saved gift cards on the payment settings screen: name, number and balance. The
 * number shows only its last four digits until {@link #showGiftCardNumber()} is called (after the
 * guest proved who they are). Each row's icons go to the {@link OnGiftCardIconClickedListener}:
 * the card picture (reveal the number), the QR code, copy the number, and delete.
 */
public class GiftCardListAdapter extends BaseAdapter {

    /** Digits left visible in a hidden number. */
    private static final int VISIBLE_DIGITS = 4;

    private final Activity mActivity;
    private final Context mContext;
    private final List<GiftCardListModel> mGiftCards = new ArrayList<>();
    private final OnGiftCardIconClickedListener mListener;
    private boolean mShowFullNumber;

    /**
     * Receives the taps on a row's icons.
     */
    public interface OnGiftCardIconClickedListener {
        /** The card picture was tapped (to reveal the full numbers). */
        void onGiftCardImageClicked(String giftCardNumber, int position);

        /** The QR code icon was tapped. */
        void onQrCodeClicked(String giftCardNumber);

        /** The copy icon was tapped. */
        void onQRCodeCopy(String giftCardNumber);

        /** The delete icon was tapped. */
        void onGiftCardDeleteClicked(int position);
    }

    public GiftCardListAdapter(Activity activity, List<GiftCardListModel> giftCards, Context context,
                               OnGiftCardIconClickedListener listener) {
        mActivity = activity;
        mContext = context != null ? context : activity;
        mListener = listener;
        setList(giftCards);
        OliveGardenApplication application = OliveGardenApplication.getInstance();
        mShowFullNumber = application != null && application.isShowGiftCardNumber();
    }

    /** Replaces the cards; the caller then calls notifyDataSetChanged(). */
    public void setGiftCardList(List<GiftCardListModel> giftCards) {
        setList(giftCards);
    }

    private void setList(List<GiftCardListModel> giftCards) {
        mGiftCards.clear();
        if (giftCards != null) {
            mGiftCards.addAll(giftCards);
        }
    }

    /** Shows the full numbers from now on. */
    public void showGiftCardNumber() {
        mShowFullNumber = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGiftCards.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mGiftCards.size() ? mGiftCards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_card_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.gift_card_name);
            holder.number = convertView.findViewById(R.id.gift_card_number);
            holder.balance = convertView.findViewById(R.id.gift_card_balance);
            holder.image = convertView.findViewById(R.id.gift_card_image);
            holder.qrCode = convertView.findViewById(R.id.gift_card_qr_code);
            holder.copy = convertView.findViewById(R.id.gift_card_copy);
            holder.delete = convertView.findViewById(R.id.gift_card_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GiftCardListModel giftCard = mGiftCards.get(position);
        final String number = giftCard.getGiftCardNumber() == null ? "" : giftCard.getGiftCardNumber();
        String name = giftCard.getGiftCardName();
        holder.name.setText(TextUtils.isEmpty(name) ? mContext.getString(R.string.gift_card) : name);
        holder.number.setText(mShowFullNumber ? groupDigits(number) : maskNumber(number));
        holder.balance.setText(CommonUtils.getAmountFormatInDollars((double) giftCard.getGiftCardBalance()));

        // The number is only handed out for the QR code and copying once it may be seen.
        holder.qrCode.setVisibility(mShowFullNumber ? View.VISIBLE : View.GONE);
        holder.copy.setVisibility(mShowFullNumber ? View.VISIBLE : View.GONE);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGiftCardImageClicked(number, position);
                }
            }
        });
        holder.qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQrCodeClicked(number);
                }
            }
        });
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQRCodeCopy(number);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGiftCardDeleteClicked(position);
                }
            }
        });
        return convertView;
    }

    /** "6006491234567890" gives "**** **** **** 7890". */
    static String maskNumber(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.length() <= VISIBLE_DIGITS) {
            return digits;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length() - VISIBLE_DIGITS; i++) {
            masked.append('*');
        }
        masked.append(digits.substring(digits.length() - VISIBLE_DIGITS));
        return groupDigits(masked.toString());
    }

    /** Groups of four separated by spaces. */
    static String groupDigits(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }

    private static class ViewHolder {
        private TextView name;
        private TextView number;
        private TextView balance;
        private View image;
        private View qrCode;
        private View copy;
        private View delete;
    }
}
