// Stand-in for the Google Mobile Ads SDK's MobileAds entry point (com.google.android.gms.ads),
// which no registry here serves. It keeps the request configuration; there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
