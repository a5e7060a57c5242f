package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Error reply of the services: {"error": {"code", "message", "stackTrace"}}.
 */
public class ErrorModel implements Serializable {
    private Error error;

    public Error getError() {
        return error;
    }

    /** The error itself: a service code and a message that can be shown to the guest. */
    public static class Error implements Serializable {
        private String code;
        private String message;
        private String stackTrace;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getStackTrace() {
            return stackTrace;
        }
    }
}
