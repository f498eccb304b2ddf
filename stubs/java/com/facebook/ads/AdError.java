/* Stand-in for the Facebook Audience Network SDK's AdError (not served): a code and a message. */
package com.facebook.ads;

/**
 * The SDK's NO_FILL is public; this one is package-private.
 */
public class AdError {
    /** The error the stand-ins report: no ad to serve. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
