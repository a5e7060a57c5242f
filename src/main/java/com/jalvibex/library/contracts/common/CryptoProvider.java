/*
 * Looks up a java.security.Key by key name.
 */
package com.jalvibex.library.contracts.common;

import androidx.annotation.Keep;

import java.security.Key;

@Keep
public interface CryptoProvider {
    Key getKey(String keyName);
}
