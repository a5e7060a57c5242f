package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

/**
 * Root of the framework's constant classes. {@link Constants} extends it; the values themselves
 * live there.
 */
public class CoreConstants {

    protected CoreConstants() {
    }
}
