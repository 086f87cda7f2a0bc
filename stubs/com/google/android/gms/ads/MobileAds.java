// Stand-in for the Google Mobile Ads SDK's MobileAds entry point (com.google.android.gms.ads),
// which no registry here serves. There is nothing to start or configure.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
