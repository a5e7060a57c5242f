/*
 * Renders a gift card number as a scannable QR image and shows the same number as readable text in
 * groups of four. onCreateView reads the number from the arguments, formats it with
 * formatCardNumber and encodes it with createQrCode using ZXing's QRCodeWriter. If the number is
 * missing or empty, nothing is shown. If encoding fails, only the text appears.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows a saved gift card (argument {@code giftCardNumber}) as a QR code, large enough for the
 * restaurant to scan from the screen, with the number written below it.
 */
public class QRCodePreviewFragment extends OGBaseTabFragment {

    /**
     * Log tag for encoding failures.
     */
    private static final String TAG = QRCodePreviewFragment.class.getSimpleName();

    /**
     * Argument key the caller must set for anything to be displayed.
     */
    public static final String KEY_GIFT_CARD_NUMBER = "giftCardNumber";

    /**
     * Side of the generated QR code image in pixels.
     */
    private static final int QR_CODE_SIZE_PX = 600;

    private String mGiftCardNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_preview, container, false);
        Bundle args = getArguments();
        // Without arguments the number is null and both views stay empty.
        mGiftCardNumber = args != null ? args.getString(KEY_GIFT_CARD_NUMBER) : null;
        ImageView qrCodeImage = view.findViewById(R.id.qr_code_image);
        TextView qrCodeNumber = view.findViewById(R.id.qr_code_number);
        if (!TextUtils.isEmpty(mGiftCardNumber)) {
            qrCodeNumber.setText(formatCardNumber(mGiftCardNumber));
            Bitmap qrCode = createQrCode(mGiftCardNumber, QR_CODE_SIZE_PX);
            // A null bitmap means encoding failed; the written number is still shown and the image
            // is left unset.
            if (qrCode != null) {
                qrCodeImage.setImageBitmap(qrCode);
                qrCodeImage.setContentDescription(getString(R.string.qr_code_preview_description, mGiftCardNumber));
            }
        }
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.qr_code_preview_title), true, false);
        setBackButtonListener();
        setCartLayout(false);
    }

    /**
     * @return the digits in groups of four separated by spaces, e.g. "6006 4912 3456 7890"
     */
    static String formatCardNumber(String cardNumber) {
        // Everything except letters and digits is dropped before grouping, so
        // "6006-4912-3456-7890" becomes "6006 4912 3456 7890" and "12345" becomes "1234 5".
        String digits = cardNumber.replaceAll("[^0-9A-Za-z]", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // The i > 0 test keeps a space from being added before the first group.
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }

    /**
     * Encodes the text as a black-on-white QR code.
     *
     * @return the image, or null when the text cannot be encoded
     */
    static Bitmap createQrCode(String text, int sizePx) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A one-module quiet zone keeps the code small within the square while leaving a white
        // border for scanners.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
            // The matrix's own size is used rather than sizePx, so the pixel array always matches
            // what the encoder produced.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so (x, y) lives at y * width + x, the layout
                    // setPixels expects with stride width.
                    pixels[row + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            LOG.e(TAG, "QR code not created: ", e);
            return null;
        }
    }
}
