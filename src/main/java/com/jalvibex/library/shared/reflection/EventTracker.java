package com.jalvibex.library.shared.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflection lookups of the library (the name is the library's own): one implementation uses
 * plain reflection, another works around platform limits on hidden members.
 */
interface EventTracker {

    Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException;

    Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException;

    List<Method> getDeclaredMethods(Class<?> clazz);

    /** True when lookups can work. */
    boolean isInitializedAndReady();
}
