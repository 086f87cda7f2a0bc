/*
 * Application entry point that holds the app-wide DaoSession and the user's tracking choices.
 * onCreate stores the singleton and re-applies the stored Crashlytics, Firebase Analytics and
 * Facebook settings to their SDKs. It then plants a Crashlytics log tree when crash reporting is
 * on, opens the shopping database and starts a session. Each setting lives in the default
 * SharedPreferences under a key from string resources and reads as false until set. Every track
 * method goes through logFirebaseEvent, does nothing unless Firebase Analytics is enabled, and
 * prints any exception instead of passing it to the caller.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import smoothie.recipes.R;

import ixnevel.data_greendao.DaoMaster;
import ixnevel.data_greendao.DaoSession;
import ixnevel.data_greendao.MigrationOpenHelper;

public class MainApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Null until onCreate finishes; callers of getDaoSession must run after the application has
     * been created.
     */
    private DaoSession daoSession;
    /**
     * Set in onCreate before anything that calls getInstance, such as CrashlyticsTree.log and the
     * track methods.
     */
    private static MainApplication instance;

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Persists the flag with commit, which writes synchronously, then applies it to Crashlytics
     * collection. onCreate calls this with the stored value so the SDK matches the preference on
     * each start.
     */
    public void setCrashlyticsEnabled(boolean enabled) {
        String key = getApplicationContext().getString(R.string.tracking_crashlytics);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key, enabled).commit();
        if (enabled) {
            timber.log.Timber.i("crashlytics enabled");
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } else {
            timber.log.Timber.i("crashlytics disabled");
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }
    }

    public void setFirebaseAnalyticsEnabled(boolean enabled) {
        String key = getApplicationContext().getString(R.string.tracking_analytics_firebase);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key, enabled).commit();
        if (enabled) {
            timber.log.Timber.i("Firebase Analytics enabled");
            // The SDK flag only controls what Firebase collects; the track methods check the
            // stored preference themselves through isFirebaseAnalyticsEnabled.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            timber.log.Timber.i("Firebase Analytics disabled");
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
    }

    public boolean isFirebaseAnalyticsEnabled() {
        return getBooleanPreference(getApplicationContext().getString(R.string.tracking_analytics_firebase));
    }

    /**
     * Example: trackRateUs("later", ctx) with analytics enabled logs the event rate_us with
     * item_category main_screen and label later.
     */
    public void trackRateUs(String label, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "main_screen", "rate_us", label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackRemoveAds(Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "ads", "remove_ads", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackNoSearchResults(String label, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "main_screen", "no_search_results", label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackShareViaIntent(String label, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "recipe", "share_via_intent", label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackShowInterstitial(String id, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context, "ads", "show_interstitial", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        d.d.a.d_2.f().a(this);
        instance = this;
        // Each setter gets its own stored value, so nothing new is written; the preference is
        // pushed into the SDK. A missing key is first stored as false by getBooleanPreference, so
        // tracking stays off until a consent setter turns it on.
        setCrashlyticsEnabled(isCrashlyticsEnabled());
        setFirebaseAnalyticsEnabled(isFirebaseAnalyticsEnabled());
        setFacebookAnalyticsEnabled(isFacebookAnalyticsEnabled());

        // The tree is planted only when Crashlytics is enabled at start. Turning it on later does
        // not plant one. Turning it off later is handled by the check inside CrashlyticsTree.log.
        if (isCrashlyticsEnabled()) {
            timber.log.Timber.plant(new CrashlyticsTree());
        }
        // Getting the writable database runs the helper's onCreate or onUpgrade as needed, before
        // DaoMaster registers its DAO and the session is created.
        MigrationOpenHelper migrationOpenHelper = new MigrationOpenHelper(this, "shopping-db");
        org.greenrobot.greendao.database.Database db = migrationOpenHelper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Disabling only stores the flag and logs; AppEventsLogger is called only when enabling.
     */
    public void setFacebookAnalyticsEnabled(boolean enabled) {
        String key = getApplicationContext().getString(R.string.tracking_analytics_facebook);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key, enabled).commit();
        if (enabled) {
            timber.log.Timber.i("Analytics Facebook enabled");
            AppEventsLogger.activateApp(this);
        } else {
            timber.log.Timber.i("Analytics Facebook disabled");
        }
    }

    public void trackFirstNotificationDialog(String label, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "notification", "first_notification_dialog", label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackShowCategory(String categoryRssUrl, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "recipe_list", "show_category", categoryRssUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackOpenShoppingList(Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "main_screen", "open_shopping_list", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackShowSearchResults(String query, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "main_screen", "show_search_results", query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackShareShoppingList(Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "shopping_list", "share_shopping_list", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackOpenAppFromNotification(Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "notification", "open_app_from_notification", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackShowBookmarks(Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "main_screen", "show_bookmarks", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes false for a missing key so later reads see an explicit value. Any exception while
     * reading yields false, so each tracking feature defaults to off.
     */
    public boolean getBooleanPreference(String preferenceKey) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (!prefs.contains(preferenceKey)) {
                prefs.edit().putBoolean(preferenceKey, false).commit();
            }
            return prefs.getBoolean(preferenceKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isFacebookAnalyticsEnabled() {
        return getBooleanPreference(getApplicationContext().getString(R.string.tracking_analytics_facebook));
    }

    public boolean isCrashlyticsEnabled() {
        return getBooleanPreference(getApplicationContext().getString(R.string.tracking_crashlytics));
    }

    /**
     * The consent setters forward to the SDK setters: ads consent sets Crashlytics, analytics
     * consent sets Firebase Analytics, and partners consent sets Facebook.
     */
    public void setAdsConsent(boolean consent) {
        setCrashlyticsEnabled(consent);
    }

    public void setAnalyticsConsent(boolean consent) {
        setFirebaseAnalyticsEnabled(consent);
    }

    public void setPartnersConsent(boolean consent) {
        setFacebookAnalyticsEnabled(consent);
    }

    /**
     * Forwards Timber logs to Crashlytics, dropping VERBOSE and DEBUG entries before anything else
     * is checked.
     */
    private static class CrashlyticsTree extends timber.log.Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == android.util.Log.VERBOSE || priority == android.util.Log.DEBUG) {
                return;
            }
            // Re-checked for each log, so disabling Crashlytics at runtime stops forwarding even
            // though the tree stays planted.
            if (!MainApplication.getInstance().isCrashlyticsEnabled()) {
                return;
            }
            // Only logs that carry a throwable are forwarded. ERROR passes the throwable, WARN
            // passes the message, and other priorities are dropped.
            if (t != null) {
                if (priority == android.util.Log.ERROR) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                } else if (priority == android.util.Log.WARN) {
                    FirebaseCrashlytics.getInstance().log(message);
                }
            }
        }
    }

    /**
     * Sends apiUrl as the label.
     */
    public void trackShowWebHook(final String recipeTitle, final String apiUrl, Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "recipe_list", "show_web_hook", apiUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackUnbookmark(String recipeName, String recipeId, Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            // The label is r followed by the id, e.g. id 42 gives r42.
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "recipe", "unbookmark", "r" + recipeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackOnBackPressed(Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            // Passes a null label, which Bundle.putString accepts as a value.
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "UX", "on_back_pressed", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackChangeShoppingListStyle(String style, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "shopping_list", "change_shopping_list_style", style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * event becomes the Firebase event name; category and label go into the bundle under
     * item_category and label. Callers catch any exception thrown from here.
     */
    private void logFirebaseEvent(Context context, String category, String event,
                                  String label) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", category);
        bundle.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public void trackAddRecipeToShoppingList(String label, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "recipe", "add_recipe_to_shopping_list", label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackNotificationsProblem(Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "notification", "notifications_problem", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic form for events without a dedicated method, with the same gating and exception
     * handling.
     */
    public void trackEvent(String category, String event, String label, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), category, event, label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses action_bar as both the category and the event name, with the action as the label.
     */
    public void trackActionBar(String action, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "action_bar", "action_bar", action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackBookmark(String recipeName, String id, Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            // As in trackUnbookmark, the label is r followed by the id.
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "recipe", "bookmark", "r" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackRemoveAdsFailed(Context ctx, String errorMessage) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "ads", "remove_ads_failed", errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackAddShoppingListItem(Context context) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(context.getApplicationContext(), "shopping_list", "add_shopping_list_item", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackDeleteShoppingListItems(String defaultMessage, boolean deleteDone, Context ctx) {
        if (!isFirebaseAnalyticsEnabled()) return;
        try {
            MainApplication.getInstance().logFirebaseEvent(ctx.getApplicationContext(), "shopping_list", "delete_shopping_list_items", defaultMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
