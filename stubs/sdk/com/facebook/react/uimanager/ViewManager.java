// Stand-in for the React Native host (not rebuilt here): lets the native bridge code compile and run from plain Java.
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Makes native views for the script side. The bridge registers none.
 *
 * @param <T> view class
 * @param <C> shadow node class
 */
public abstract class ViewManager<T extends View, C> {
}
