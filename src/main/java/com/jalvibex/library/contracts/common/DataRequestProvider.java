/*
 * Requests data for a wrapper name; the result arrives through the callback, not as a return
 * value.
 */
package com.jalvibex.library.contracts.common;

import androidx.annotation.Keep;

@Keep
public interface DataRequestProvider {
    void requestData(String wrapperName, DataRequestResultCallback dataRequestProvider);
}
