/*
 * Starts from a state where an interstitial is allowed and switches one rule at a time: app-open
 * count, the ads switch, consent, rate-first and a recent interstitial. Counters and choices
 * persist in SharedPreferences, so every step sits in one method and their order matters.
 */
package ixnevel.rezepte.i;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import ixnevel.rezepte.dialogs.LaunchCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The interstitial rules. */
@RunWith(RobolectricTestRunner.class)
public class AdsConfigTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Stores a choice as the consent form does. */
    private void consent(String choice) {
        // commit() writes synchronously, so the very next canShowInterstitial already sees the
        // choice.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("gdpr_consent_status", choice).commit();
    }

    /** A received config: at least 2 opens, one interstitial every 24 h, rating first or not. */
    private void config(boolean afterRate) {
        AdsConfig.saveAdsConfig(ctx, false, true, false, false, 2, 24, "DE", false, false, true, false, afterRate, false, 0);
    }

    private void opens(int n) {
        for (int i = 0; i < n; i++) {
            // Each call counts one app open as a side effect, and its return value is ignored.
            LaunchCounter.shouldShowDialog(ctx);
        }
    }

    @Test
    public void eachInterstitialRuleBlocksOnItsOwn() {
        config(false);
        consent("PERSONAL_CONSENT");
        // One open is below the minimum of 2, so the check is blocked; the second open lets it
        // pass.
        opens(1);
        assertFalse(AdsConfig.canShowInterstitial(ctx));
        opens(1);
        assertTrue(AdsConfig.canShowInterstitial(ctx));

        PublicKeyProvider.setAdsEnabled(ctx, false);
        assertFalse(AdsConfig.canShowInterstitial(ctx));
        PublicKeyProvider.setAdsEnabled(ctx, true);

        consent("NO_CONSENT");
        assertFalse(AdsConfig.canShowInterstitial(ctx));
        consent("PERSONAL_CONSENT");

        config(true);
        assertFalse(AdsConfig.canShowInterstitial(ctx));
        config(false);

        // With 8 opens counted in total the check fails, and with 9 it passes again.
        opens(6);
        assertFalse(AdsConfig.canShowInterstitial(ctx));
        opens(1);
        assertTrue(AdsConfig.canShowInterstitial(ctx));

        // Marks an interstitial as shown now, which falls inside the 24 h interval.
        AdsConfig.markInterstitialShown(ctx);
        assertFalse(AdsConfig.canShowInterstitial(ctx));
    }
}
