// Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads), which
// no registry here serves. No ad network exists here: a load answers the listener with
// onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper, isLoaded() stays false and show()
// does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads even with no ad unit id, which the SDK rejects.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.answerNoFill(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
