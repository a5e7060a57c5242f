package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A {@link SimpleDateFormat} fixed to {@link Locale#US}, so day and month names, AM/PM markers and
 * digits read and print the same whatever the device language is. Server dates and times are
 * always exchanged in this form.
 */
public class SimpleDateFormatterUS extends SimpleDateFormat {

    public SimpleDateFormatterUS(String pattern) {
        super(pattern, Locale.US);
    }
}
