package com.veldavio.common.exception;

/**
 * A failed call to a server outside the app's API (e.g. the OSS token server).
 */
public class ServerException extends Exception {

    public ServerException(String errorCode, String message) {
        super(message);
    }
}
