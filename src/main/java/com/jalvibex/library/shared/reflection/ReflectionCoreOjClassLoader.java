/*
 * Defines classes straight from the first boot class path entry, with no parent loader. Object
 * always resolves to the app's own Object. If the entry lacks Executable, MethodHandle or Class,
 * the matching ReflectionBypassHelper nested class is returned in its place, and any other name
 * falls back to PathClassLoader's normal lookup.
 */
package com.jalvibex.library.shared.reflection;

import androidx.annotation.Keep;

import dalvik.system.PathClassLoader;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Executable;

@Keep
final class ReflectionCoreOjClassLoader extends PathClassLoader {
    ReflectionCoreOjClassLoader() {
        super(getCoreOjPath(), null);
    }

    private static String getCoreOjPath() {
        String coreOjPath;
        // Splitting on ':' with limit 2 keeps only the first entry. A missing property gives an
        // empty path.
        coreOjPath = System.getProperty("java.boot.class.path", "")
                .split(":", 2)[0];
        return coreOjPath;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // Returning the running Object class keeps classes defined here assignable to the app's
        // own types.
        if(Object.class.getName().equals(name)) {
            return Object.class;
        }
        try {
            // Classes found in the boot path file win over the substitutions below, which apply
            // only after findClass fails.
            return findClass(name);
        } catch (ClassNotFoundException ignored) {
        }

        if(Executable.class.getName().equals(name)) {
            return ReflectionBypassHelper.ExecutableStandIn.class;
        }
        if(MethodHandle.class.getName().equals(name)){
            return ReflectionBypassHelper.MethodHandleStandIn.class;
        }
        if(Class.class.getName().equals(name)){
            return ReflectionBypassHelper.ClassStandIn.class;
        }
        return super.loadClass(name);
    }
}
