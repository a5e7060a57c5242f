package com.talrino.mobile.olivegarden.ui.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.Constants;

/**
 * Asks for the security code (CVV) of a saved card before paying with it. The card is shown as
 * "type alias"; the code must be all digits, 4 of them for an American Express card and 3
 * otherwise. Pay closes the dialog and hands the code to the listener; "change payment" closes it
 * so another card can be chosen. The same instance is reused for several cards, so the field is
 * emptied on every show.
 */
public class InputCVVDialog extends DialogFragment implements View.OnClickListener {

    private String mCardType;
    private String mCardAlias;
    private OnDialogClickListener mListener;

    private TextView mCardInfo;
    private EditText mCvvField;
    private TextView mErrorText;
    private View mPayButton;
    private View mChangePaymentButton;

    /**
     * Receives the dialog's outcome.
     */
    public interface OnDialogClickListener {
        /** Pay was tapped with a well-formed code. */
        void onClickPay(String cvv);

        /** The user chose to pick another payment method. */
        void onClickChangePayment();
    }

    /**
     * @param cardType  card type, e.g. "VISA" or "AMEX"
     * @param cardAlias the card's alias (usually its last digits)
     * @param listener  receives Pay and Change payment
     */
    public void setValue(String cardType, String cardAlias, OnDialogClickListener listener) {
        mCardType = cardType;
        mCardAlias = cardAlias;
        mListener = listener;
        bindCard();
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
        bindCard();
    }

    public void setCardAlias(String cardAlias) {
        mCardAlias = cardAlias;
        bindCard();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_cvv, container, false);
        mCardInfo = view.findViewById(R.id.input_cvv_card_info);
        mCvvField = view.findViewById(R.id.input_cvv_field);
        mErrorText = view.findViewById(R.id.input_cvv_error);
        mPayButton = view.findViewById(R.id.input_cvv_pay);
        mChangePaymentButton = view.findViewById(R.id.input_cvv_change_payment);
        mCvvField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mCvvField.setText("");
        mErrorText.setVisibility(View.GONE);
        mCvvField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPayButton.setOnClickListener(this);
        mChangePaymentButton.setOnClickListener(this);
        bindCard();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mPayButton) {
            String cvv = mCvvField.getText().toString().trim();
            if (!isValidCvv(cvv)) {
                mErrorText.setVisibility(View.VISIBLE);
                return;
            }
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onClickPay(cvv);
            }
        } else if (view == mChangePaymentButton) {
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onClickChangePayment();
            }
        }
    }

    /** Number of digits the code of the current card must have. */
    int getCvvLength() {
        return Constants.AMEX.equalsIgnoreCase(mCardType) ? 4 : 3;
    }

    boolean isValidCvv(String cvv) {
        return cvv != null && cvv.length() == getCvvLength() && TextUtils.isDigitsOnly(cvv);
    }

    private void bindCard() {
        if (mCardInfo == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(mCardType)) {
            text.append(mCardType.substring(0, 1).toUpperCase()).append(mCardType.substring(1).toLowerCase());
        }
        if (!TextUtils.isEmpty(mCardAlias)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(mCardAlias);
        }
        mCardInfo.setText(text.toString());
        mCvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getCvvLength())});
    }
}
