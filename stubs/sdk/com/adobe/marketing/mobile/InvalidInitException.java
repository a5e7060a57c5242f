// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

/**
 * Thrown when an extension cannot be registered.
 */
public class InvalidInitException extends Exception {
    public InvalidInitException(String message) {
        super(message);
    }
}
