package com.jalvibex.library.shared.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Second way of {@link ReflectionProviderApiP}: lookups through a class loader on the runtime's
 * core library ({@link ReflectionCoreOjClassLoader}). It is available only when that loader can be
 * made and loads the core reflection class; the lookups themselves are plain declared-member
 * reflection, with the fallback also searching superclasses.
 */
final class ReflectionCoreOjBridge {

    private static Boolean sAvailable;

    private ReflectionCoreOjBridge() {
    }

    static synchronized boolean isAvailable() {
        if (sAvailable == null) {
            boolean available;
            try {
                available = new ReflectionCoreOjClassLoader().loadClass("java.lang.reflect.Field") != null;
            } catch (Throwable t) {
                available = false;
            }
            sAvailable = available;
        }
        return sAvailable;
    }

    /** The class's own field of that name; null when it has none. */
    static Field findField(Class<?> clazz, String name) {
        try {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** The field of that name in the class or its superclasses; null when there is none. */
    static Field findFieldFallback(Class<?> clazz, String name) {
        for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
            Field field = findField(c, name);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    static Constructor<?> findConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            return clazz.getDeclaredConstructor(parameterTypes);
        } catch (Throwable t) {
            throw new NoSuchMethodException("No constructor found");
        }
    }

    static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (Throwable t) {
            throw new NoSuchMethodException("No method found: " + name);
        }
    }

    static List<Method> findMethods(Class<?> clazz) {
        try {
            return Arrays.asList(clazz.getDeclaredMethods());
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    static List<Field> findInstanceFields(Class<?> clazz) {
        return fields(clazz, false);
    }

    static List<Field> findStaticFields(Class<?> clazz) {
        return fields(clazz, true);
    }

    private static List<Field> fields(Class<?> clazz, boolean statics) {
        List<Field> result = new ArrayList<>();
        try {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) == statics) {
                    result.add(field);
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }
}
