package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.BaseTabActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Response;

/**
 * A screen of one tab of a {@link BaseTabActivity}.
 * <p>
 * Besides the usual fragment lifecycle it gets tab callbacks that follow what the user sees:
 * {@link #onTabStarted()} / {@link #onTabResumed()} when it becomes the visible top screen of the
 * selected tab (and the activity is started / resumed), {@link #onTabPaused()} /
 * {@link #onTabStopped()} when another screen covers it, another tab is picked, or the activity
 * pauses / stops. While resumed on screen, a subclass that overrides
 * {@link #locationUpdate(Location)} gets the device's location fixes (when location permission is
 * granted) and {@link #locationServicesON()} / {@link #locationServicesOFF()} when a location
 * provider is switched on or off.
 */
public abstract class BaseTabFragment extends Fragment {

    protected static final String TAG = BaseTabFragment.class.getSimpleName();

    /**
     * Shortest time between two location fixes delivered to {@link #locationUpdate(Location)}.
     */
    private static final long LOCATION_UPDATE_INTERVAL_MS = 10000L;
    /**
     * Shortest move, in metres, between two location fixes.
     */
    private static final float LOCATION_UPDATE_DISTANCE_M = 10f;

    private TabFragmentManager mTabFragmentManager;
    private boolean mTabStarted;
    private boolean mTabResumed;
    private boolean mListeningToLocation;
    private ProgressDialog mProgressDialog;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            if (mTabResumed) {
                locationUpdate(location);
            }
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            if (mTabResumed) {
                locationServicesON();
            }
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            if (mTabResumed) {
                locationServicesOFF();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Not used: provider state comes through onProviderEnabled/Disabled.
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseTabActivity) {
            mTabFragmentManager = ((BaseTabActivity) context).getTabFragmentManager();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isVisibleTabScreen()) {
            dispatchTabStarted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleTabScreen()) {
            dispatchTabStarted();
            dispatchTabResumed();
        }
    }

    @Override
    public void onPause() {
        dispatchTabPaused();
        super.onPause();
    }

    @Override
    public void onStop() {
        dispatchTabPaused();
        dispatchTabStopped();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchTabPaused();
            dispatchTabStopped();
        } else if (isVisibleTabScreen()) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                dispatchTabStarted();
            }
            if (isResumed()) {
                dispatchTabResumed();
            }
        }
    }

    @Override
    public void onDestroy() {
        dismissBaseProgressDialog();
        super.onDestroy();
    }

    /**
     * The screen became visible as the top screen of the selected tab.
     */
    public void onTabStarted() {
    }

    /**
     * The screen is visible and the activity is resumed: refresh what it shows here.
     */
    public void onTabResumed() {
    }

    /**
     * The screen stopped being the resumed top screen of the selected tab.
     */
    public void onTabPaused() {
    }

    /**
     * The screen is no longer visible.
     */
    public void onTabStopped() {
    }

    /**
     * A new location fix of the device, delivered while the screen is resumed on screen.
     */
    public void locationUpdate(Location location) {
    }

    /**
     * A location provider was switched on while the screen is resumed on screen.
     */
    public void locationServicesON() {
    }

    /**
     * A location provider was switched off while the screen is resumed on screen.
     */
    public void locationServicesOFF() {
    }

    /**
     * @return the hosting activity's tab manager (kept after the screen is detached), or null
     * outside a {@link BaseTabActivity}
     */
    public TabFragmentManager getTabFragmentManager() {
        Activity activity = getActivity();
        if (activity instanceof BaseTabActivity && ((BaseTabActivity) activity).getTabFragmentManager() != null) {
            mTabFragmentManager = ((BaseTabActivity) activity).getTabFragmentManager();
        }
        return mTabFragmentManager;
    }

    /**
     * @return the screen on top of the selected tab, or null
     */
    public Fragment getCurrentSelectedTabFragment() {
        TabFragmentManager manager = getTabFragmentManager();
        return manager == null ? null : manager.getCurrentTabFragment();
    }

    /**
     * @return the tag of the screen on top of the selected tab ({@code <TAB>_<FragmentClass>_<n>}),
     * or null
     */
    public String getCurrentSelectedTabFragmentTag() {
        TabFragmentManager manager = getTabFragmentManager();
        return manager == null ? null : manager.getCurrentTabFragmentTag();
    }

    /**
     * Shows a plain blocking progress dialog; tab screens with their own progress view override
     * this.
     */
    public void showLoadingProgressDialog(Context context) {
        if (context == null) {
            return;
        }
        if (mProgressDialog == null || mProgressDialog.getContext() != context) {
            dismissBaseProgressDialog();
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Hides the dialog shown by {@link #showLoadingProgressDialog(Context)}.
     */
    public void dismissProgressDialog() {
        dismissBaseProgressDialog();
    }

    /**
     * Reads a service reply as JSON: the body (or, for an error reply, the error body) as plain
     * JSON, else decrypted first.
     *
     * @param caller   class named in the log when the reply cannot be read
     * @param response the reply
     * @return the JSON object, or null when the reply is empty or cannot be read
     */
    public JSONObject getJsonObjectFromResponse(Class<?> caller, Response<String> response) {
        if (response == null) {
            return null;
        }
        String body = response.body();
        if (body == null && response.errorBody() != null) {
            try {
                body = response.errorBody().string();
            } catch (IOException e) {
                LOG.e(caller.getSimpleName(), "Error reading the error body: ", e);
            }
        }
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException notPlainJson) {
            try {
                return new JSONObject(CommonUtils.decryptMessage(body, getContext()));
            } catch (Exception e) {
                LOG.e(caller.getSimpleName(), "Error: reply is neither JSON nor decryptable", e);
                return null;
            }
        }
    }

    /**
     * Hides the soft keyboard opened for the given view.
     */
    public void hideKeyboard(View view) {
        Context context = view != null ? view.getContext() : getContext();
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @return true when this screen is shown and is the top screen of the selected tab, or is
     * shown outside the tabs' stacks (e.g. inside another screen or a dialog)
     */
    private boolean isVisibleTabScreen() {
        if (isHidden() || !isAdded()) {
            return false;
        }
        TabFragmentManager manager = getTabFragmentManager();
        if (manager == null || !manager.isInAnyTab(this)) {
            return true;
        }
        return manager.getCurrentTabFragment() == this;
    }

    private void dispatchTabStarted() {
        if (!mTabStarted) {
            mTabStarted = true;
            onTabStarted();
        }
    }

    private void dispatchTabResumed() {
        if (!mTabResumed) {
            mTabResumed = true;
            onTabResumed();
            startLocationUpdates();
        }
    }

    private void dispatchTabPaused() {
        if (mTabResumed) {
            mTabResumed = false;
            stopLocationUpdates();
            onTabPaused();
        }
    }

    private void dispatchTabStopped() {
        if (mTabStarted) {
            mTabStarted = false;
            onTabStopped();
        }
    }

    /**
     * @return true when a subclass overrides {@link #locationUpdate(Location)}
     */
    private boolean wantsLocationUpdates() {
        try {
            return getClass().getMethod("locationUpdate", Location.class).getDeclaringClass() != BaseTabFragment.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private void startLocationUpdates() {
        Context context = getContext();
        if (mListeningToLocation || context == null || !wantsLocationUpdates()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location lastKnown = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, LOCATION_UPDATE_INTERVAL_MS,
                        LOCATION_UPDATE_DISTANCE_M, mLocationListener, Looper.getMainLooper());
                mListeningToLocation = true;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LOG.e(TAG, "Location updates not available: ", e);
        }
        if (lastKnown != null) {
            locationUpdate(lastKnown);
        }
    }

    private void stopLocationUpdates() {
        if (!mListeningToLocation) {
            return;
        }
        mListeningToLocation = false;
        Context context = getContext();
        if (context == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(mLocationListener);
        }
    }

    private void dismissBaseProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    LOG.e(TAG, "Progress dialog already gone: ", e);
                }
            }
            mProgressDialog = null;
        }
    }
}
