// Stand-in for the React Native host (not rebuilt here): lets the native bridge code compile and run from plain Java.
package com.facebook.react.bridge;

/**
 * A native module offered to the script side under a name.
 */
public interface NativeModule {
    String getName();
}
