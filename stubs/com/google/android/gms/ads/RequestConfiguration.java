// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (com.google.android.gms.ads),
// which no registry here serves. With no ad network here, the test device ids change nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {

        /**
         * Drops the ids, which the SDK keeps for getTestDeviceIds.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
