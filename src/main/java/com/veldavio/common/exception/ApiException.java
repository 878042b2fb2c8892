package com.veldavio.common.exception;

/**
 * Thrown when no network is available; TaskManager shows the no-network toast for it.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
