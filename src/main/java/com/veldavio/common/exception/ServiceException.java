package com.veldavio.common.exception;

/**
 * A service's error answer; callers catch it as ErrorCodeException.
 */
public class ServiceException extends ErrorCodeException {

    public ServiceException(String errorCode, String message) {
        super(errorCode, message);
    }

    public ServiceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
