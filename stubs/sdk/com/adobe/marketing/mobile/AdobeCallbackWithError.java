// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

/**
 * A callback that is told when the SDK cannot produce the value.
 *
 * @param <T> type of the value
 */
public interface AdobeCallbackWithError<T> extends AdobeCallback<T> {
    void fail(AdobeError error);
}
