package com.jalvibex.library.data;

import java.io.Serializable;

/**
 * What is known of a crash or handled error: the exception and, for a native crash, its
 * minidump file and the Java threads file written beside it.
 */
public class CrashInfo implements Serializable {

    /** True for a crash in native code, which comes with a minidump. */
    public boolean isNdkCrash;
    /** Path of the minidump (absolute, or relative to the report's data folder once copied). */
    public String minidumpFile;
    /** Path of the Java threads file ("<minidump>.jtd"), relative to the data folder. */
    public String javaThreadsFile;
    public ExceptionInfo exception;

    public CrashInfo() {
    }

    public CrashInfo(ExceptionInfo exception) {
        this.exception = exception;
    }

    /**
     * The exception of a crash: short name (report title), reason (description) and class name.
     */
    public static class ExceptionInfo implements Serializable {
        public String name;
        public String reason;
        public String exceptionClassName;

        public ExceptionInfo(String name, String reason, String exceptionClassName) {
            this.name = name;
            this.reason = reason;
            this.exceptionClassName = exceptionClassName;
        }

        /** Describes a throwable: simple class name, message and full class name. */
        public static ExceptionInfo of(Throwable throwable) {
            return new ExceptionInfo(throwable.getClass().getSimpleName(), throwable.getMessage(),
                    throwable.getClass().getName());
        }
    }
}
