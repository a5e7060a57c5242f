package com.jalvibex.library.contracts.common;

import androidx.annotation.Keep;

/**
 * Receives the data a wrapper supplies for a {@link DataRequestProvider#requestData} request.
 */
@Keep
public interface DataRequestResultCallback {

    /**
     * @param wrapperName name the request was made under
     * @param data        the data, or null when the wrapper has none
     */
    void onDataRequestResult(String wrapperName, String data);
}
