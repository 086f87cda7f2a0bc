/*
 * Robolectric tests of what a launch of MainActivity shows: the rating prompt, disclaimer, forced
 * update, tutorial activities and country preferences. start() idles, dismisses every shown dialog
 * and builds a new MainActivity, so a dialog check always concerns the newest start. next() idles
 * and takes the next started activity from the application's shadow. Tests also call
 * LaunchCounter.shouldShowDialog directly to raise the launch count without building activities.
 * shown() finds a showing dialog by its title text.
 */
package ixnevel.rezepte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import data.model.BookmarkStore;
import data.model.ListItem;

import ixnevel.rezepte.dialogs.LaunchCounter;
import ixnevel.rezepte.i.AdsConfig;
import ixnevel.rezepte.i.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smoothie.recipes.R;

/** Launch counter and rating, disclaimer, force update, tutorials, country settings. */
@RunWith(RobolectricTestRunner.class)
public class LaunchDialogsTest {

    private final MainApplication app = MainApplication.getInstance();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The store URI that the rating and forced update buttons must open. It is built from the
     * package name, not a fixed id.
     */
    private final String store = "market://details?id=" + app.getPackageName();

    @Test
    public void everyStartCountsAndTheThirdAsksForARatingThatOpensTheStore() {
        app.setFirebaseAnalyticsEnabled(true);
        MainActivity home = null;
        for (int launch = 1; launch <= 3; launch++) {
            home = start();
            assertEquals(launch, LaunchCounter.getLaunchCount(app));
            // Each start counts one launch. Only the third start adds the rating fragment under
            // LaunchCounter's class name as tag.
            assertEquals(launch == 3, rating(home) != null);
        }
        assertNull(shown(R.string.disclaimer_title));
        // Recording starts just before the click, so the only event captured is the rate_us from
        // the rating tap.
        TestSupport.recordEvents(app);
        ((AlertDialog) rating(home).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(store, next().getDataString());
        assertTrue(LaunchCounter.hasRated(app));
        assertEquals(Arrays.asList("rate_us"), TestSupport.events(app));
    }

    @Test
    public void ratingIsAskedAtTheThirdAndEveryTenthLaunchUntilRated() {
        List<Integer> asked = new ArrayList<>();
        for (int launch = 1; launch <= 30; launch++) {
            if (LaunchCounter.shouldShowDialog(app)) {
                asked.add(launch);
            }
        }
        // The third launch, then every tenth launch: 10, 20, 30.
        assertEquals(Arrays.asList(3, 10, 20, 30), asked);
        // The flag is written by its literal key, so this test also pins the key name
        // LaunchCounter uses.
        prefs.edit().putBoolean("launch_counter.rated", true).commit();
        for (int launch = 31; launch <= 40; launch++) {
            assertFalse(LaunchCounter.shouldShowDialog(app));
        }
        // Counting goes on while rated: 30 calls plus 10 more give 40.
        assertEquals(40, LaunchCounter.getLaunchCount(app));
    }

    @Test
    public void disclaimerAtStartOpensPrivacyAndTerms() {
        start();
        AlertDialog disclaimer = shown(R.string.disclaimer_title);
        disclaimer.findViewById(R.id.disclaimerPrivacyBtn).performClick();
        assertEquals(app.getString(R.string.dataprivacy_url), next().getDataString());
        disclaimer.findViewById(R.id.disclaimerTermsBtn).performClick();
        assertEquals(app.getString(R.string.terms_url), next().getDataString());
    }

    @Test
    public void withConsentTheDisclaimerShowsUntilAcceptedWithoutItAtEveryStart() {
        // With rated set, no rating prompt appears next to the disclaimer at these starts.
        prefs.edit().putBoolean("launch_counter.rated", true)
                .putString("gdpr_consent_status", "PERSONAL_CONSENT").commit();
        start();
        assertNotNull(shown(R.string.disclaimer_title));
        // A disclaimer left unanswered returns at the next start. Once accepted, it stays hidden
        // while consent is stored. Removing the consent value brings it back.
        start();
        shown(R.string.disclaimer_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        start();
        assertNull(shown(R.string.disclaimer_title));
        prefs.edit().remove("gdpr_consent_status").commit();
        start();
        assertNotNull(shown(R.string.disclaimer_title));
    }

    @Test
    public void forceUpdateWhileTheStoredMinimumIsAboveTheVersion() throws Exception {
        TestSupport.startServer();
        // Stores a minimum one above the installed version code, so the first start must show the
        // forced update.
        prefs.edit().putInt("force_min_version_code", AppUtils.getVersionCode(app) + 1).commit();
        MainActivity home = start();
        shown(R.string.force_update_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(store, next().getDataString());
        // the category answer stores the server's minimum (0) for the next start
        grid(home);
        assertEquals(0, AdsConfig.getMinVersionCode(app));
        start();
        // With the server's 0 stored, the next start no longer forces an update.
        assertNull(shown(R.string.force_update_title));
    }

    @Test
    public void tutorialsShowAsTheirRulesSayAndStaySeenOnceClosed() throws Exception {
        TestSupport.startServer();
        // With one bookmark stored, the first start opens TutorialBookmarks.
        BookmarkStore.add(app, new ListItem(new JSONObject("{\"recipe_id\":\"101\"}"), false));
        MainActivity home = start();
        close(TutorialBookmarks.class);
        assertTrue(TutorialBookmarks.wasShown(app));
        openList(home);
        close(TutorialNavigateRightDown.class);
        // The right-down tutorial appears with the first list and, once closed, not again: the
        // second list opens no activity.
        openList(home);
        assertNull(next());
        // Three direct calls raise the count from 1 to 4 without any activity. The start below
        // makes it 5, the first launch at which launchCountGatesTutorials shows the fast-access
        // tutorial.
        for (int launch = 2; launch <= 4; launch++) {
            LaunchCounter.shouldShowDialog(app);
        }
        home = start();
        // At launch 5 the closed bookmarks tutorial is not started again.
        assertNull(next());
        openList(home);
        close(TutorialFastAccessList.class);
        openList(home);
        assertNull(next());
    }

    @Test
    public void launchCountGatesTutorials() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int launch = 1; launch <= 9; launch++) {
            LaunchCounter.shouldShowDialog(app);
            shown.append(TutorialNavigateRightDown.show(screen, false) ? 'N' : '-')
                    .append(TutorialFastAccessList.show(screen, false) ? 'F' : '-').append(' ');
        }
        // Launches 1 to 3 show the right-down tutorial, launch 4 shows neither, and launches 5 to
        // 9 show the fast-access one.
        assertEquals("N- N- N- -- -F -F -F -F -F ", shown.toString());
        // With true as the second argument the right-down tutorial is not shown, even at count 9.
        assertFalse(TutorialNavigateRightDown.show(screen, true));
    }

    @Test
    public void settingsFromTheHomeMenuCheckTheStoredCountry() {
        MainActivity home = start();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        PreferenceFragment countries = settings(next());
        // The stored country starts as de. Clicking row 1 checks at and stores AT in upper case.
        assertEquals("de", checked(countries));
        click(countries, 1);
        assertEquals("at", checked(countries));
        assertEquals("AT", AppUtils.getCountry(app));
    }

    @Test
    @Config(qualifiers = "de-rCH")
    public void countryComesFromTheLocaleAndEachChoiceUnchecksTheRest() {
        PreferenceFragment countries = settings(new Intent(app, SettingsActivity.class));
        StringBuilder choices = new StringBuilder(checked(countries));
        for (int position : new int[] {0, 2}) {
            click(countries, position);
            choices.append(' ').append(checked(countries)).append(AppUtils.getCountry(app));
        }
        // Under the de-rCH locale, ch starts checked. Clicking row 0 and then row 2 gives de with
        // DE and then ch with CH, with only one box checked each time.
        assertEquals("ch deDE chCH", choices.toString());
    }

    private MainActivity start() {
        // Idling before dismissing lets queued dialogs show first, so they are dismissed too.
        // Idling after building runs the work the new start posted, such as its dialogs.
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        idle();
        // getNextStartedActivity removes the intent it returns, so each call sees the next one,
        // and null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog shown(int title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.alertTitle);
            // titleView is null for dialogs without an alertTitle view, and those are skipped.
            // contentEquals compares the title text as a CharSequence.
            if (dialog.isShowing() && titleView != null && app.getString(title).contentEquals(titleView.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static DialogFragment rating(MainActivity home) {
        // Null unless MainActivity added the rating fragment with LaunchCounter's class name as
        // tag.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(LaunchCounter.class.getName());
    }

    private static RecyclerView grid(MainActivity home) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 1);
        return grid;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. It returns the
     * first match in child order, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the Frühstück tile and starts the recipe list it asks for. */
    private void openList(MainActivity home) {
        RecyclerView grid = grid(home);
        // Every tile that contains the text is clicked. With two such tiles, two lists would be
        // started and next() would return only the first.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (find(grid.getChildAt(i), "Frühstück") != null) {
                grid.getChildAt(i).performClick();
            }
        }
        Intent list = next();
        assertEquals(RecipeListActivity.class.getName(), list.getComponent().getClassName());
        // Building the list activity runs its startup, which is where a following close() expects
        // the next tutorial intent.
        Robolectric.buildActivity(RecipeListActivity.class, list).setup();
    }

    private void close(Class<? extends Activity> tutorial) {
        Intent intent = next();
        assertEquals(tutorial.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(tutorial, intent).setup().get();
        screen.findViewById(R.id.buttonClose).performClick();
        assertTrue(screen.isFinishing());
    }

    private PreferenceFragment settings(Intent intent) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // The settings screen uses the platform FragmentManager and PreferenceFragment, not the
        // support versions.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    private static String checked(PreferenceFragment countries) {
        String checked = "";
        // Appends every checked code in the order de, at, ch. Two checked boxes would read as
        // "deat", which makes a failure to uncheck visible in the assertions.
        for (String country : new String[] {"de", "at", "ch"}) {
            if (((CheckBoxPreference) countries.findPreference("settings_country_" + country)).isChecked()) {
                checked += country;
            }
        }
        return checked;
    }

    private static void click(PreferenceFragment countries, int position) {
        ListView list = countries.getView().findViewById(android.R.id.list);
        // Passing the adapter's view for that row to performItemClick acts like a tap on the row.
        // Positions follow the order of the preference list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
