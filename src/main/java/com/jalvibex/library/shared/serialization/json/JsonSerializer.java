/*
 * Writer interface for building JSON step by step: objects and arrays are opened and closed by
 * explicit calls, either under a key or bare, and values go in keyed or raw. Each call returns a
 * boolean whose meaning the implementation defines.
 */
package com.jalvibex.library.shared.serialization.json;

import androidx.annotation.Keep;

@Keep
public interface JsonSerializer {

    boolean startObjectWithKey(String name);

    boolean startObjectWithKey(String name, boolean singleLine);

    boolean putKeyValue(String name, Object value);

    boolean putKeyValue(String name, Object value, boolean writeAsString);

    boolean startArrayWithKey(String name);

    boolean startArrayWithKey(String name, boolean singleLine);

    boolean startObject();

    boolean putRawValue(Object value);

    boolean endObject();

    boolean startArray();

    boolean endArray();

    boolean putComma();
}
