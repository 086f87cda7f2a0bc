// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads), which no
// registry here serves. Every callback is a no-op; callers override what they need.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdOpened and onAdClicked callbacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
