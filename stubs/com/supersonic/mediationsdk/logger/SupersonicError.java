package com.supersonic.mediationsdk.logger;

/** Stand-in for the Supersonic SDK (not served): an error with a code and a message. */
public class SupersonicError {
    private final int code;
    private final String message;

    public SupersonicError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
