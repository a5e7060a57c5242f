/*
 * Contract for a wrapper layer that reports its type and version, and answers data requests
 * through the inherited requestData.
 */
package com.jalvibex.library.contracts;

import androidx.annotation.Keep;

import com.jalvibex.library.contracts.common.DataRequestProvider;

@Keep
public interface JalvibexWrapper extends DataRequestProvider {
    String getWrapperType();
    String getWrapperVersion();
    void getAttachments();
}
