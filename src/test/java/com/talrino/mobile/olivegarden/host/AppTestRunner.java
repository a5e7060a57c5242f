package com.talrino.mobile.olivegarden.host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric as the app's host, doing what Android does at process start that Robolectric
 * leaves out by default: the content providers the manifest declares (Firebase's init provider)
 * are installed before the application's onCreate, and each test starts as a new process would,
 * with the app's constants as first loaded (Robolectric keeps class statics from test to test, and
 * the application decodes some constants in place once per process; the arrival tracker keeps the
 * first context it is given).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector()
                .bind(AndroidSandbox.TestEnvironmentSpec.class, new AndroidSandbox.TestEnvironmentSpec(Environment.class))
                .build());
    }

    /** The default environment with manifest content providers installed. */
    public static class Environment extends AndroidTestEnvironment {
        public Environment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders,
                TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            setInstallContentProviders(true);
        }

        @Override
        public void setUpApplicationState(String tmpDirName, Configuration configuration, AndroidManifest appManifest) {
            restoreConstants();
            super.setUpApplicationState(tmpDirName, configuration, appManifest);
        }
    }

    /** Classes whose static state a new process starts without: constants and a singleton kept for the process. */
    private static final String[] CONSTANT_CLASSES = {
            "com.talrino.mobile.olivegarden.utils.Constants",
            "com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants",
            "com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager"};
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();

    /** Takes the constants' first values in this sandbox, or puts them back on later tests. */
    private static synchronized void restoreConstants() {
        try {
            if (FIRST_VALUES.isEmpty()) {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                for (String name : CONSTANT_CLASSES) {
                    for (Field f : Class.forName(name, true, loader).getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                            f.setAccessible(true);
                            FIRST_VALUES.put(f, f.get(null));
                        }
                    }
                }
            } else {
                for (Map.Entry<Field, Object> e : FIRST_VALUES.entrySet()) {
                    e.getKey().set(null, e.getValue());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
