/* Stand-in for Google Mobile Ads' AdRequest (not served): a request built by AdRequest.Builder. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's public no-fill code is ERROR_CODE_NO_FILL, also 3.
 */
public class AdRequest {
    /** The error code the stand-ins report: no ad to serve. */
    static final int ERROR_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<String>(testDevices));
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<String>();

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
