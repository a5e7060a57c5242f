// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

/**
 * Receives a value that the SDK hands back.
 *
 * @param <T> type of the value
 */
public interface AdobeCallback<T> {
    void call(T value);
}
