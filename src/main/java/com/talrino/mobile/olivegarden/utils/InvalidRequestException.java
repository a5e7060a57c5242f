package com.talrino.mobile.olivegarden.utils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;

/**
 * Thrown when a service request cannot be sent as built, e.g. a missing call or callback.
 */
public class InvalidRequestException extends BaseException {

    public InvalidRequestException(String message) {
        super(message);
    }
}
