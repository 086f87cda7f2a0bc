/*
 * Gathers static helpers used across the app: launching store, web, settings, email and share
 * screens through intents, reading package version data, network and notification channel state,
 * and storing small preference values. Country and region choose which localized URL resources are
 * opened. createAdRequest builds ad requests that follow the consent state exposed by d.d.a.d_2,
 * and isAdsAllowed feeds the same consent state into AdsConfig's interstitial checks. Most launch
 * helpers catch exceptions from startActivity so a missing handler does not crash the caller;
 * openMarketPage and shareText do not.
 */
package ixnevel.rezepte.i;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import d.d.a.e_2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import smoothie.recipes.R;

import ixnevel.rezepte.SettingsActivity;

public class AppUtils {

    /**
     * Only two regions exist; the URL getters below pick English resources for EN_GB and the
     * default resources otherwise.
     */
    public enum Region {
        DE, //default
        EN_GB
    }

    /**
     * Preference key for the epoch-millisecond timestamp written by saveLastAppOpened.
     */
    private static String lastAppOpenedTs = "last_app_opened_ts";
    /**
     * Uppercase codes, matching the form Locale.getCountry returns, so getCountry can compare them
     * directly.
     */
    public static String countryDe = "DE";
    public static String countryAt = "AT";
    public static String countryCh = "CH";


    public static void openStoreListing(String packageName, Context context, String utm_source) {
        String referrer = "utm_source=" + utm_source + "&utm_medium=device&utm_campaign="+ utm_source;
        if (context == null) {
            return;
        }
        if (packageName == null) {
            return;
        }
        final String base_url = "market://details?id=";
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(base_url)
                    .append(packageName);

            if (referrer != null && !referrer.equals("")) {
                try {
                    urlBuilder.append("&referrer=" + URLEncoder.encode(referrer, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBuilder.toString()));
            // CLEAR_TOP brings an existing instance of the target activity forward instead of
            // stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            // overridePendingTransition belongs to Activity, so the custom animation is applied
            // only when the context is an AppCompatActivity.
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity)context).overridePendingTransition(R.anim.modal_child_in, R.anim.modal_parent_out);
            }
        } catch (Exception ignored) {
            Toast.makeText(context, R.string.message_cannot_open_play, Toast.LENGTH_SHORT).show();
        }

    }

    public static String getPackageName2(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Reads the integer versionCode of this package; 0 is returned when the lookup throws.
     */
    public static int getVersionCode(Context context){
        int versionCode = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        }
        catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * Has no catch, so an ActivityNotFoundException reaches openOwnPlayStorePage's caller.
     */
    private static void openMarketPage(Context context, String myPackageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + myPackageName.toString()
        )).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Lower-cases the default locale's country before comparing, so "CH" matches.
     */
    public static boolean isSwissLocale(){
        Locale locale = Locale.getDefault();
        String country = locale.getCountry().toLowerCase();
        return country.equals("ch");
    }

    /**
     * Returns DE for every context, so the callers below take their default-resource branch.
     */
    public static Region getRegion(Context context){
        return Region.DE;
    }

    public static String getDataPrivacyUrl(Context context){
        if (getRegion(context) == Region.EN_GB){
            return context.getString(R.string.dataprivacy_url_en);
        }
        else {
            return context.getString(R.string.dataprivacy_url);
        }
    }

    /**
     * Ads count as allowed under either full consent or non-personalized-only consent;
     * AdsConfig.canShowInterstitial relies on this.
     */
    public static boolean isAdsAllowed(Context context) {
        return isConsentAccepted(context) || isNonPersonalConsentOnly();
    }

    public static boolean isConsentAccepted(Context context){
        // Returns the boolean at the end of this call chain; isAdsAllowed accepts ads when it is
        // true.
        return d.d.a.d_2.f().b().a().a();
    }

    /**
     * A null context or no active network gives false; getActiveNetworkInfo returns null when
     * nothing is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * On Android 8 and later the channel's importance is the source of truth and is copied into
     * the settings preference, so the stored value mirrors the system state; earlier versions read
     * only the preference, which defaults to on. The channel id must already exist as a channel,
     * as the result is dereferenced directly.
     */
    public static boolean areNotificationsEnabled(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (isOreoOrLater()){
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = notificationManager.getNotificationChannel("my_rs_channel_id_01");
                boolean systemEnabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                prefs.edit().putBoolean(ctx.getString(R.string.settings_notifications_key), systemEnabled).commit();
                return systemEnabled;
        }
        else {
            return prefs.getBoolean(ctx.getString(R.string.settings_notifications_key), true);
        }
    }

    public static void openDataPrivacy(Context ctx){
        AppUtils.openUrl(ctx, getDataPrivacyUrl(ctx));
    }

    public static void openOwnPlayStorePage(Context context){
        AppUtils.openMarketPage(context, context.getApplicationContext().getPackageName());
    }

    public static void openSettings(Context context){
        try {
            context.startActivity(new Intent(context, SettingsActivity.class));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void openTerms(Context ctx){
        if (getRegion(ctx) == Region.EN_GB){
            AppUtils.openUrl(ctx, ctx.getString(R.string.terms_url_en));
        }
        else {
            AppUtils.openUrl(ctx, ctx.getString(R.string.terms_url));
        }
    }

    /**
     * Vibration is read from the same notification channel on Android 8 and later; earlier
     * versions report false.
     */
    public static boolean isVibrationEnabled(Context context){
        if (AppUtils.isOreoOrLater()){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel("my_rs_channel_id_01");
            return channel.shouldVibrate();
        }
        else {
            return false;
        }
    }

    /**
     * Opens a send intent addressed to the feedback address, with a body that appends device and
     * app details below the question text; a failure to start it is ignored.
     */
    public static void sendFeedbackEmail(Context context) {
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));

        String packageName = AppUtils.getPackageName2(context);
			// The body is the question, a dashed separator, one "KEY: value" line each for
			// package, SDK level, release, manufacturer, model, language and version code and
			// name, then a closing separator.
			String feedbackMsg = context.getString(R.string.feedback_question) + "\n\n\n----------------------------\n";
			feedbackMsg += "APP: " + packageName + "\n";
			feedbackMsg += "SDK: " + Build.VERSION.SDK_INT + "\n";
			feedbackMsg += "RELEASE: " + Build.VERSION.RELEASE + "\n";
			feedbackMsg += "MANUFACTURER: " + Build.MANUFACTURER + "\n";
			feedbackMsg += "MODEL: " + Build.MODEL + "\n";
			feedbackMsg += "LOCALE: " + Locale.getDefault().getLanguage() + "\n";
			feedbackMsg += "APP VERSION: " + getVersionCode(context) + "\n";
            feedbackMsg += "APP VERSION Name: " + getAppVersionName(context) + "\n";
			feedbackMsg += "----------------------------\n\n";
		
        emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackMsg);
		
		try {
			context.startActivity(emailIntent);
		}
		catch (Exception ex){}
	}

	/**
	 * Shares a store link for this package with an empty recipient list; the subject resource is
	 * formatted with the app name and the message resource with the URL.
	 */
	public static void tellAFriend(Context context){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("plain/text");
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { });
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.tellafriend_subject, context.getString(R.string.app_name)));


        String storeUrl = "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.tellafriend_message, storeUrl));

        try {
            context.startActivity(sharingIntent);
        }
        catch (Exception ex){}
    }

    /**
     * Stores the current epoch milliseconds under lastAppOpenedTs; write errors are ignored.
     */
    public static void saveLastAppOpened(Context context){
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastAppOpenedTs, getCurrentTime()).commit();
        }
        catch (Exception e){}
    }

    /**
     * Reads a text file from the assets; returns null if it cannot be read.
     */
    public static String readAssetFile(Context context, String path){
        // Opens the asset as UTF-8 and rebuilds it line by line, so CRLF endings become \n and the
        // result ends with \n even when the file does not; any exception yields null.
        try{
            InputStreamReader inputReader = new InputStreamReader( context.getAssets().open(path), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";
            StringBuilder text = new StringBuilder();
            while( ( line = bufReader.readLine() ) != null ) {
                text.append(line+"\n");
            }
            bufReader.close();
            return text.toString();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the parsed URL to any viewer; failures are only printed, with no message to the user.
     */
    public static void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            ctx.startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores an explicit country that getCountry returns instead of deriving one from the locale.
     */
    public static void saveCountry(Context context, String code){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("country", code).commit();
    }

    /**
     * The first call derives the country from the locale, AT or CH if it matches and DE otherwise,
     * then stores it, so a later locale change does not alter it; a locale of fr_CH gives "CH",
     * en_US gives "DE".
     */
    public static String getCountry(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String country = prefs.getString("country", null);
        if (TextUtils.isEmpty(country)){
            Locale locale = Locale.getDefault();
            if (locale.getCountry().equals(countryAt)){
                country = countryAt;
            }
            else if (locale.getCountry().equals(countryCh)){
                country = countryCh;
            }
            else {
                country = countryDe;
            }
            prefs.edit().putString("country", country).commit();
        }
        return country;
    }

    /**
     * Returns the package's version name, or "" when the lookup throws.
     */
    public static String getAppVersionName(Context ctx){
        try {
            String packageName = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        }
        catch (Exception e){
            return "";
        }
    }

    public static boolean isNonPersonalConsentOnly() {
        // True only when the consent value from this chain equals e_2.NON_PERSONAL_CONSENT_ONLY.
        return d.d.a.d_2.f().b().a() == e_2.NON_PERSONAL_CONSENT_ONLY;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }



    public static long getCurrentTime(){
        return System.currentTimeMillis();
    }

    /**
     * Stores true under the given key synchronously; exceptions are ignored.
     */
    public static void setPreferenceTrue(Context ctx, String preferenceKey){
        try{
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(preferenceKey, true).commit();
        }
        catch (Exception ex){}
    }


    /**
     * Shows a DialogFragment tagged with its class name, adding the transaction to the back stack.
     */
    public static void showDialogFragment(AppCompatActivity ctx, DialogFragment fragment) {
        // The class name serves as the tag, so at most one dialog per class is shown: a previous
        // one is removed in the same transaction before the new one is added, and the back stack
        // entry lets Back dismiss it.
        String tag = fragment.getClass().getName();
        FragmentTransaction fragmentTransaction = ctx.getSupportFragmentManager().beginTransaction();
        Fragment prevFragment = ctx.getSupportFragmentManager().findFragmentByTag(tag);
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment);
        }
        fragmentTransaction.addToBackStack(null);
        fragment.show(fragmentTransaction, tag);
    }

    /**
     * Returns the categories URL resource for the region; a null region returns null.
     */
    public static String getCategoriesUrl(Context ctx, Region region) {
        if (region == Region.EN_GB){
            return ctx.getString(R.string.url_categories_en);
        }
        else if (region == Region.DE){
            return ctx.getString(R.string.url_categories);
        }
        return null;
    }

    public static AdRequest createAdRequest(Context ctx) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Registers the listed device ids as test devices before the request is built.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("cd66bd44811c4781fb13046582e4f8ca")
                .addTestDevice("14D35FDAB8DE9BC5DD669C0E83412181")
                .addTestDevice("185697079856B2710371614A23607293")
                .addTestDevice("A85CCCD85132BE77324D041296C7C8CE")
                .addTestDevice("1F024A67845EBB4D2A0EBAD78F2EE6A4")
                .addTestDevice("18D49620689D4B66BB4226D39F183134")
                .addTestDevice("9CB272EEC3C93F429A19F5F9D4C6477E")
                .addTestDevice("63A7341EBD38936B02D1844ABC2B414A")
                .addTestDevice("63A7341EBD38936B02D1844ABC2B414A")
                .addTestDevice("65594A733540901716E380FA63E41232")
                .addTestDevice("3AECC0293650713C1099A88F2830D8D2")
                .addTestDevice("568506C8681C8F9950894BD7FB111589")
                .addTestDevice("3BEBF07655A514F16F600D1DBEE9E1C8")
                .addTestDevice("80F2C11A4F5FDA0A572B5EAC51C29864")
                .addTestDevice("402519FAEA599DC7F50AA0F71D372CE4")
        ;
        // For non-personalized-only consent the AdMob adapter receives extra parameters; with full
        // consent the request carries none.
        if (isNonPersonalConsentOnly()) {
            Bundle extras = createNonPersonalizedExtras();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    private static Bundle createNonPersonalizedExtras() {
        Bundle extras = new Bundle();
        // AdMob reads npa=1 as a request for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Wraps a plain-text send intent in a chooser titled chooserTitle; startActivity is not
     * guarded here.
     */
    public static void shareText(Context ctx, String chooserTitle, String subject, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

    /**
     * True when the boolean is false or absent, since a missing key reads as false; if reading
     * throws, for example because the key holds a non-boolean, result is still true and the
     * preference is reported as off.
     */
    public static boolean isPreferenceOff(Context context, String key) {
        boolean result = true;
        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
        }
        catch (Exception e){
            return result;
        }
        return !result;
    }


    /**
     * Expects hour 0 to 23; in 24-hour mode 9:05 gives "09:05", otherwise 13:05 gives "1:05 PM",
     * 12:00 gives "12:00 PM" and 0:30 gives "12:30 AM".
     */
    public static String formatTime(Context context, int hour, int minute) {
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return String.format("%02d:%02d", hour, minute);
        }
        if (hour > 12) {
            return String.format("%d:%02d PM", hour - 12, minute);
        } else if (hour == 12) {
            return String.format("12:%02d PM", minute);
        } else if (hour == 0) {
            return String.format("12:%02d AM", minute);
        } else {
            return String.format("%d:%02d AM", hour, minute);
        }
    }
}
