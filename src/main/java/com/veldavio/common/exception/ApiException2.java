package com.veldavio.common.exception;

/**
 * An error answered by the server, with its error code; TaskManager toasts its message.
 */
public class ApiException2 extends Exception {

    private String errorCode;

    public ApiException2(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ApiException2(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
