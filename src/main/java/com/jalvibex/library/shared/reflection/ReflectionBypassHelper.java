/*
 * Groups the nested classes that ReflectionCoreOjClassLoader returns for Executable, MethodHandle
 * and Class when its own file lacks them. It also holds a check that an argument array fits a
 * parameter-type list before a reflective invoke. @Keep retains the class and its members in the
 * built app.
 */
package com.jalvibex.library.shared.reflection;

import androidx.annotation.Keep;

import java.lang.invoke.MethodType;
import java.util.HashSet;
import java.util.Set;

/**
 *  This class contains methods which should not be obfuscated or shrunk.
 */
@Keep
final class ReflectionBypassHelper {

    /**
     * A mutable static set shared across the package; HashSet is not synchronized, so concurrent
     * writers need outside locking.
     */
    static final Set<String> signaturePrefixes = new HashSet<>();

    public static class DummyHolder {
        private static int counter;
        private int value;

        private static void reset() {
        }
    }

    public static final class ClassStandIn {
    }

    public static final class ExecutableStandIn extends ExecutableStandInBase{
    }

    public static class ExecutableStandInBase {
    }

    /**
     * Its final fields must be assigned, so the no-argument constructor sets kind and stamp to 0
     * and methodType to null.
     */
    public static class MethodHandleStandIn {
        protected final int kind;
        protected final long stamp;
        private final MethodType methodType;

        public MethodHandleStandIn() {
            this.methodType = null;
            this.kind = 0;
            this.stamp = 0;
        }
    }

    /**
     * Returns false on a length mismatch. A primitive parameter needs exactly its own box type,
     * with no widening: long.class with an Integer gives false, and a null for a primitive fails
     * the instanceof test. A reference parameter accepts null or any instance, so (int.class,
     * String.class) with (5, null) gives true.
     */
    static boolean checkArgsForInvokeMethod(Class<?>[] argumentTypes, Object[] args) {
        if (argumentTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < argumentTypes.length; ++i) {
            if (argumentTypes[i].isPrimitive()) {
                if (argumentTypes[i] == int.class && !(args[i] instanceof Integer)) {
                    return false;
                }
                if (argumentTypes[i] == byte.class && !(args[i] instanceof Byte)) {
                    return false;
                }
                if (argumentTypes[i] == char.class && !(args[i] instanceof Character)) {
                    return false;
                }
                if (argumentTypes[i] == boolean.class && !(args[i] instanceof Boolean)) {
                    return false;
                }
                if (argumentTypes[i] == double.class && !(args[i] instanceof Double)) {
                    return false;
                }
                if (argumentTypes[i] == float.class && !(args[i] instanceof Float)) {
                    return false;
                }
                if (argumentTypes[i] == long.class && !(args[i] instanceof Long)) {
                    return false;
                }
                if (argumentTypes[i] == short.class && !(args[i] instanceof Short)) {
                    return false;
                }
                // The primitive branch has already done its check, so the skip avoids the
                // isInstance test, which is false for every primitive class.
                continue;
            }
            Object arg = args[i];
            if (arg != null && !argumentTypes[i].isInstance(arg)) {
                return false;
            }
        }

        return true;
    }
}
