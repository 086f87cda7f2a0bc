// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads), which no
// registry here serves. Only the size the callers use exists.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Carries no width or height, unlike the SDK's smart banner.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
