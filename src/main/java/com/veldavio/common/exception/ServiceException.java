package com.veldavio.common.exception;

/**
 * A service's error answer; callers catch it as ApiException2.
 */
public class ServiceException extends ApiException2 {

    public ServiceException(String errorCode, String message) {
        super(errorCode, message);
    }

    public ServiceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
