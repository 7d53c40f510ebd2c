// Stand-in for OpenMediation's Error (the ad SDK and its ad service can't be had here).
package com.openmediation.sdk.utils.error;

public class Error {
    /** The only error the stand-in reports: no ad is ever available. */
    public static final Error NOT_AVAILABLE = new Error(1, "Ads are not available");

    private final int errorCode;
    private final String errorMessage;

    public Error(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}
