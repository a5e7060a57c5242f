package com.talrino.mobile.olivegarden.common.ocfframework.talrino.config;

/**
 * Numeric codes of app-wide settings. The language codes are the values kept in
 * {@code PreferenceManager.LANGUAGE}.
 */
public enum Permissions {
    LANGUAGE_ENGLISH(0),
    LANGUAGE_SPANISH(1);

    private final int mValue;

    Permissions(int value) {
        mValue = value;
    }

    /**
     * @return the stored code of this setting
     */
    public int getValue() {
        return mValue;
    }
}
