package com.jalvibex.library.shared.reflection;

import androidx.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements EventTracker with ordinary java.lang.reflect calls on the given class, and always
 * reports itself ready. Any Throwable from a constructor or method lookup is turned into a
 * NoSuchMethodException with no message or cause. getDeclaredField lets NoSuchFieldException
 * through unchanged. List queries return empty or partial lists on failure instead of throwing.
 */
@Keep
final class ReflectionProviderDefault implements EventTracker {

    public Constructor<?> getDeclaredConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            return clazz.getDeclaredConstructor(parameterTypes);
        } catch (Throwable t) {
            throw new NoSuchMethodException();
        }
    }

    @Override
    public Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
        return clazz.getDeclaredField(name);
    }

    @Override
    public Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (Throwable t) {
            throw new NoSuchMethodException();
        }
    }

    @Override
    public List<Method> getDeclaredMethods(Class<?> clazz) {
        try {
            // Any failure gives an empty list; on success the list is fixed-size and backed by the
            // array.
            return Arrays.asList(clazz.getDeclaredMethods());
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    /**
     * Keeps only the non-static fields of the declared fields. If getDeclaredFields throws, the
     * list returned is empty.
     */
    public List<Field> getInstanceFields(Class<?> clazz) {
        List<Field> instanceFields = new ArrayList<>();
        try {
            Field[] fds = clazz.getDeclaredFields();
            for (Field fd: fds) {
                if (!Modifier.isStatic(fd.getModifiers())) {
                    instanceFields.add(fd);
                }
            }
        } catch (Throwable ignored) {
        }
        return instanceFields;
    }

    /**
     * The mirror of getInstanceFields: it keeps only the static fields, and returns an empty list
     * when getDeclaredFields throws.
     */
    public List<Field> getStaticFields(Class<?> clazz) {
        List<Field> staticFields = new ArrayList<>();
        try {
            Field[] fds = clazz.getDeclaredFields();
            for (Field fd: fds) {
                if (Modifier.isStatic(fd.getModifiers())) {
                    staticFields.add(fd);
                }
            }
        } catch (Throwable ignored) {
        }
        return staticFields;
    }

    @Override
    public boolean isInitializedAndReady() {
        return true;
    }
}
