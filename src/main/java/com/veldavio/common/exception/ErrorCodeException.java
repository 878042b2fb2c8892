package com.veldavio.common.exception;

/**
 * An error answered by the server, with its error code; TaskManager toasts its message.
 */
public class ErrorCodeException extends Exception {

    private String errorCode;

    public ErrorCodeException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
