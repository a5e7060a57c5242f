// Stand-in for the React Native host (not rebuilt here): lets the native bridge code compile and run from plain Java.
package com.facebook.react.bridge;

/**
 * Marks an interface of calls into the script side.
 */
public interface JavaScriptModule {
}
