/*
 * Stores ad settings handed to saveAdsConfig in the default shared preferences and answers, per
 * placement, whether an ad may show. Banner and promo queries combine the PublicKeyProvider master
 * switch with their stored flag. Interstitial queries combine their stored flag with
 * canShowInterstitial, which also checks consent in AppUtils, rating and launch count in
 * LaunchCounter, and the time since the last show. markInterstitialShown must run after each
 * displayed interstitial, since its timestamp drives the cooldown. Before any save, every
 * placement flag reads false.
 */
package ixnevel.rezepte.i;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

import ixnevel.rezepte.dialogs.LaunchCounter;

public class AdsConfig {
    private static String minVersionCodeKey = "force_min_version_code";

    private static String homeInterstitialKey = "interstitials_home_enabled";
    private static String listInterstitialKey = "interstitials_list_enabled";
    private static String listBackInterstitialKey = "interstitials_list_back_enabled";
    private static String interstitialMinOpenedTimeKey = "interstitials_min_opened_time";
    private static String interstitialMaxEveryHoursKey = "interstitials_max_every_x_hours";
    /**
     * Epoch milliseconds of the last interstitial, written by markInterstitialShown and read by
     * canShowInterstitial.
     */
    private static String lastInterstitialShownKey = "LastTimeInterstitialShown";
    private static String interstitialAfterRateKey = "interstitials_after_rate";

    private static String promoCardsKey = "promo_cards_enabled";
    private static String homeBannerKey = "banner_home_ads_enabled";
    private static String listBannerKey = "banner_list_ads_enabled";
    private static String adsConfigReceivedKey = "ads_config_received";


    /**
     * Writes the chosen values through one editor and commits them together; any exception is
     * swallowed, so a failed save leaves earlier values in place.
     */
    public static void saveAdsConfig(Context context, boolean finishBackInterstitialEnabled, boolean
            homeInterstitialEnabled, boolean listInterstitialEnabled, boolean
                                             listBackInterstitialEnabled, int interstitialMinOpenedTime,
                                     int interstitialMaxEveryHours, String country,
                                     boolean hideInterstitialSplashTime, boolean promoEnabled, boolean
                                             homeBannerEnabled, boolean listBannerEnabled, boolean
                                             delayInterstitialAfterRate, boolean nativeExitDialogEnabled, int minVersionCode) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(interstitialMinOpenedTimeKey, interstitialMinOpenedTime);
            editor.putInt(interstitialMaxEveryHoursKey, interstitialMaxEveryHours);
            editor.putBoolean(homeInterstitialKey, homeInterstitialEnabled);
            editor.putBoolean(listInterstitialKey, listInterstitialEnabled);
            editor.putBoolean(listBackInterstitialKey, listBackInterstitialEnabled);
            editor.putBoolean(promoCardsKey, promoEnabled);
            editor.putBoolean(homeBannerKey, homeBannerEnabled);
            editor.putBoolean(listBannerKey, listBannerEnabled);
            editor.putBoolean(interstitialAfterRateKey, delayInterstitialAfterRate);
            editor.putBoolean(adsConfigReceivedKey, true);
            editor.putInt(minVersionCodeKey, minVersionCode);
            editor.commit();
        }
        catch (Exception e){

        }

    }


    public static boolean isHomeBannerEnabled(Context context){
        if (!PublicKeyProvider.isAdsEnabled(context)){
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(homeBannerKey, false);
    }

    public static boolean isHomeInterstitialEnabled(Context context){
        // The && short-circuits, so canShowInterstitial and its log line run only when this
        // placement's flag is on; the two list queries below work the same way.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(homeInterstitialKey, false) && canShowInterstitial(context);
    }

    /**
     * Gates run in order: master switch, ad consent, rate requirement, launch count, then
     * cooldown; the first one that fails returns false.
     */
    public static boolean canShowInterstitial(Context context){

        if (!PublicKeyProvider.isAdsEnabled(context)){
            return false;
        }

        if (!AppUtils.isAdsAllowed(context)) {
            return false;
        }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // With the after-rate flag on, interstitials stay blocked until LaunchCounter reports
            // that the user has rated.
            if (prefs.getBoolean(interstitialAfterRateKey, false) && !LaunchCounter.hasRated(context)) {
                return false;
            }

        // These defaults apply when nothing was saved: at least 2 launches and a 24-hour gap.
        int minOpenedTime = prefs.getInt(interstitialMinOpenedTimeKey, 2);
        int maxEveryHours = prefs.getInt(interstitialMaxEveryHoursKey, 24);
        try {
            int openTimes = LaunchCounter.getLaunchCount(context);
            // Blocks counts below the minimum and the exact count 8; with a minimum of 2, launch 1
            // returns false and launch 2 continues.
            if (openTimes == 8 || openTimes < minOpenedTime){

                return false;
            }

            // A default of 0 makes diff the full current epoch time, far above any cooldown, so
            // the first interstitial passes this check.
            long lastInterShowed = prefs.getLong(lastInterstitialShownKey, 0l);
            long diff = System.currentTimeMillis() - lastInterShowed;
            // The long literal keeps the product in long arithmetic; 24 hours gives 86,400,000 ms.
            long maxEveryMillis = maxEveryHours * 3600l * 1000;

            // Strictly greater, so a diff exactly equal to the cooldown still returns false.
            boolean result = diff > maxEveryMillis;
            // The logged value is the remaining wait in ms, negative once the cooldown has passed.
            Timber.d("interstitial show e=" + result + " in=" + (maxEveryMillis-diff));
            return result;
        }
        catch (Exception e){
        }

        // Exceptions while reading the count or prefs end here, so any error suppresses the
        // interstitial.
        return false;
    }

    public static boolean isListBackInterstitialEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(listBackInterstitialKey, false) && canShowInterstitial(context);
    }

    public static boolean isListInterstitialEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(listInterstitialKey, false) && canShowInterstitial(context);
    }


    public static boolean isPromoCardsEnabled(Context context) {
        if (!PublicKeyProvider.isAdsEnabled(context)){
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(promoCardsKey, false);
    }

    /**
     * Call right after showing an interstitial to restart the cooldown; write failures are
     * ignored.
     */
    public static void markInterstitialShown(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastInterstitialShownKey, System.currentTimeMillis()).commit();
        }
        catch (Exception e){}
    }

    public static int getMinVersionCode(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(minVersionCodeKey, 0);
    }
}
