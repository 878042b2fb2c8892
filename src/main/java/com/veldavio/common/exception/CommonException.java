package com.veldavio.common.exception;

/**
 * Unchecked error of the common helpers.
 */
public class CommonException extends RuntimeException {

    public CommonException(String message) {
        super(message);
    }
}
