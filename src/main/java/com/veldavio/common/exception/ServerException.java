package com.veldavio.common.exception;

/**
 * A failed call to a server outside the app's API (e.g. the OSS token server).
 */
public class ServerException extends Exception {

    private String errorCode;

    public ServerException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
