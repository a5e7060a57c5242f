// Stand-in for a swipe-to-reveal layout library (not served by any registry): a small working version.
package com.daimajia.swipe.util;

/**
 * Settings of the swipe item manager.
 */
public class Attributes {

    /** Whether one row or several rows may be open at a time. */
    public enum Mode {
        Single,
        Multiple
    }
}
