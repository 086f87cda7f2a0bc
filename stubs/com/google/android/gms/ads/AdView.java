// Stand-in for the Google Mobile Ads SDK's banner view AdView (com.google.android.gms.ads),
// which no registry here serves. No ad network exists here: a load answers the listener with
// onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads without checking that a unit id and size were set, which the SDK requires.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.answerNoFill(() -> adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
