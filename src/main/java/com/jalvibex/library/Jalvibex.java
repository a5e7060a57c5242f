package com.jalvibex.library;

import android.app.Application;

import com.jalvibex.library.contracts.common.CryptoProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the issue-reporting library: holds its settings, report storage, background
 * executor, reporter e-mail and the host's key provider. {@link #launch} starts it; until then
 * the storage is not there.
 */
public final class Jalvibex {

    private static final String STORAGE_FOLDER = "jalvibex";
    private static final Jalvibex sInstance = new Jalvibex();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private volatile JalvibexStorage mStorage;
    private volatile String mUserEmail;
    private volatile CryptoProvider mCryptoProvider;

    private Jalvibex() {
    }

    public static Jalvibex get() {
        return sInstance;
    }

    /**
     * Starts the library for the application: report storage under the app's files folder,
     * the environment (component registry, notifications) and the current-activity tracker.
     * A second call changes nothing.
     */
    public static synchronized void launch(Application application) {
        if (sInstance.mStorage != null) {
            return;
        }
        ActivityTracker.getInstance().register(application);
        JalvibexEnvironment.getInstance().start(application);
        sInstance.mStorage = new JalvibexStorage(new File(application.getFilesDir(), STORAGE_FOLDER));
        Logger.log("Jalvibex", "launched, storage generation " + sInstance.mStorage.getGeneration());
    }

    /** True once {@link #launch} ran. */
    public boolean isLaunched() {
        return mStorage != null;
    }

    /** The library's settings (default severity, video on or off). */
    public JalvibexSettings getConfig() {
        return JalvibexEnvironment.getInstance().getSettings();
    }

    /**
     * @throws IllegalStateException when the library was not launched
     */
    public JalvibexStorage getStorage() {
        JalvibexStorage storage = mStorage;
        if (storage == null) {
            throw new IllegalStateException("Jalvibex is not launched");
        }
        return storage;
    }

    /** Single background thread for report file work. */
    public ExecutorService getExecutor() {
        return mExecutor;
    }

    /** Gives the severity a report takes when none is chosen. */
    public JalvibexSettings getSeverityProvider() {
        return JalvibexEnvironment.getInstance().getSettings();
    }

    /** E-mail of the person reporting, put on every report; null when unknown. */
    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String userEmail) {
        mUserEmail = userEmail;
    }

    /** The host's key provider for encrypted report data; null when none is set. */
    public CryptoProvider getCryptoProvider() {
        return mCryptoProvider;
    }

    public void setCryptoProvider(CryptoProvider cryptoProvider) {
        mCryptoProvider = cryptoProvider;
    }
}
