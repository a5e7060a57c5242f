package com.talrino.mobile.olivegarden.utils;

/**
 * The app-side name of the framework's US-locale date format; see
 * {@link com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SimpleDateFormatterUS},
 * which does the work.
 */
public class SimpleDateFormatterUS
        extends com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SimpleDateFormatterUS {

    public SimpleDateFormatterUS(String pattern) {
        super(pattern);
    }
}
