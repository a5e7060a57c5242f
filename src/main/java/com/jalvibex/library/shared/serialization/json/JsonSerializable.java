/*
 * Contract for objects that write their own JSON through a JsonSerializer.
 */
package com.jalvibex.library.shared.serialization.json;

import androidx.annotation.Keep;

@Keep
public interface JsonSerializable {

    void serialize(JsonSerializer serializer);
}
