/*
 * Robolectric tests of how consent, ad configuration and purchases change MainActivity,
 * RecipeListActivity and the tracking flags of MainApplication. Each test starts the local test
 * server first. Helpers start activities, click consent buttons and flush the main looper, wait
 * for the category grid, and save an ads config. Assertions inspect the bottom slot view, toasts,
 * started intents, log lines and recorded events. Tests build their state step by step (consent,
 * then launches, then config changes), because each later start reads what the earlier ones
 * stored.
 */
package ixnevel.rezepte;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import d.d.a.d_2;

import ixnevel.rezepte.i.AdsConfig;
import ixnevel.rezepte.i.PublicKeyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import smoothie.recipes.R;
import timber.log.Timber;

/** Consent, bottom ad slot, interstitials, ad-removal purchase, tracking. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {

    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        // This runs before every test because the grid waits in the helpers depend on the
        // categories it answers.
        TestSupport.startServer();
        app = MainApplication.getInstance();
    }

    @After
    public void tearDown() {
        // Timber's forest is static. The crashlytics test plants a tree through app.onCreate, and
        // without this uprooting that tree would keep logging in later tests.
        Timber.uprootAll();
    }

    private static MainActivity start() {
        // setup runs create, start and resume, so dialogs and views created in those callbacks
        // already exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a button of the consent form (the stand-in's android.app.AlertDialog). */
    private static void choose(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as swapping the slot view,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View slot(Activity a) {
        return a.findViewById(R.id.adView);
    }

    private static void waitGrid(MainActivity a) {
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        // Requires more than one child, so a grid that holds a single view is not yet taken as
        // loaded.
        TestSupport.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 1);
    }

    /** Launches the app n times; on the first the user consents and accepts the disclaimer. */
    private static MainActivity launch(int n) {
        MainActivity a = start();
        choose(BUTTON_POSITIVE);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                ((AlertDialog) d).getButton(BUTTON_POSITIVE).performClick();
            }
        }
        waitGrid(a);
        // Only the first start needs the clicks above. Later starts find both choices stored and
        // only wait for the grid.
        for (int i = 1; i < n; i++) {
            a = start();
            waitGrid(a);
        }
        return a;
    }

    /** A received config with the home banner on and the list interstitials on or off. */
    private void config(boolean listInterstitials) {
        // Only the two list interstitial flags follow the argument. Every other value is the same
        // in all tests.
        AdsConfig.saveAdsConfig(app, false, false, listInterstitials, listInterstitials, 2, 24, "DE",
                false, false, true, false, false, false, 0);
    }

    private static boolean logged(String message) {
        // The message must match exactly, so a log line with any extra text does not count.
        return ShadowLog.getLogsForTag("DebugLog").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void consentFormChoiceSetsBottomSlotAndTracking() {
        config(false);
        // personal, no consent (ad-free purchase), non-personal only
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        // Each round starts a new MainActivity, which must show the consent form again and have a
        // RelativeLayout promo in the slot until a choice is made.
        for (int i = 0; i < 3; i++) {
            d_2.f().d();
            MainActivity a = start();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertTrue(slot(a) instanceof RelativeLayout);
            choose(buttons[i]);
            // Personal (0) and non-personal (2) both replace the promo with an AdView. The
            // no-consent choice (1) starts the ad-free purchase, which fails here with the toast
            // checked below and leaves the promo in place.
            assertEquals(i != 1, slot(a) instanceof AdView);
            if (i == 1) {
                assertEquals(a.getString(R.string.settings_remove_ads_failed), ShadowToast.getTextOfLatestToast());
            }
            // only personal consent switches tracking on
            assertEquals(i == 0, app.isCrashlyticsEnabled());
            assertEquals(i == 0, app.isFirebaseAnalyticsEnabled());
            assertEquals(i == 0, app.isFacebookAnalyticsEnabled());
        }
    }

    @Test
    public void bottomSlotHoldsPromoOrAdViewOrNothing() {
        config(false);
        MainActivity a = start();
        ViewGroup promo = (ViewGroup) slot(a);
        ViewGroup root = a.findViewById(R.id.rootView);
        RelativeLayout.LayoutParams list = (RelativeLayout.LayoutParams) root.getChildAt(0).getLayoutParams();
        // The list is laid out ABOVE R.id.adView, and slot() finds both the promo and the AdView
        // by that id. Any view that takes the slot must keep that id, or the rule and the lookups
        // break.
        assertEquals(R.id.adView, list.getRules()[RelativeLayout.ABOVE]);
        // The promo's second child holds its text. Which of the three promos appears is not fixed,
        // so the switch checks the target that belongs to the text shown and fails on any other
        // text.
        String text = ((TextView) promo.getChildAt(1)).getText().toString();
        promo.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        switch (text) {
            case "Mehr Rezepte >":
                // The trailing "&" requires the id to end there while allowing more query
                // parameters after it.
                assertTrue(next.getDataString().startsWith("market://details?id=rezepte.kochen.free&"));
                break;
            case "Trink Wasser App >":
                assertTrue(next.getDataString().startsWith("market://details?id=drink.water.reminder.aquarium&"));
                break;
            case "Diese App weiterempfehlen >":
                assertEquals(Intent.ACTION_SEND, next.getAction());
                break;
            default:
                fail(text);
        }

        choose(BUTTON_POSITIVE);
        // After consent, a new start shows an AdView. With ads disabled through PublicKeyProvider,
        // a new start has no view with that id at all.
        assertTrue(slot(start()) instanceof AdView);
        PublicKeyProvider.setAdsEnabled(app, false);
        assertNull(slot(start()));
    }

    @Test
    public void homeInterstitialAnswersNoFillThenCategoriesLoad() {
        launch(1);
        // The log is cleared after the consented first launch, so the no-fill line must come from
        // the next start, which still has to load the grid.
        ShadowLog.clear();
        waitGrid(start());
        assertTrue(logged("admob int ERROR_CODE_NO_FILL:"));
    }

    @Test
    public void listFrontInterstitialLoadsListAndBackInterstitialFinishesIt() {
        MainActivity a = launch(4);
        // The config is saved and the log cleared after the launches, so the no-fill line asserted
        // below comes from opening the list.
        config(true);
        ShadowLog.clear();
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Clicking a tile only records the started intent. The list runs only once an activity is
        // built from that intent.
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View content = list.findViewById(R.id.contentLyt);
        TestSupport.waitUntil(() -> content.getVisibility() == View.VISIBLE);
        assertTrue(logged("ERROR_CODE_NO_FILL:"));
        list.onBackPressed();
        // The back interstitial gets no fill, yet back still finishes the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void removeAdsPurchaseAnswers() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_removeads);
        String failed = a.getString(R.string.settings_remove_ads_failed);
        // Before the billing service is added below, the purchase fails at once with the plain
        // failure toast, and ads stay enabled.
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(PublicKeyProvider.isAdsEnabled(app));

        // A device with the store's billing service: the purchase reaches its handler, whose answers
        // come back through onActivityResult under the library's request code 32459.
        ComponentName billing = new ComponentName("com.android.vending", "InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // The product id is the only placeholder, and the package name matches the app's own.
        String purchase = "{\"orderId\":\"1\",\"packageName\":\"smoothie.recipes\",\"productId\":\"%s\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        // error (a forged purchase fails the signature check: 102), owned (7), purchased (the store's test product)
        Object[][] answers = {
            {String.format(purchase, "remove_ads"), "forged", 0, true, failed + " 102"},
            {null, null, 7, false, null},
            {String.format(purchase, "android.test.purchased"), null, 0, false, a.getString(R.string.settings_remove_ads_long)}};
        // Each row holds purchase data, signature, response code, the expected ads state after the
        // answer, and the expected toast (null for none).
        for (Object[] answer : answers) {
            // Ads are enabled again and a new activity is started in each round, so no row
            // inherits the outcome of the one before.
            PublicKeyProvider.setAdsEnabled(app, true);
            a = start();
            shadowOf(a).clickMenuItem(R.id.menu_removeads);
            shadowOf(Looper.getMainLooper()).idle();
            // The count is taken after the menu click has been idled, so only toasts caused by
            // onActivityResult are compared.
            int toasts = ShadowToast.shownToastCount();
            Intent result = new Intent().putExtra("RESPONSE_CODE", (int) answer[2])
                    .putExtra("INAPP_PURCHASE_DATA", (String) answer[0]).putExtra("INAPP_DATA_SIGNATURE", (String) answer[1]);
            a.onActivityResult(32459, Activity.RESULT_OK, result);
            assertEquals(answer[3], PublicKeyProvider.isAdsEnabled(app));
            // The slot view exists exactly when ads are enabled: it is present while ads stay on
            // and gone after a successful purchase.
            assertEquals(answer[3], slot(a) != null);
            assertEquals(answer[4] == null ? toasts : toasts + 1, ShadowToast.shownToastCount());
            if (answer[4] != null) {
                assertEquals(answer[4], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void trackMethodsLogThroughFirebaseOnlyWithTheFlagOn() throws Exception {
        TestSupport.recordEvents(app);
        // Collects every declared method whose name starts with "track", so any track method added
        // later is covered without changes here.
        List<Method> tracks = new ArrayList<>();
        for (Method m : MainApplication.class.getDeclaredMethods()) {
            if (m.getName().startsWith("track")) {
                tracks.add(m);
            }
        }
        for (boolean on : new boolean[] {false, true}) {
            app.setFirebaseAnalyticsEnabled(on);
            for (Method m : tracks) {
                Object[] args = new Object[m.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    // Arguments are chosen by parameter type: "x" for String, false for boolean,
                    // and the application for anything else, which covers Context parameters. A
                    // track method with any other parameter type would make invoke throw
                    // IllegalArgumentException.
                    args[i] = type == String.class ? "x" : type == boolean.class ? (Object) false : app;
                }
                m.invoke(app, args);
            }
        }
        List<String> events = TestSupport.events(app);
        // Each method runs twice, once with the flag off and once on. The event count equals the
        // number of methods, so only the round with the flag on records events.
        assertEquals(tracks.size(), events.size());
        assertTrue(events.contains("remove_ads"));
    }

    @Test
    public void crashlyticsTreeRecordsErrorsAndLogsWarningsWithThrowableWhileItsFlagIsOn() {
        app.setCrashlyticsEnabled(true);
        app.onCreate(); // the next start plants the tree
        ShadowLog.clear();
        Exception boom = new Exception("boom");
        // Debug, info, and both calls without a throwable send nothing. The warning with a
        // throwable is sent as a message that Timber extends with a newline and the stack trace.
        // The error with a throwable is sent with the throwable itself.
        Timber.d(boom, "d");
        Timber.i(boom, "i");
        Timber.w("w");
        Timber.e("e");
        Timber.w(boom, "w");
        Timber.e(boom, "e");
        // Clearing the preference switches the tree off without planting a new one, so the tree
        // checks the flag on each call, and w2 and e2 send nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.tracking_crashlytics), false).commit();
        Timber.w(boom, "w2");
        Timber.e(boom, "e2");
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        // Only the two entries from before the preference change reach the tag, in the order they
        // were logged.
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).msg.startsWith("w\n"));
        assertSame(boom, sent.get(1).throwable);
    }
}
