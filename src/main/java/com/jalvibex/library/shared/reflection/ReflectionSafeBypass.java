package com.jalvibex.library.shared.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The declared-member lookups that {@link ReflectionProviderApiP} probes first. In this build
 * they are plain reflection: they see what the platform lets reflection see, and no more.
 */
final class ReflectionSafeBypass {

    private ReflectionSafeBypass() {
    }

    static Field[] getDeclaredFields(Class<?> clazz) {
        return clazz.getDeclaredFields();
    }

    static Constructor<?> getConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        return clazz.getDeclaredConstructor(parameterTypes);
    }

    static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return clazz.getDeclaredMethod(name, parameterTypes);
    }

    static Method[] getMethods(Class<?> clazz) {
        return clazz.getDeclaredMethods();
    }
}
