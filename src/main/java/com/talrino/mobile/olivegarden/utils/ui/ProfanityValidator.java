package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Rejects free text (e.g. a feedback comment) that holds a word of the site settings' profanity
 * list ({@code profanityWords}), telling the user so.
 */
public final class ProfanityValidator {

    private ProfanityValidator() {
    }

    /**
     * True when the text holds none of the listed words (whole words, case ignored). Otherwise an
     * alert is shown and false is returned.
     */
    public static boolean isProfanityValid(Context context, String text) {
        String word = findProfanity(context, text);
        if (word == null) {
            return true;
        }
        if (context != null) {
            CommonUtils.showErrorDialog(context,
                    context.getString(R.string.profanity_error_title),
                    context.getString(R.string.profanity_error_message),
                    context.getString(R.string.ok_button), "");
        }
        return false;
    }

    /**
     * The first listed word found in the text, or null.
     */
    public static String findProfanity(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        List<String> words = siteConfig != null ? siteConfig.getProfanityWords() : null;
        if (words == null || words.isEmpty()) {
            return null;
        }
        String value = text.toLowerCase(Locale.US);
        for (String word : words) {
            if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
                continue;
            }
            String needle = word.trim().toLowerCase(Locale.US);
            Pattern pattern = Pattern.compile("(^|[^\\p{L}\\p{N}])" + Pattern.quote(needle) + "($|[^\\p{L}\\p{N}])");
            if (pattern.matcher(value).find()) {
                return word.trim();
            }
        }
        return null;
    }
}
