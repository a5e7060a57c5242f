package com.jalvibex.library.shared.reflection;

import androidx.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements EventTracker by choosing a lookup backend once, at construction. It uses
 * ReflectionSafeBypass when a probe can list one of three framework fields, and otherwise
 * ReflectionCoreOjBridge if that reports itself available. With neither backend, field lookups
 * throw NoSuchFieldException, method and constructor lookups throw NoSuchMethodException, and list
 * queries return empty lists. isInitializedAndReady tells callers which of these cases holds.
 */
@Keep
final class ReflectionProviderApiP implements EventTracker {

    /**
     * Fixed at construction and never probed again, so a backend that starts working later is not
     * picked up.
     */
    private final boolean mSafeBypassWorks;

    ReflectionProviderApiP() {
        mSafeBypassWorks = checkSafeBypass();
    }

    @Override
    public Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field f = null;
        if (mSafeBypassWorks) {
            // A linear scan over the declared fields by name; the first field whose name matches
            // wins.
            for (Field field : ReflectionSafeBypass.getDeclaredFields(clazz)) {
                if (field.getName().equals(name)) {
                    f = field;
                    break;
                }
            }
        } else if (ReflectionCoreOjBridge.isAvailable()) {
            // The bridge's fallback search is tried only when its primary lookup returns null.
            f = ReflectionCoreOjBridge.findField(clazz, name);
            if (f == null) {
                f = ReflectionCoreOjBridge.findFieldFallback(clazz, name);
            }
        }

        if (f == null) {
            throw new NoSuchFieldException("No field found");
        }
        return f;
    }

    public Field getDeclaredField(String className, String name) throws ClassNotFoundException, NoSuchFieldException {
        return getDeclaredField(Class.forName(className), name);
    }

    /**
     * Every Throwable, including a missing class or a blocked lookup, counts as false, so the
     * probe itself never throws.
     */
    private boolean checkField(String clazzName, String fieldName) {
        try {
            Class<?> clazz = Class.forName(clazzName);
            Field[] fields = ReflectionSafeBypass.getDeclaredFields(clazz);
            for (Field field : fields) {
                if (fieldName.equals(field.getName())) {
                    return true;
                }
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    /**
     * The probes run in order and stop at the first success, so at most three classes are loaded.
     */
    private boolean checkSafeBypass() {
        // check several fields across android versions and hope we will find one accessible
        boolean safeBypassWorks = checkField("android.app.ApplicationPackageManager", "mUserUnlocked");
        if (!safeBypassWorks) {
            safeBypassWorks = checkField("android.view.View", "mSourceLayoutId");
        }
        if (!safeBypassWorks) {
            safeBypassWorks = checkField("android.app.LoadedApk", "mDefaultClassLoader");
        }
        return safeBypassWorks;
    }

    public Constructor<?> getDeclaredConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        if (mSafeBypassWorks) {
            return ReflectionSafeBypass.getConstructor(clazz, parameterTypes);
        }
        if (!ReflectionCoreOjBridge.isAvailable()) {
            throw new NoSuchMethodException("No constructor found");
        }
        return ReflectionCoreOjBridge.findConstructor(clazz, parameterTypes);
    }

    /**
     * Any failure, including a missing class, gives null instead of an exception.
     */
    public Field getDeclaredFieldSafe(String className, String name) {
        try {
            return getDeclaredField(className, name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        if (mSafeBypassWorks) {
            return ReflectionSafeBypass.getMethod(clazz, name, parameterTypes);
        }
        if (!ReflectionCoreOjBridge.isAvailable()) {
            throw new NoSuchMethodException("No reflection bypass available");
        }
        return ReflectionCoreOjBridge.findMethod(clazz, name, parameterTypes);
    }

    @Override
    public List<Method> getDeclaredMethods(Class<?> clazz) {
        if (mSafeBypassWorks) {
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add to
            // or remove from it.
            return Arrays.asList(ReflectionSafeBypass.getMethods(clazz));
        }
        if (ReflectionCoreOjBridge.isAvailable()) {
            return ReflectionCoreOjBridge.findMethods(clazz);
        }
        return Collections.emptyList();
    }

    public List<Field> getInstanceFields(Class<?> clazz) {
        if (mSafeBypassWorks) {
            Field[] fields = ReflectionSafeBypass.getDeclaredFields(clazz);
            return Arrays.asList(fields);
        }
        if (ReflectionCoreOjBridge.isAvailable()) {
            return ReflectionCoreOjBridge.findInstanceFields(clazz);
        }
        return Collections.emptyList();
    }

    public List<Field> getStaticFields(Class<?> clazz) {
        if (mSafeBypassWorks) {
            Field[] fields = ReflectionSafeBypass.getDeclaredFields(clazz);
            return Arrays.asList(fields);
        }
        if (ReflectionCoreOjBridge.isAvailable()) {
            return ReflectionCoreOjBridge.findStaticFields(clazz);
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isInitializedAndReady() {
        return mSafeBypassWorks || ReflectionCoreOjBridge.isAvailable();
    }

}
