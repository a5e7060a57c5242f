// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

/**
 * Holder of the authentication states an identifier can be synced with.
 */
public final class VisitorID {

    private VisitorID() {
    }

    /** How sure the app is about who the user is. */
    public enum AuthenticationState {
        UNKNOWN,
        AUTHENTICATED,
        LOGGED_OUT
    }
}
