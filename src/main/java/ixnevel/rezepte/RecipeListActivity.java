/*
 * Shows a list of recipes as swipeable card pages in a ViewPager, with a banner or promo bar at
 * the bottom and optional interstitial ads. onCreate builds the views and restores the page
 * position, then hands off to onNewIntent. onNewIntent shows the loading layout and either loads
 * content at once or waits for a list interstitial. loadContent picks an API URL from the intent
 * (bookmarks, search, a category URL, or a web link resolved in the background), and fetchRecipes
 * filters the result into RecipePagerAdapter, which builds one fragment per item. The
 * requestPending flag, the checkedRecipes bookmark map and currentPosition are shared by these
 * paths.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import debug.log.DebugLog;
import data.api.RecipeApi;
import data.model.BookmarkStore;
import data.model.ListItem;
import data.model.RecipeListResponse;

import ixnevel.rezepte.dialogs.DialogHelper;
import ixnevel.rezepte.i.AdsConfig;
import ixnevel.rezepte.i.AppUtils;
import ixnevel.rezepte.i.PublicKeyProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import smoothie.recipes.R;

/**
 * An activity that shows a list of recipes loaded from the API.
 */
public class RecipeListActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, StringCallback,
        ItemProvider {

    /**
     * These three values are the only ones showState acts on; any other int leaves all three
     * layouts as they are.
     */
    private static int STATE_LOADING = 0;
    private static int STATE_ERROR = 1;
    private static int STATE_CONTENT = 2;

    private ViewPager pager;
    private RecipePagerAdapter adapter;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private LinearLayout contentLayout;
    /**
     * Page index restored from saved state and applied in addRecipes once data arrives;
     * onPageSelected and onResult update it, and onSaveInstanceState writes it back.
     */
    private int currentPosition = 0;
    /**
     * Set from the num_servings extra only in the category branch of loadContent, otherwise it
     * stays 0; every RecipeFragment receives it as customNumServings.
     */
    private int numServings;
    /**
     * Maps a recipe id to its bookmark flag. loadContent seeds it with true for stored bookmarks,
     * setBookmark overwrites entries, and the adapter reads it through isBookmarked each time it
     * builds a recipe page.
     */
    private HashMap<String, Boolean> checkedRecipes = new HashMap<>();
    /**
     * Refreshed from BookmarkStore on every loadContent; the bookmark branch turns it into the
     * request URL.
     */
    private List<String> bookmarkedIds = new ArrayList<>();
    /**
     * Flag to avoid double requests.
     */
    boolean requestPending = false;
    /**
     * Either created by setupInterstitialAd, to show before the list loads, or by
     * createInterstitialAd, preloaded for leaving the screen; showExitAd swaps its listener so
     * closing it finishes the activity.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private RelativeLayout contentContainer;
    private AdView adView;
    private RelativeLayout promoView;
    /**
     * Set in onAdLoaded so the 4 second timer in setupInterstitialAd does not start loading
     * content once an ad has arrived.
     */
    private boolean interstitialLoaded;
    /**
     * Deadline timer for the list interstitial; both ad listener callbacks that load content
     * cancel and null it first so it cannot fire a second load.
     */
    private CountDownTimer adTimer;
    /**
     * Set only for search intents; fetchRecipes uses it to report a search that returned no items.
     */
    private String query;
    /**
     * Taken from the hide_quick_access extra in loadContent and read whenever the options menu is
     * built, so a later menu rebuild (for example from setBookmark) reflects it.
     */
    private boolean hideQuickAccess;

    /**
     * Removes the banner from rootViewLinear only when a view with the adView id is found there
     * and the adView field is set; setupBannerAd calls it before adding a new bar.
     */
    private void removeAdView() {
        LinearLayout layout = findViewById(R.id.rootViewLinear);
        if (layout.findViewById(R.id.adView) != null)
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.destroy();
                layout.removeView(adView);
            }
    }


    /**
     * Setup the Loading Layout , the Retry layout and the recipe pager
     *
     * @param savedInstanceState The saved Instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setupBannerAd runs right after setContentView because it needs relativeLyt and its first
        // child to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_list);
        setupBannerAd();

        loadingLayout = findViewById(R.id.loadingLyt);
        retryLayout = findViewById(R.id.retryLyt);
        contentLayout = findViewById(R.id.contentLyt);
        findViewById(R.id.retryBtn).setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        adapter = new RecipePagerAdapter(getSupportFragmentManager(), new ArrayList<ListItem>());

        pager = findViewById(R.id.pager);
        // A negative margin pulls neighbouring pages together by card_gap pixels so the cards
        // overlap.
        pager.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.card_gap));
        // Keeps up to two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        if (savedInstanceState != null) {
            // The restored index only takes effect in addRecipes, after the items exist; setting
            // it on the empty pager now would have nothing to show.
            currentPosition = savedInstanceState.getInt("rezeptesammlung.viewpager.pos", 0);
        } else {
            currentPosition = 0;
        }
        // The first launch goes through the same ad and loading decision as later intents.
        onNewIntent(getIntent());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!hideQuickAccess) {
            // When quick access is hidden no items are added, so the fast access entry in
            // onOptionsItemSelected cannot be reached.
            getMenuInflater().inflate(R.menu.activity_recipe_list, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Clearing the listener first keeps a late ad callback from calling loadContent or finish
        // on a destroyed activity.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        if (adView != null) {
            adView.removeAllViews();
            adView.setAdListener(null);
            adView.destroy();
            // The banner is detached from contentContainer before both references are dropped.
            contentContainer.removeView(adView);
            adView = null;
            contentContainer = null;
        }
        adRequest = null;
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // A finishing activity gets no loading layout, ad or request.
        if (isFinishing())
            return;
        showState(STATE_LOADING);
        // The title is read from getIntent(), the intent stored on the activity, not from the
        // argument; loadContent reads its extras the same way.
        String title = getIntent().getStringExtra("title");
        boolean skip = false;
        // A title with this marker skips the navigation tutorial, so tutorialShown stays false.
        if (!TextUtils.isEmpty(title) && title.contains("Rezept Des Tages")) {
            skip = true;
        }
        boolean tutorialShown;
        if (skip) {
            tutorialShown = false;
        } else {
            tutorialShown = TutorialNavigateRightDown.show(this, false);
        }
        // Short-circuit order matters: with ads disabled neither tutorial check runs past this
        // point, and TutorialFastAccessList.show is only called when ads are enabled and the first
        // tutorial result was false. Any true result loads content without an interstitial.
        if (!PublicKeyProvider.isAdsEnabled(this) || tutorialShown || TutorialFastAccessList.show(this, false)) {
            loadContent();
        } else {
            // Three paths: the list interstitial defers loadContent until the ad closes, fails or
            // its 4 second timer ends; the back interstitial is only preloaded while content
            // loads; otherwise content loads directly.
            if (AdsConfig.isListInterstitialEnabled(getApplicationContext())) {
                setupInterstitialAd();
            } else if (AdsConfig.isListBackInterstitialEnabled(getApplicationContext())) {
                createInterstitialAd();
                loadContent();
            } else
                loadContent();
        }

    }

    /**
     * Synchronized on the activity so timer, ad callbacks and retry cannot run it in parallel.
     * Once fetchRecipes has set requestPending, later calls return here until the retry button
     * clears it; for example the ad closing after the timer already started the fetch does
     * nothing.
     */
    private synchronized void loadContent() {

        if (requestPending) {
            return;
        }

        Intent i = getIntent();
        // A link in the intent takes priority; its fetch starts later from the background task, so
        // nothing below runs.
        if (handleDeepLink(i)) {
            return;
        }

        String url = null;
        bookmarkedIds = BookmarkStore.getBookmarkedIds(this);
        // mark all current bookmarked receipt as already checked
        for (String id : bookmarkedIds) {
            checkedRecipes.put(id, true);
        }
        // Branch order decides the source: bookmarks first, then a search action, then a url
        // extra. With none of them url stays null and fetchRecipes is still called with it.
        if (i.getBooleanExtra("load_bookmarked_recipes", false)) {

            // bookmarked recipes
            this.getSupportActionBar().setTitle(R.string.bookmarked);
            url = ApiUrls.recipesUrl(bookmarkedIds, this);

            // Tracking failures are printed and never stop the load.
            try {
                MainApplication.getInstance().trackShowBookmarks(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("android.intent.action.SEARCH".equals(i.getAction())) {

            // search results
            this.query = i.getStringExtra("query");
            this.getSupportActionBar().setTitle(getString(R.string.search_title, query));
            url = ApiUrls.searchUrl(query, getApplicationContext());

            try {
                MainApplication.getInstance().trackShowSearchResults(query, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(i.getStringExtra("url"))) {
            // a category
            url = i.getStringExtra("url");
            // Defaults to 0 when the extra is missing.
            numServings = i.getIntExtra("num_servings", 0);

            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                this.getSupportActionBar().setTitle(title);
            }

            try {
                MainApplication.getInstance().trackShowCategory(url, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set before the fetch so a menu rebuilt while loading already uses it.
        hideQuickAccess = i.getBooleanExtra("hide_quick_access", false);
        fetchRecipes(url);
    }

    /**
     * Builds the bottom bar: a banner ad when ads are allowed, otherwise a promo bar. The
     * mediation ad unit is used only when consent was accepted, the no-mediation unit otherwise.
     */
    void setupBannerAd() {

        if (!PublicKeyProvider.isAdsEnabled(this)) {
            return;
        }

        String adUnit = getString(R.string.admobBannerListNoMediation);

        if (AppUtils.isConsentAccepted(getApplicationContext())) {
            adUnit = getString(R.string.admobBannerListMediation);
        }

        contentContainer = findViewById(R.id.relativeLyt);
        // Any earlier banner is removed before a new bar is added.
        removeAdView();

        if (!AppUtils.isAdsAllowed(this)) {
            // setup promo view and show it
            if (promoView == null) {
                promoView = new RelativeLayout(this);
                // The promo bar takes the adView id so the same ABOVE rule on the content keeps
                // the list clear of whichever bar is present.
                promoView.setId(R.id.adView);
                ImageView iconView = new ImageView(this);
                iconView.setPadding(20, 5, 5, 5);
                // Converts 60 dp to pixels for the bar height; at a display density of 2.0 that
                // gives 120 px.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                        getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
                promoView.setLayoutParams(layoutParams);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // The container's first child must be the main content and use RelativeLayout
                // parameters; placing it ABOVE the bar keeps the bottom of the list visible.
                RelativeLayout.LayoutParams rootLp = (RelativeLayout.LayoutParams) contentContainer.getChildAt(0).getLayoutParams();
                rootLp.addRule(RelativeLayout.ABOVE, R.id.adView);
                promoView.setGravity(Gravity.CENTER_VERTICAL);
                promoView.setPadding(20, 0, 0, 0);
                promoView.setBackgroundColor(Color.WHITE);
                TextView textView = new TextView(this);
                textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                // Icon and text share the top-left corner of the RelativeLayout, so the 150 px
                // left padding keeps the text clear of the icon.
                textView.setPadding(150, 5, 5, 5);
                String language = Locale.getDefault().getLanguage();
                Random random = new Random();
                // Chance split: half the time the bar offers sharing. Otherwise a second coin flip
                // picks "Mehr Rezepte" only if the package name is known and lacks that prefix, so
                // each store listing gets a quarter when the condition holds, and the second
                // listing gets the whole half when it fails.
                if (random.nextBoolean()) {
                    // advertise another app
                    String packageName = AppUtils.getPackageName2(this);
                    if (random.nextBoolean() && packageName != null && !packageName.startsWith("rezepte.kochen")) {
                        textView.setText("Mehr Rezepte");
                        promoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.openStoreListing("rezepte.kochen.free", RecipeListActivity.this, "rk");
                            }
                        });
                        iconView.setBackgroundResource(R.drawable.cook_ic_launcher);
                    } else {
                        textView.setText("Trink Wasser App");
                        promoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.openStoreListing("drink.water.reminder.aquarium", RecipeListActivity.this, "rk");
                            }
                        });
                        iconView.setBackgroundResource(R.drawable.water_ic_launcher);
                    }
                } else {
                    // share the app with friends
                    textView.setText("Mit Freunden teilen");
                    promoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.tellAFriend(RecipeListActivity.this);
                        }
                    });
                    iconView.setBackgroundResource(R.drawable.ic_launcher);
                }
                promoView.addView(iconView);
                promoView.addView(textView);
                contentContainer.addView(promoView, layoutParams);
            }

        } else {
            // The banner is built with the application context and uses the same id as the promo
            // bar.
            adView = new AdView(getApplicationContext());
            adView.setId(R.id.adView);
            adView.setAdUnitId(adUnit);
            adView.setAdSize(AdSize.SMART_BANNER);
            contentContainer.addView(adView);
            // The layout parameters are read after addView because the RelativeLayout assigns them
            // there, which makes the cast valid.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout.LayoutParams rootLp = (RelativeLayout.LayoutParams) contentContainer.getChildAt(0).getLayoutParams();
            rootLp.addRule(RelativeLayout.ABOVE, R.id.adView);
            // The request is kept in the field so onDestroy can drop it.
            adRequest = AppUtils.createAdRequest(getApplicationContext());
            adView.loadAd(adRequest);
        }
    }

    /**
     * Shows an interstitial before the list: content loads when the ad closes, fails to load, or 4
     * seconds pass without an ad. The mediation unit is chosen only when consent was accepted.
     */
    void setupInterstitialAd() {

        this.interstitialAd = new InterstitialAd(getApplicationContext());
        String adUnit = getString(R.string.admobInterstitialListNoMediation);
        if (AppUtils.isConsentAccepted(getApplicationContext())) {
            adUnit = getString(R.string.admobInterstitialListMediation);
        }
        interstitialAd.setAdUnitId(adUnit);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Cancelling the timer keeps it from calling loadContent a second time after the
                // ad is gone.
                if (adTimer != null) {
                    adTimer.cancel();
                    adTimer = null;
                }
                loadContent();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The error code is only logged; every failure ends in loading the content.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        DebugLog.log("ERROR_CODE_INTERNAL_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        DebugLog.log("ERROR_CODE_INVALID_REQUEST:");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        DebugLog.log("ERROR_CODE_NETWORK_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        DebugLog.log("ERROR_CODE_NO_FILL:");
                        break;
                    default:
                        break;
                }
                if (adTimer != null) {
                    adTimer.cancel();
                    adTimer = null;
                }
                loadContent();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialLoaded = true;
                // Shown only if the SDK reports it ready, after recording the showing in
                // AdsConfig.
                if (interstitialAd.isLoaded()) {
                    AdsConfig.markInterstitialShown(getApplicationContext());
                    interstitialAd.show();
                    try {
                        MainApplication.getInstance().trackShowInterstitial("List", getApplicationContext());
                    } catch (Exception e) {

                    }
                }
            }
        });

        // A single 4000 ms interval, so onTick does nothing and onFinish acts as the deadline.
        adTimer = new CountDownTimer(4000, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // no ad arrived in time, load the content
                if (!interstitialLoaded && !isFinishing()) {
                    loadContent();
                }
            }
        };
        adTimer.start();

        // Loading starts after the timer so the deadline covers the whole ad load.
        loadInterstitialAd();
    }

    /**
     * Leaves the screen, showing the preloaded interstitial first if it is ready. The replaced
     * listener makes closing the ad, or a load failure it reports, finish the activity instead of
     * loading content.
     */
    void showExitAd() {

        // No ad was created (list interstitial path with back ads off, or ads disabled), so the
        // activity just finishes.
        if (this.interstitialAd == null) {
            finish();
            return;
        }
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        DebugLog.log("ERROR_CODE_INTERNAL_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        DebugLog.log("ERROR_CODE_INVALID_REQUEST:");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        DebugLog.log("ERROR_CODE_NETWORK_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        DebugLog.log("ERROR_CODE_NO_FILL:");
                        break;
                    default:
                        break;
                }
                finish();
            }

        });
        if (this.interstitialAd.isLoaded()) {
            AdsConfig.markInterstitialShown(getApplicationContext());
            interstitialAd.show();
            try {
                MainApplication.getInstance().trackShowInterstitial("ListBack", getApplicationContext());
            } catch (Exception e) {

            }
        } else {
            // An ad still loading is not waited for; the activity finishes at once.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same condition as handleHomeUp, so back and the up button behave alike.
        if (PublicKeyProvider.isAdsEnabled(this) && AdsConfig.isListBackInterstitialEnabled(this)) {
            showExitAd();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Clearing the flag lets loadContent fetch again; replaying onNewIntent shows the loading
        // layout and may show a list interstitial once more.
        if (v.getId() == R.id.retryBtn) {
            // run the intent again which will fetch the content
            requestPending = false;
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback only arrives for changes the activity handles itself; a new exit
        // interstitial is then created and loaded, replacing the previous instance.
        if (PublicKeyProvider.isAdsEnabled(this) && AdsConfig.isListBackInterstitialEnabled(this)) {
            createInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_list_recipes:
                // The dialog receives the adapter's live list, not a copy made here.
                DialogHelper.showFastAccessDialog(this, adapter.recipes);
                try {
                    MainApplication.getInstance().trackActionBar("fast_access_dialog", getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case android.R.id.home:
                handleHomeUp();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The banner is paused and resumed with the activity lifecycle.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume the banner ad
        if (adView != null) {
            adView.resume();
        }
        

        // The single-listener setter replaces the previous listener, so attaching it on every
        // resume does not stack listeners.
        if (pager != null) {
            // The listener is attached on every resume. onPageSelected stores the page position and
            // updates the indicator.
            pager.setOnPageChangeListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putInt("rezeptesammlung.viewpager.pos", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Test the intent for a link path. If there is one, the linked web page is loaded in the
     * background and the recipe data is extracted from its meta tags.
     *
     * @param i The intent received with the activity launch
     * @return True if the intent carries a link path that is being resolved, otherwise false.
     */
    private boolean handleDeepLink(Intent i) {

        if (i == null) {
            return false;
        }
        try {
            Uri uri = i.getData();
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            // Only the path of the incoming link is kept and joined to a fixed host.
            final String url = "https://recipes.example" + path;

            AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

                private String title;

                @Override
                protected String doInBackground(String... params) {

                    String url = params[0];

                    try {
                        // without any url meta tag the page url itself is used
                        String apiUrl = url;
                        String recipeTitle = null;
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        Request request = requestBuilder.build();
                        OkHttpClient client = new OkHttpClient();
                        okhttp3.Response response = client.newCall(request).execute();
                        if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                            String contentAsString = response.body().string();
                            if (!TextUtils.isEmpty(contentAsString)) {
                                Document doc = Jsoup.parse(contentAsString);
                                Elements metaElements = doc.select("meta");
                                try {
                                    // Tags are read in page order and each match overwrites
                                    // apiUrl, so the last id, ids or url tag wins; for example an
                                    // ids tag with content "12,34" after an id tag "9" leaves a
                                    // webhook URL for the two ids 12 and 34.
                                    for (Element element : metaElements) {
                                        if (TextUtils.equals("rdtrecipe:id", element.attr("property"))) {
                                            String val = element.attr("content");
                                            List<String> ids = new ArrayList<>();
                                            ids.add(val);
                                            apiUrl = ApiUrls.recipesWebHookUrl(ids, getApplicationContext());
                                        }
                                        if (TextUtils.equals("rdtrecipe:name", element.attr("property"))) {
                                            String val = element.attr("content");
                                            recipeTitle = val;
                                            title = val;
                                        }
                                        if (TextUtils.equals("rdtrecipe:ids", element.attr("property"))) {
                                            String val = element.attr("content");
                                            List<String> ids = new ArrayList<>(Arrays.asList(val.split(",")));
                                            apiUrl = ApiUrls.recipesWebHookUrl(ids, getApplicationContext());
                                        }
                                        if (TextUtils.equals("rdtrecipe:url", element.attr("property"))) {
                                            apiUrl = element.attr("content");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Without a non-empty name tag the task returns null, and
                                // onPostExecute shows the no-recipes toast.
                                if (!TextUtils.isEmpty(recipeTitle) && !TextUtils.isEmpty(apiUrl)) {
                                    try {
                                        MainApplication.getInstance().trackShowWebHook(recipeTitle, apiUrl, getApplicationContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return apiUrl;
                                }
                            }
                        } else if (response != null) {
                            // Only non-200 responses are closed here; on the 200 path string()
                            // reads the body to the end and closes it.
                            response.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String url) {

                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(getApplicationContext(), R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();
                    }
                    getSupportActionBar().setTitle(title);
                    fetchRecipes(url);
                }
            };
            task.execute(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetches recipe data from the API and sets them to the adapter and hide the progress bar.
     * Call the API and convert the response into list items.
     */
    private void fetchRecipes(String url) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://aaapi.recipes.example");
        // Add the converter for the response
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();

        RecipeApi api = retrofit.create(RecipeApi.class);
        Call<RecipeListResponse> call = api.getRecipes(url);
        call.enqueue(new Callback<RecipeListResponse>() {

            @Override
            public void onResponse(Call<RecipeListResponse> call,
                          Response<RecipeListResponse> response) {
                // Evaluate the response for a result value
                if ((response.body() != null) && (response.body().getResults() != null)) {
                    List<ListItem> recipes = response.body().getResults();
                    // remove the promo items if promo cards are disabled
                    boolean promoCardsEnabled = AdsConfig.isPromoCardsEnabled(getApplicationContext());
                    List<ListItem> recipesToRemove = new ArrayList<>();
                    // Featured items are always dropped, promo items only when promo cards are
                    // off; for 10 results with 1 featured and 2 promo items that leaves 7 pages
                    // with promos off and 9 with them on. An item that is both featured and promo
                    // is collected twice, which removeAll handles.
                    for (ListItem it : recipes) {

                        if (it.isFeatured()) {
                            // featured item
                            recipesToRemove.add(it);
                        }
                        if (it.isPromoApp() || it.isPromoWebsite()) {
                            // promo item
                            if (!promoCardsEnabled) {
                                recipesToRemove.add(it);
                            }
                        }
                    }
                    // remove all items
                    recipes.removeAll(recipesToRemove);
                    // An empty filtered list closes the screen after the toast; a non-empty query
                    // is tracked as a search without results.
                    if (recipes.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();
                        try {
                            if (!TextUtils.isEmpty(query)) {
                                MainApplication.getInstance().trackNoSearchResults(query, getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {

                        // Items are appended to the adapter's list, not replacing it.
                        adapter.addRecipes(recipes);

                        showState(STATE_CONTENT);
                    }

                } else {
                    showState(STATE_ERROR);
                }
            }

            @Override
            public void onFailure(Call<RecipeListResponse> call, Throwable t) {

                // Network or conversion errors show the retry layout.
                Log.e("ggg", t.toString());
                showState(STATE_ERROR);
            }
        });
        requestPending = true;
    }

    /**
     * Show one of the layouts specific for loading, the content, or an error message.
     */
    private void showState(int state) {

        if (state == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else if (state == STATE_ERROR) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else if (state == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a 1-based page number against the item count, for example position 0 with 7 items
     * gives 1 and 7 in the recipe_num_of format.
     */
    private void updatePageIndicator(int position) {

        if ((pager != null) && (adapter != null)) {
            TextView tv = findViewById(R.id.pageIndicatorTxt);
            String value = getString(R.string.recipe_num_of, position + 1, adapter.getCount());
            tv.setText(value);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Stored so a recreated activity returns to this page.
        currentPosition = position;
        updatePageIndicator(position);
    }

    /**
     * Runs for the up button from onOptionsItemSelected; with back interstitials on, the exit ad
     * may show before finish.
     */
    public void handleHomeUp() {
        if (PublicKeyProvider.isAdsEnabled(this) && AdsConfig.isListBackInterstitialEnabled(this)) {
            showExitAd();
        } else {
            finish();
        }
    }

    /**
     * Preloads the exit interstitial with the activity context and no listener; showExitAd adds
     * the listener when it is needed.
     */
    void createInterstitialAd() {

        this.interstitialAd = new InterstitialAd(this);
        String adUnit = getString(R.string.admobInterstitialListNoMediation);
        if (AppUtils.isConsentAccepted(getApplicationContext())) {
            adUnit = getString(R.string.admobInterstitialListMediation);
        }
        interstitialAd.setAdUnitId(adUnit);
        loadInterstitialAd();
    }

    void loadInterstitialAd() {

        // This local request shadows the field; the null check keeps a call before any ad was
        // created from failing.
        AdRequest adRequest = AppUtils.createAdRequest(getApplicationContext());
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public List<ListItem> getItems() {
        // Returns the adapter's live list, or null if the adapter does not exist yet.
        return adapter != null ? adapter.recipes : null;
    }

    /**
     * Builds one fragment per list item; the activity reads and appends to its recipes list
     * directly.
     */
    class RecipePagerAdapter extends FragmentStatePagerAdapter {

        private List<ListItem> recipes;

        public RecipePagerAdapter(FragmentManager fm, List<ListItem> recipes) {
            super(fm);
            this.recipes = recipes;
        }

        /**
         * Recipe items get a RecipeFragment with the servings count and raw recipe data; app and
         * website promos get their own fragments with target, image, title and description.
         * Positions past the list size return null.
         */
        @Override
        public Fragment getItem(int position) {

            if ((recipes != null)) {
                if (recipes.size() > position) {
                    ListItem item = recipes.get(position);
                    Fragment fragment = null;
                    Bundle args = new Bundle();
                    if (item.isRecipe()) {
                        fragment = new RecipeFragment();
                        // The bookmark flag is refreshed from checkedRecipes every time a recipe
                        // page is built, so pages created after setBookmark show the new state.
                        if (isBookmarked(item.getId())) {
                            item.setBookmarked(true);
                        } else {
                            item.setBookmarked(false);
                        }
                        args.putInt("customNumServings", numServings);
                        args.putString("recipe", item.getRecipeData());
                    } else if (item.isPromoApp()) {
                        fragment = new PromoAppFragment();
                        args.putString("package_name", item.getTarget());
                        args.putString("image_url", item.getImageUrl());
                        args.putString("title", item.getTitle());
                        args.putString("desc", item.getDescription());

                    } else if (item.isPromoWebsite()) {
                        fragment = new PromoWebsiteFragment();
                        args.putString("url", item.getTarget());
                        args.putString("image_url", item.getImageUrl());
                        args.putString("title", item.getTitle());
                        args.putString("desc", item.getDescription());
                    }
                    fragment.setArguments(args);

                    return fragment;
                }

            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Recipe pages are located by their recipe's index in the list; every other fragment
            // reports POSITION_NONE and is rebuilt on the next notifyDataSetChanged.
            if (object instanceof RecipeFragment) {
                RecipeFragment fragment = (RecipeFragment) object;
                return recipes.indexOf(fragment.getRecipe());
            } else {
                return POSITION_NONE;
            }

        }

        /**
         * After appending, the pager jumps to currentPosition and the indicator is refreshed; with
         * a restored position of 3 and 7 items it moves to the fourth page and shows 4 of 7.
         */
        public void addRecipes(List<ListItem> recipes) {
            this.recipes.addAll(recipes);
            notifyDataSetChanged();
            pager.setCurrentItem(currentPosition, true);
            adapter.notifyDataSetChanged();
            updatePageIndicator(currentPosition);
        }

        @Override
        public int getCount() {

            return recipes.size();
        }
    }

    /**
     * Starts the activity through the category branch of loadContent.
     */
    public static void startWithUrl(Context context,
                                    String url,
                                    String title) {
        Intent intent = new Intent(context, RecipeListActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Moves the pager to the first item whose title equals the given one. An item with a null
     * title throws in equals, and the catch leaves the pager where it was.
     */
    @Override
    public void onResult(String title) {
        int index = 0;
        try {
            for (ListItem item : adapter.recipes) {
                if (item.getTitle().equals(title)) {
                    break;
                }
                index++;
            }
            currentPosition = index;
            pager.setCurrentItem(index, true);
            updatePageIndicator(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBookmarked(String id) {

        // The containsKey check keeps get from returning null into the unboxing; unknown ids count
        // as not bookmarked.
        return checkedRecipes != null && checkedRecipes.containsKey(id) && checkedRecipes.get(id);
    }

    /**
     * Wraps a single recipe id into a webhook URL so the activity opens through the category
     * branch, where num_servings and hide_quick_access are read.
     */
    public static void startWithServings(Context context,
                                         String recipeId,
                                         String title, int numServings, boolean hideQuickAccess) {
        Intent intent = new Intent(context, RecipeListActivity.class);
        List<String> ids = new ArrayList<>();
        ids.add(recipeId);
        String url = ApiUrls.recipesWebHookUrl(ids, context);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("num_servings", numServings);
        intent.putExtra("hide_quick_access", hideQuickAccess);
        context.startActivity(intent);

    }

    /**
     * The first-time shopping list preference is set only if it is still off.
     */
    public void showAddedToast(int messageId) {
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
        if (AppUtils.isPreferenceOff(this, "PREF_FIRST_TIME_ADDED_TO_SHOPPING_LIST")) {
            AppUtils.setPreferenceTrue(this, "PREF_FIRST_TIME_ADDED_TO_SHOPPING_LIST");
        }
    }


    /**
     * Starts the activity through the bookmark branch of loadContent.
     */
    public static void startBookmarked(Context context) {
        Intent intent = new Intent(context, RecipeListActivity.class);
        intent.putExtra("load_bookmarked_recipes", true);
        context.startActivity(intent);


    }

    /**
     * Overwrites the id's flag and rebuilds the menu; pages already created keep their flag until
     * the adapter builds them again.
     */
    public void setBookmark(String id, boolean isChecked) {

        if (checkedRecipes != null) {
            checkedRecipes.remove(id);
            checkedRecipes.put(id, isChecked);
        }
        supportInvalidateOptionsMenu();
    }
}
