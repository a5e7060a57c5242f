package com.talrino.mobile.olivegarden.common.ocfframework.common.exception;

/**
 * A failed service call, described by a message. It is handed to failure callbacks and to crash
 * reporting rather than thrown across the network layer.
 */
public class ServiceException extends BaseException {

    public ServiceException(String message) {
        super(message);
    }
}
