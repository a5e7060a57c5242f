package com.jalvibex.library.shared.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Example caller of the library's reflection providers, in their own package as the library's
 * code is: declared members through the bypass provider, its core-library fallback, and the
 * argument check used before an invoke.
 */
public final class ReflectionExample {

    private ReflectionExample() {
    }

    public static Field field(Class<?> clazz, String name) throws NoSuchFieldException {
        return new ReflectionProviderApiP().getDeclaredField(clazz, name);
    }

    public static Field fieldOrNull(String className, String name) {
        return new ReflectionProviderApiP().getDeclaredFieldSafe(className, name);
    }

    public static Method method(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return new ReflectionProviderApiP().getDeclaredMethod(clazz, name, parameterTypes);
    }

    /** A field of the class or of a superclass, through the core-library fallback. */
    public static Field fallbackField(Class<?> clazz, String name) {
        if (!ReflectionCoreOjBridge.isAvailable()) {
            return null;
        }
        Field field = ReflectionCoreOjBridge.findField(clazz, name);
        return field != null ? field : ReflectionCoreOjBridge.findFieldFallback(clazz, name);
    }

    public static boolean argsFit(Class<?>[] parameterTypes, Object[] args) {
        return ReflectionBypassHelper.checkArgsForInvokeMethod(parameterTypes, args);
    }
}
