/*
 * Exercises the recipe screens through their real activities against the local HTTP server that
 * TestSupport starts: the home grid, category lists paged in a ViewPager, single recipe pages,
 * bookmarks, the quick-access dialog, search, links and promo pages. Loading is asynchronous, so
 * the helpers build an activity and then poll with TestSupport.waitUntil until the grid or content
 * layout becomes visible, or the list finishes. next() drains Robolectric's queue of started
 * activities up to the wanted intent. Intents it passes over are gone for later calls, which is
 * why tests ask for intents in the order they were started. Expected titles, ids and texts come
 * from the data the server serves.
 */
package ixnevel.rezepte;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import data.model.BookmarkStore;
import data.model.CategoryItem;
import data.model.ListItem;
import ixnevel.rezepte.i.AdsConfig;
import ixnevel.rezepte.i.PublicKeyProvider;
import recipesapi.RecipesApiServer;
import smoothie.recipes.R;

/**
 * Home grid, recipe lists and pages, bookmarks, quick access, search, links and promo
 * cards, driven from the app's own screens against the stand-in recipes server.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws IOException {
        TestSupport.startServer();
    }

    @After
    public void uproot() {
        // uprootAll removes every Timber tree planted during the test, so trees do not pile up
        // from one test to the next.
        timber.log.Timber.uprootAll();
    }

    @Test
    public void homeShowsServedTilesStoresAdSettingsAndRetriesOnceServerIsUp() throws IOException {
        // With the server stopped, the first home load fails and must show the retry layout.
        TestSupport.stopServer();
        MainActivity home;
        // A second server is bound to the app's port but not started yet. Its context is added
        // only after the first failure, so the retry then gets an HTTP 500 instead of a refused
        // connection.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", RecipesApiServer.DEFAULT_PORT), 0);
        try {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            View retry = home.findViewById(R.id.retryLyt);
            TestSupport.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
            // an HTTP error has no body: retry again
            failing.createContext("/", exchange -> {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failing.start();
            home.findViewById(R.id.retryBtn).performClick();
            // The retry layout hides at once on click, before the new request has an answer.
            assertEquals(View.GONE, retry.getVisibility());
            TestSupport.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        } finally {
            // The finally block frees the port with no delay and brings the normal server back
            // even if an assertion failed, so the retry below and later tests have a server.
            failing.stop(0);
            TestSupport.startServer();
        }
        home.findViewById(R.id.retryBtn).performClick();
        waitForGrid(home);
        // Omas Küche is hidden, Suppen needs launch 3 (this is launch 1)
        assertEquals(asList("Smoothies", "Frühstück", "Backen", "Mehr Rezepte"), tiles(home));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Ad settings from the home response end up in the default preferences and in AdsConfig.
        assertTrue(prefs.getBoolean("interstitials_home_enabled", false));
        assertEquals(2, prefs.getInt("interstitials_min_opened_time", -1));
        assertTrue(AdsConfig.isPromoCardsEnabled(app));
    }

    @Test
    public void homeFilterDropsSponsoredTilesWithoutAdsAndKeepsTileAtItsMinimumLaunch() {
        // With ads off, the sponsored promo tile drops out of the grid.
        PublicKeyProvider.setAdsEnabled(app, false);
        // The stored count of 2 plus this start makes launch 3, exactly the tile's minimum, so the
        // launch check must be inclusive.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("launch_counter.launch_count", 2).commit();
        assertEquals(asList("Smoothies", "Frühstück", "Backen", "Suppen"), tiles(home().get()));
    }

    @Test
    public void categoryTileOpensItsRecipesAsPagesAndIndicatorFollowsPaging() {
        RecipeListActivity list = openCategory("Smoothies");
        assertEquals("Smoothies", list.getSupportActionBar().getTitle());
        // 101 is featured: never a page; the promo cards are pages while enabled
        assertEquals(asList("p1", "102", "103", "p2"), ids(list));
        // The indicator reads position + 1 "von" page count; after moving to item 2 it reads 3 von
        // 4.
        assertEquals("1 von 4", indicator(list));
        list.<ViewPager>findViewById(R.id.pager).setCurrentItem(2);
        assertEquals("3 von 4", indicator(list));
    }

    @Test
    public void listFilterDropsPromoCardsWhileTheyAreOff() {
        ActivityController<MainActivity> home = home();
        // Ads are switched off after home has loaded but before the list opens, so the list must
        // apply the filter when it builds its pages.
        PublicKeyProvider.setAdsEnabled(app, false);
        tapTile(home.get(), "Smoothies");
        RecipeListActivity list = list(next(RecipeListActivity.class));
        assertEquals(asList("102", "103"), ids(list));
        assertEquals("1 von 2", indicator(list));
    }

    @Test
    public void recipePageScalesServingsSharesAndTogglesBookmark() {
        // Recipe 201 is served for 4 servings.
        View page = page(openCategory("Frühstück"), "201");
        assertEquals("Einfache Pfannkuchen", text(page, R.id.recipeNameTV));
        assertEquals("Foto: Lena B.", text(page, R.id.recipeCreditsTV));
        assertEquals("Zutaten für 4 Portionen", text(page, R.id.ingredientsLabelTV));
        assertEquals("200 g Mehl\n2 Eier\n300 ml Milch\n1 1/2 TL Salz\n2 EL Butter\netwas Zucker", text(page, R.id.ingredientsTV));
        assertEquals("Zubereitung", text(page, R.id.instructionsLabelTV));
        assertTrue(text(page, R.id.instructionsTV).startsWith("Mehl, Eier, Milch und Salz"));

        // Two decrements go from 4 to 2 servings and halve every quantity: 200 g becomes 100 g, 1
        // 1/2 TL becomes 3/4 TL, and a line without a number such as "etwas Zucker" stays as it
        // is.
        click(page, R.id.decNumServingsImg, 2);
        String scaled = "100 g Mehl\n1 Eier\n150 ml Milch\n3/4 TL Salz\n1 EL Butter\netwas Zucker";
        assertEquals("Zutaten für 2 Portionen", text(page, R.id.ingredientsLabelTV));
        assertEquals(scaled, text(page, R.id.ingredientsTV));
        page.findViewById(R.id.shareImg).performClick();
        // Sharing starts a chooser that wraps the send intent holding the text.
        Intent send = next(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text follows the scaled amounts shown, not the served ones.
        assertTrue(shared, shared.startsWith("Einfache Pfannkuchen\n\nZutaten für 2 Portionen:\n" + scaled + "\n\nZubereitung:\nMehl"));
        assertTrue(shared, shared.endsWith("\n\nhttp://localhost:18089/r/201"));
        // Two more decrements from 2 stop at 1 serving, with the singular label.
        click(page, R.id.decNumServingsImg, 2);
        assertEquals("Zutaten für 1 Portion", text(page, R.id.ingredientsLabelTV));
        // From 1, two increments give 3 servings: each served amount times 3/4, so 200 g is 150 g,
        // 2 eggs are 1 1/2 and 300 ml is 225 ml.
        click(page, R.id.incNumServingsImg, 2);
        assertEquals("Zutaten für 3 Portionen", text(page, R.id.ingredientsLabelTV));
        assertTrue(text(page, R.id.ingredientsTV).startsWith("150 g Mehl\n1 1/2 Eier\n225 ml Milch"));

        ImageButton star = page.findViewById(R.id.bookmarkImg);
        // The star's drawable resource shows the bookmark state: grey when not bookmarked,
        // switching with each tap while the store gains and loses the id.
        assertEquals(R.drawable.ic_action_star_10_grey, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(asList("201"), BookmarkStore.getBookmarkedIds(app));
        assertEquals(R.drawable.ic_action_star_10, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertTrue(BookmarkStore.getBookmarkedIds(app).isEmpty());
        assertEquals(R.drawable.ic_action_star_10_grey, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bookmarksMenuOpensExactlyTheBookmarkedRecipesOrToastsWithoutAny() throws Exception {
        ActivityController<MainActivity> home = home();
        assertEquals(R.drawable.ic_action_star_10_grey, starIcon(home.get()));
        menu(home.get()).performIdentifierAction(R.id.menu_bookmarked, 0);
        // Without bookmarks the menu item only shows a toast and starts no list.
        assertEquals(app.getString(R.string.message_no_bookmarks), ShadowToast.getTextOfLatestToast());

        // Bookmarks are added straight to the store, 302 first; the list opened later must keep
        // that order.
        BookmarkStore.add(app, new ListItem(new JSONObject().put("recipe_id", "302"), true));
        BookmarkStore.add(app, new ListItem(new JSONObject().put("recipe_id", "201"), true));
        // Pausing and resuming makes home read the store again, so the star icon turns active.
        home.pause().resume();
        waitForGrid(home.get());
        assertEquals(R.drawable.ic_action_star_10, starIcon(home.get()));
        menu(home.get()).performIdentifierAction(R.id.menu_bookmarked, 0);
        RecipeListActivity list = list(next(RecipeListActivity.class));
        assertEquals("Merkliste", list.getSupportActionBar().getTitle());
        assertEquals(asList("302", "201"), ids(list));
    }

    @Test
    public void quickAccessListsTitlesAndPickMovesPagerToThatRecipe() {
        RecipeListActivity list = openCategory("Backen");
        // The quick-access item shows a dialog with one title per recipe of the list, in page
        // order.
        menu(list).performIdentifierAction(R.id.menu_list_recipes, 0);
        ListView titles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, titles.getAdapter().getCount());
        assertEquals("Bananenbrot", titles.getAdapter().getItem(0));
        assertEquals("Vollkornbrötchen", titles.getAdapter().getItem(1));
        // Picking position 1 must move the pager to that page once the posted work has run.
        titles.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.<ViewPager>findViewById(R.id.pager).getCurrentItem());
        assertEquals("2 von 2", indicator(list));
    }

    @Test
    public void searchShowsMatchingRecipesAndEndsWithToastWithoutMatch() {
        RecipeListActivity list = list(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Milch"));
        // The title is "Suche: " followed by the query.
        assertEquals("Suche: Milch", list.getSupportActionBar().getTitle());
        assertEquals(asList("103", "201", "202"), ids(list));

        // A query that matches nothing finishes the list and shows a toast, so list() returns a
        // finishing activity.
        RecipeListActivity none = list(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zwetschge"));
        assertTrue(none.isFinishing());
        assertEquals(app.getString(R.string.message_no_recipes_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkOpensTheRecipeOfItsPageAndToastsForAnUnknownPage() {
        // The recipe id is taken from the link's last path segment, here 301, and the list shows
        // only that recipe with its name as title.
        RecipeListActivity list = list(new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes.example/r/301")));
        assertEquals("Saftiges Bananenbrot", list.getSupportActionBar().getTitle());
        assertEquals(asList("301"), ids(list));
        assertEquals("Saftiges Bananenbrot", text(page(list, "301"), R.id.recipeNameTV));

        // For an unknown id the activity finishes without showing content, so the test waits for
        // the toast instead of using list().
        Robolectric.buildActivity(RecipeListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes.example/r/999"))).setup();
        String noRecipes = app.getString(R.string.message_no_recipes_found);
        TestSupport.waitUntil(() -> noRecipes.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void promoTileAndPromoPagesOpenStoreListingOrWebsite() {
        MainActivity home = home().get();
        tapTile(home, "Mehr Rezepte");
        // The promo tile opens the store listing with a referrer parameter and shows a toast.
        assertTrue(next(Intent.ACTION_VIEW).getDataString().startsWith("market://details?id=rezepte.kochen.free&referrer="));
        assertEquals(app.getString(R.string.message_open_market), ShadowToast.getTextOfLatestToast());

        tapTile(home, "Smoothies");
        RecipeListActivity list = list(next(RecipeListActivity.class));
        fragment(list, PromoAppFragment.class).getView().findViewById(R.id.downloadBtn).performClick();
        assertTrue(next(Intent.ACTION_VIEW).getDataString().startsWith("market://details?id=rezepte.kochen.free&referrer="));
        // Page 3 is the second promo card; idling lets the pager create its fragment before it is
        // looked up.
        list.<ViewPager>findViewById(R.id.pager).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        fragment(list, PromoWebsiteFragment.class).getView().findViewById(R.id.promoWebsiteLyt).performClick();
        assertEquals("http://localhost:18089/tipps/smoothies", next(Intent.ACTION_VIEW).getDataString());
        assertEquals(app.getString(R.string.message_open_website), ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<MainActivity> home() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitForGrid(home.get());
        return home;
    }

    /**
     * The grid becomes visible only once the home data has loaded, so its visibility marks the end
     * of loading.
     */
    private static void waitForGrid(MainActivity home) {
        View grid = home.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> grid.getVisibility() == View.VISIBLE);
    }

    private static List<String> tiles(MainActivity home) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's categories list, after the app's filtering, and not from
        // the views on screen.
        for (CategoryItem tile : ((CategoryAdapter) home.<RecyclerView>findViewById(R.id.recyclerView).getAdapter()).categories) {
            titles.add(tile.getTitle());
        }
        return titles;
    }

    private static void tapTile(MainActivity home, String title) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        int position = tiles(home).indexOf(title);
        // Scrolling and idling lay out the tile's holder; findViewHolderForAdapterPosition returns
        // null for a position that is not laid out.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private RecipeListActivity openCategory(String title) {
        tapTile(home().get(), title);
        return list(next(RecipeListActivity.class));
    }

    /** Starts the list and waits until its recipes are shown or it finishes. */
    private static RecipeListActivity list(Intent intent) {
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
        View content = list.findViewById(R.id.contentLyt);
        // Waits for either outcome: the content shown, or the activity finishing, as with a search
        // that finds nothing.
        TestSupport.waitUntil(() -> list.isFinishing() || content.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The next started intent of that action or class; intents before it are passed over. */
    private Intent next(Object actionOrClass) {
        // A Class argument matches by component class name; anything else is compared with the
        // intent's action, called on the argument so an intent without an action fails the match
        // instead of throwing.
        Predicate<Intent> wanted = actionOrClass instanceof Class
                ? i -> i.getComponent() != null && i.getComponent().getClassName().equals(((Class<?>) actionOrClass).getName())
                : i -> actionOrClass.equals(i.getAction());
        // Each call takes one intent off the queue, so intents that do not match are dropped, and
        // an empty queue ends in an AssertionError.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (wanted.test(i)) {
                return i;
            }
        }
        throw new AssertionError("not started: " + actionOrClass);
    }

    private static List<String> ids(RecipeListActivity list) {
        List<String> ids = new ArrayList<>();
        // getItems holds every page, promo cards included, as the p1 and p2 ids in the tests show.
        for (ListItem item : list.getItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static String indicator(RecipeListActivity list) {
        // The indicator is looked up in the whole window, not in a page.
        return text(list.getWindow().getDecorView(), R.id.pageIndicatorTxt);
    }

    private static <T extends Fragment> T fragment(RecipeListActivity list, Class<T> type) {
        // Returns the first fragment of the type; only pages the pager has already created can be
        // found.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View page(RecipeListActivity list, String recipeId) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Matches a RecipeFragment by its recipe id; pages the pager has not created yet are
            // missing.
            if (f instanceof RecipeFragment && recipeId.equals(((RecipeFragment) f).getRecipe().getId())) {
                return f.getView();
            }
        }
        throw new AssertionError("no page of recipe " + recipeId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id, int times) {
        for (int i = 0; i < times; i++) {
            root.findViewById(id).performClick();
        }
    }

    private static Menu menu(android.app.Activity activity) {
        // Idling first lets the toolbar menu be built and updated before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.<Toolbar>findViewById(R.id.toolbar).getMenu();
    }

    private static int starIcon(MainActivity home) {
        // The resource id the icon was made from tells the grey star apart from the active one.
        return shadowOf(menu(home).findItem(R.id.menu_bookmarked).getIcon()).getCreatedFromResId();
    }
}
