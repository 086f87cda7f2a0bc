/*
 * Main screen of a recipe app: it shows a grid of recipe categories fetched from a web service,
 * surrounds it with banner and interstitial ads, and runs the consent and ad-removal purchase
 * flows. onCreate builds the grid, adapter, banner, launch dialogs and consent form, and onResume
 * calls refreshContent. refreshContent shows the loading view and then either shows a home
 * interstitial first or calls loadRecipes directly. The close, failure and timeout paths of the
 * interstitials call loadRecipes, which filters the categories, fills the adapter, switches to the
 * content view and stores the ad settings from the response. A completed ad-removal purchase
 * clears the ads flag and removes the ad views, and consent results either rebuild the banner or
 * start that purchase.
 */
package ixnevel.rezepte;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import d.d.a.k_2;
import d.d.a.m;
import d.d.a.n;

import data.api.RecipeApi;
import data.model.BookmarkStore;
import data.model.CategoryItem;
import data.model.Response;

import debug.log.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import smoothie.recipes.R;

import ixnevel.rezepte.dialogs.DisclaimerDialog;
import ixnevel.rezepte.dialogs.ForceUpdateDialog;
import ixnevel.rezepte.dialogs.LaunchCounter;
import ixnevel.rezepte.dialogs.NotificationDialog;
import ixnevel.rezepte.notifications.NotificationService;
import ixnevel.rezepte.notifications.Ticker;
import ixnevel.rezepte.i.AbVariantHelper;
import ixnevel.rezepte.i.AdsConfig;
import ixnevel.rezepte.i.AppUtils;
import ixnevel.rezepte.i.PublicKeyProvider;

/**
 * Implements InterstitialAdListener, so the five Ad-typed callbacks near the end of the class
 * arrive here. It also implements d.d.a.d_2.c_2, whose two a methods at the bottom receive errors
 * and status for the form built in onCreate.
 */
public class MainActivity extends AppCompatActivity implements InterstitialAdListener, d.d.a.d_2.c_2 {

    /**
     * Tag for the Log.d and Log.e calls in onNewIntent and the consent callback.
     */
    private final static String logTag = MainActivity.class.getName();
    /**
     * The three values are compared with == in setViewState, so each must stay distinct; any other
     * value leaves the views as they are.
     */
    private static int STATE_LOADING = 0;
    private static int STATE_RETRY = 1;
    private static int STATE_CONTENT = 2;

    private com.google.android.vending.licensing.a_2 licenseChecker;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Declared with the base adapter type but always created as a CategoryAdapter, which
     * loadRecipes and the span lookup rely on when they cast it.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    /**
     * True when LaunchCounter asked for its dialog on this launch; together with
     * personalDialogShown it keeps refreshContent from stacking the bookmark tutorial or an
     * interstitial on top of a launch dialog.
     */
    private boolean dialogShown;
    /**
     * Set only in the DE branch of onCreate, where it mirrors whether the disclaimer actually
     * appeared.
     */
    private boolean personalDialogShown;
    private Toolbar toolbar;
    private n consentForm;
    private AppBarLayout appBarLayout;
    /**
     * Never reset once set, so after the bookmark tutorial has appeared, every later refresh in
     * this activity instance skips the home interstitial.
     */
    private boolean tutorialShown;
    private InterstitialAd interstitialAd;
    /**
     * Reset by each showInterstitialAd call and set once an ad loads or is displayed; the timeout
     * timer reads it so the list is not loaded underneath an ad that is on screen.
     */
    private boolean interstitialShown;
    /**
     * Cancelled and cleared by the interstitial close and failure callbacks, so only one path
     * starts loadRecipes for a given interstitial.
     */
    private CountDownTimer timeoutTimer;
    /**
     * The banner and the custom promo layout both take the id R.id.adView, so the list's ABOVE
     * rule and the check in removeAdViews apply to whichever of them is in the layout.
     */
    private AdView bannerAdView;
    private RelativeLayout customAdLayout;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Created by purchaseAdRemoval; onActivityResult passes purchase results to it, and onDestroy
     * releases it.
     */
    private BillingProcessor billingProcessor;

    /**
     * True only when the Play Services check returns exactly ConnectionResult.SUCCESS.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( this ) == ConnectionResult.SUCCESS;
    }

    /**
     * Does nothing unless a view with R.id.adView is attached to the root. When one is, it
     * destroys and detaches the banner and drops the custom layout reference, so the next
     * showBannerAd builds a new promo layout instead of returning early.
     */
    private void removeAdViews() {
        RelativeLayout rootLayout = findViewById( R.id.rootView );

        if ( rootLayout.findViewById( R.id.adView ) != null ) {
            if ( bannerAdView != null ) {
                bannerAdView.setVisibility( View.GONE );
                bannerAdView.destroy();
                rootLayout.removeView( bannerAdView );
            }

            if ( customAdLayout != null ) {
                customAdLayout.setVisibility( View.GONE );
                rootLayout.removeView( customAdLayout );
                customAdLayout = null;
            }
        }
    }

    /**
     * Asynchronous: it returns at once, and the view state changes later in the callback. The
     * column count is recomputed on every call, so a rotation since the last load gives the grid
     * the right number of spans.
     */
    private void loadRecipes() {
        int columnCount = calculateColumnCount();
        ( (GridLayoutManager) layoutManager ).setSpanCount( columnCount );

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl( "https://api.cookbook.example" );
        builder.addConverterFactory( GsonConverterFactory.create() );
        final RecipeApi service = builder.build().create( RecipeApi.class );

        // The category list URL depends on the device region, so different regions can receive
        // different category sets.
        String categoryUrl = AppUtils.getCategoriesUrl( this, AppUtils.getRegion( this ) );
        // Read once, before the request, so the filter in the callback compares against the launch
        // count at the time of the request.
        final int launchCount = LaunchCounter.getLaunchCount( this );
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // update the views directly.
        service.getCategories( categoryUrl ).enqueue( new Callback<Response>() {
            @Override
            public void onResponse( Call<Response> call, retrofit2.Response<Response> response ) {
                // A null body (an HTTP error or an empty answer) shows the retry state. When only
                // the category list is null, the view state stays as refreshContent set it.
                if ( response.body() != null ) {
                    if ( response.body().getCategories() != null ) {
                        boolean isAdsEnabled = PublicKeyProvider.isAdsEnabled( MainActivity.this );
                        List<CategoryItem> categoryItems = response.body().getCategories();
                        List<CategoryItem> itemsToRemove = new ArrayList<>();
                        // Collect hidden, not yet unlocked and (without ads) ad items for removal
                        for ( CategoryItem categoryItem : categoryItems ) {
                            // An item is kept only if it is non-null, not hidden, and either has
                            // no launch minimum (0 or less) or the app has reached it. Example: an
                            // item with minLaunchCount 3 is dropped at launch count 2 and appears
                            // from launch 3 on. Null entries go into the removal list as well.
                            if ( categoryItem != null && !categoryItem.isHidden() && ( categoryItem.getMinLaunchCount().intValue() <= 0 || launchCount >= categoryItem.getMinLaunchCount().intValue() ) ) {
                                // Once ads are disabled (for example after the ad-removal
                                // purchase), ad and sponsored items are dropped even though they
                                // would otherwise be shown.
                                if (!isAdsEnabled && (categoryItem.isAd() || categoryItem.isSponsored())) {
                                    itemsToRemove.add(categoryItem);
                                }
                            } else {
                                itemsToRemove.add( categoryItem );
                            }
                        }
                        // Removing after the loop instead of inside it avoids a
                        // ConcurrentModificationException from changing the list while iterating
                        // it.
                        categoryItems.removeAll( itemsToRemove );
                        ( (CategoryAdapter) adapter ).setCategories( categoryItems );
                        setViewState( STATE_CONTENT );

                        // The ad settings are stored only after a successful list response.
                        // onCreate reads the minimum version code from this stored configuration,
                        // so a raised minimum takes effect at the next start of the activity.
                        AdsConfig.saveAdsConfig(
                            getApplicationContext(),
                            response.body().getHomeBanner(),
                            response.body().getHomeInterstitial(),
                            response.body().getRecipeBanner(),
                            response.body().getRecipeInterstitial(),
                            response.body().getInterstitialInterval().intValue(),
                            response.body().getInterstitialStartCount().intValue(),
                            response.body().getNativeAds(),
                            response.body().getRewardedAds(),
                            response.body().getMediation(),
                            response.body().getAdNetwork(),
                            response.body().getAdNetworkFallback(),
                            response.body().getAbTest(),
                            response.body().getPromotion(),
                            response.body().getMinVersionCode().intValue()
                        );
                    }
                } else {
                    setViewState( STATE_RETRY );
                }
            }

            @Override
            public void onFailure( Call<Response> call, Throwable t ) {
                // Network or parsing failures show the retry view, whose button runs
                // refreshContent again.
                setViewState( STATE_RETRY );
            }
        } );
    }

    /**
     * Persists the ads-disabled flag, so later checks in showBannerAd, refreshContent, loadRecipes
     * and the consent callback treat the user as ad-free, and removes the ad view that is showing
     * now.
     */
    private void onAdRemovalPurchased() {
        PublicKeyProvider.setAdsEnabled( this, false );
        removeAdViews();
    }

    /**
     * The purchase flow has two steps. The availability check comes first, and then a new
     * BillingProcessor is created. Its onBillingInitialized either unlocks an already owned
     * "remove_ads" or starts the purchase, and the purchase result comes back through
     * onActivityResult to onProductPurchased or onBillingError.
     */
    public void purchaseAdRemoval() {
        if ( !BillingProcessor.isIabServiceAvailable( this ) ) {
            showToast( getString( R.string.settings_remove_ads_failed ) );
            return;
        }
        // The public key is looked up from the package name, so each package build checks
        // purchases against its own key.
        billingProcessor = new BillingProcessor( this, PublicKeyProvider.getPublicKey( AppUtils.getPackageName2( getApplicationContext() ) ), "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {

            @Override
            public void onProductPurchased( String productId, TransactionDetails details ) {
                MainActivity.this.onAdRemovalPurchased();
                String successMessage = getString( R.string.settings_remove_ads_long );
                MainActivity.this.showToast( successMessage );
                MainApplication.getInstance().trackRemoveAds( MainActivity.this );
            }

            @Override
            public void onBillingInitialized() {
                // An existing purchase is honoured without buying again, which restores ad removal
                // after the user reinstalls the app.
                if ( billingProcessor.isPurchased( "remove_ads" ) ) {
                    MainActivity.this.onAdRemovalPurchased();
                    String successMessage = getString( R.string.settings_remove_ads_long );
                    MainActivity.this.showToast( successMessage );
                } else {
                    billingProcessor.purchase( MainActivity.this, "remove_ads" );
                }
            }

            @Override
            public void onBillingError( int errorCode, Throwable throwable ) {
                MainApplication.getInstance().getApplicationContext();
                switch ( errorCode ) {
                    // Item already owned
                    case 7:
                        MainActivity.this.onAdRemovalPurchased();
                        break;

                    // Canceled by the user
                    case 1:
                        break;

                    // Any other code shows the failure text followed by a space and the code.
                    // Example: code 6 gives the failure message plus " 6", and the same code is
                    // sent to tracking as the string "6".
                    default:
                        String errorMessage = getString( R.string.settings_remove_ads_failed ) + " " + errorCode;
                        MainActivity.this.showToast( errorMessage );
                        MainApplication.getInstance().trackRemoveAdsFailed( MainActivity.this, "" + errorCode );
                        break;
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }
        } );
    }

    /**
     * If restoring saved state throws, the exception is swallowed and MainActivity is started
     * again with CLEAR_TOP, SINGLE_TOP and NEW_TASK, so the user reaches the main screen instead
     * of a crash.
     */
    @Override
    protected void onRestoreInstanceState( final Bundle savedInstanceState ) {
        try {
            super.onRestoreInstanceState( savedInstanceState );
        } catch ( Exception e ) {
            e.printStackTrace();
            Intent intent = new Intent( this, MainActivity.class );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
        }
    }

    private void showToast( final String text ) {
        Toast.makeText( this, text, Toast.LENGTH_LONG ).show();
    }

    /**
     * The billing processor gets the first chance at each result, and super only sees results that
     * it did not handle or that arrive before any purchase was started.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if ( billingProcessor == null || !billingProcessor.handleActivityResult( requestCode, resultCode, data ) ) {
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must come before every findViewById below, including the ones inside showBannerAd.
        setContentView( R.layout.activity_main );

        // The ads SDK is set up only when ads are both enabled (not purchased away) and allowed.
        // The listed device ids receive test ads instead of live ones.
        if ( PublicKeyProvider.isAdsEnabled( this ) && AppUtils.isAdsAllowed(this) ) {
            List<String> testDeviceIds = Arrays.asList(
                "33BE2250B43518CCDA7DE426D04EE231",
                "cd313399ddb02bb16f654ec2ec3380de",
                "1498690CBF6034BF43023EC3EF584FA3",
                "185697079856B2710371614A23607293",
                "A8946526287FF529059BC7624DC58DB6",
                "1F974773F254BF64299F859FAE7F1261",
                "18C7B1F4A615B59BADCCEABE2063492C",
                "9C52FF3C28DC2F93A28134945E269CBF",
                "630BF46EA97F89DEA6CAD03495D69E4F",
                "630BF46EA97F89DEA6CAD03495D69E4F",
                "65FC4BAC4093283B5BD9A27FBCF37980",
                "3AD0D740ADCF3C98EF7BE57865BB49C1",
                "56C7B759C9BE10E483260FDDFEDC7C22",
                "3B230D4E2EF041D4DA2E15A1D01066D6",
                "804D4BD56105849F263FDC4BD9D937E4",
                "40D4AE73249AE5B4FE1E8C699120030A");

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            MobileAds.initialize(this);
        }

        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        appBarLayout = findViewById( R.id.app_bar_layout );

        AbVariantHelper.getAbVariant( this );

        // Runs before the grid is set up. It depends only on the root layout and its first child,
        // both of which come from the inflated layout.
        showBannerAd();

        dialogShown = LaunchCounter.shouldShowDialog( this );

        // At most one dialog branch runs per launch: the launch counter dialog has priority, then
        // the disclaimer when ads are not allowed, then the DE-region disclaimer, which appears
        // only if required.
        if ( dialogShown ) {
            AppUtils.showDialogFragment( this, new LaunchCounter() );
        } else if ( !AppUtils.isAdsAllowed( getApplicationContext() ) ) {
            new DisclaimerDialog( this ).show();
        } else if ( AppUtils.getRegion( this ) == AppUtils.Region.DE && AppUtils.isAdsAllowed( getApplicationContext() ) ) {
            final DisclaimerDialog disclaimer = new DisclaimerDialog( this );
            boolean disclaimerShown = disclaimer.showIfRequired();

            if ( disclaimerShown ) {
                personalDialogShown = true;
            } else {
                personalDialogShown = false;
            }
        }

        int columnCount = calculateColumnCount();

        recyclerView = findViewById( R.id.recyclerView );
        layoutManager = new GridLayoutManager( this, columnCount );
        recyclerView.setLayoutManager( layoutManager );

        loadingLayout = findViewById( R.id.loadingLyt );
        retryLayout = findViewById( R.id.retryLyt );
        View retryButton = retryLayout.findViewById( R.id.retryBtn );
        retryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( isFinishing() ) {
                    return;
                }
                refreshContent();
            }
        } );

        // The header gets zero height. These four views and the empty list are handed to the
        // adapter; loadRecipes fills in the categories later.
        View recipeListMarginHeader = new View( this );
        recipeListMarginHeader.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, 0 ) );
        View recipeListMarginFooter = new View( this );
        View nativeBannerHeader = new View( this );
        View nativeBannerFooter = new View( this );

        adapter = new CategoryAdapter(
            recipeListMarginHeader,
            recipeListMarginFooter,
            nativeBannerHeader,
            nativeBannerFooter,
            new ArrayList<CategoryItem>()
        );
        recyclerView.setAdapter( adapter );

        // Sections span both columns
        ( (GridLayoutManager) layoutManager ).setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize( int position ) {
                return ( (CategoryAdapter) adapter ).isSection( position ) ? 2 : 1;
            }
        } );

        AppUtils.saveLastAppOpened( this );
        // Sends the launching intent through the same path used when the activity is already
        // running, so a notification tap on a cold start is handled the same way.
        onNewIntent( getIntent() );

        // Versions older than the configured minimum show a dialog
        int minVersionCode = AdsConfig.getMinVersionCode(this);
        int versionCode = AppUtils.getVersionCode(this);
        // Example: installed version code 40 and a stored minimum of 42 shows the update dialog;
        // equal codes do not.
        if (versionCode < minVersionCode) {
            ForceUpdateDialog.show(this);
        }

        // Records the current time under the recipe_was_viewed_key preference. commit writes it
        // synchronously before onCreate continues.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( this )
            .edit()
            .putLong( getString( R.string.recipe_was_viewed_key ), Calendar.getInstance().getTimeInMillis() );
        editor.commit();

        Ticker.start(this);

        m adsVendor = new m(
            getApplicationContext(),
            "Facebook Audience Network",
            "https://www.facebook.com/privacy/explanation",
            R.string.gdpr_type_ads,
            true
        );
        m analyticsVendor = new m(
            getApplicationContext(),
            "Facebook SDK",
            "https://www.facebook.com/privacy/explanation",
            R.string.gdpr_type_analytics,
            false
        );
        consentForm = new n( this, d.d.a.h_2.a, analyticsVendor, adsVendor, d.d.a.h_2.b, d.d.a.h_2.c );
        consentForm.a( getString( R.string.dataprivacy_url ) );
        consentForm.a( true );
        consentForm.c( false );
        consentForm.b( true );
        consentForm.d( true );
        consentForm.a( new String[] { getString( R.string.admobPublisherId ) } );
        consentForm.a( true, d.d.a.c_2.GDPR_DIALOG_DISAGREE_BUY_ADFREE_VERSION );
        consentForm.e( false );
        consentForm.f( false );

        // The consent call below is made only when ads are enabled or the launching intent sets
        // this extra to true, so ad-free users reach it only through that extra.
        boolean forceShowGdprDialog = getIntent() != null && getIntent().getBooleanExtra( "rs.activities.EXTRA_FORCE_SHOW_GDPR_DIALOG", false );
        if ( PublicKeyProvider.isAdsEnabled( this ) || forceShowGdprDialog ) {
            d.d.a.d_2.f().a( this, consentForm );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.activity_main, menu );
        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Billing is released and the ads are torn down before super.onDestroy. Clearing the
     * interstitial listener keeps a late ad callback from calling loadRecipes on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if ( billingProcessor != null ) {
            billingProcessor.release();
        }
        // Destroy ads
        if ( bannerAdView != null ) {
            ViewParent adViewParent = bannerAdView.getParent();
            if ( adViewParent != null ) {
                if ( adViewParent instanceof ViewGroup ) {
                    ViewGroup adViewGroup = (ViewGroup) adViewParent;
                    adViewGroup.removeView( bannerAdView );
                }
            }
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if ( interstitialAd != null ) {
            interstitialAd.setAdListener( null );
            interstitialAd = null;
        }
        if ( facebookInterstitialAd != null ) {
            facebookInterstitialAd.destroy();
        }
        if ( licenseChecker != null ) {
            licenseChecker.a();
        }
        super.onDestroy();
    }

    /**
     * The back key release finishes the activity directly, and the event is still passed on to the
     * superclass.
     */
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
        }
        return super.onKeyUp( keyCode, event );
    }

    /**
     * Handles intents that carry the notification extra. The notification dialog appears only the
     * first time, because the service is marked right after it is shown; tracking errors are
     * logged instead of thrown, and the banner is reloaded.
     */
    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );

        if ( intent == null ) {
            return;
        }

        boolean openedFromNotification = intent.getBooleanExtra( "rs.activities.EXTRA_OPEN_NOTIFICATION", false );
        if ( openedFromNotification ) {
            if ( NotificationService.wasNotOpenedFromNotification( this ) ) {
                AppUtils.showDialogFragment( this, new NotificationDialog() );
                NotificationService.markOpenedFromNotification( this );
            }
            try {
                MainApplication.getInstance().trackOpenAppFromNotification( this );
            } catch ( Exception e ) {
                Log.e( logTag, e.getMessage() );
            }

            // Refresh the ad
            if ( bannerAdView != null ) {
                AdRequest adRequest = AppUtils.createAdRequest( getApplicationContext() );
                bannerAdView.loadAd( adRequest );
            }
        }
    }

    /**
     * Bookmarks, ad removal and settings fall through to super after their work. Shopping list and
     * search return true at once, so super never sees them.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.menu_bookmarked:
                // With no bookmarks, the bookmark screen is not opened and a short toast explains
                // why.
                if ( BookmarkStore.hasBookmarks( this ) ) {
                    RecipeListActivity.startBookmarked( this );
                } else {
                    try {
                        Toast.makeText( this, getString( R.string.message_no_bookmarks ), Toast.LENGTH_SHORT ).show();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.menu_removeads:
                try {
                    purchaseAdRemoval();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                break;

            case R.id.menu_settings:
                AppUtils.openSettings( this );
                try {
                    MainApplication.getInstance().trackActionBar( "settings", this );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                break;

            case R.id.menu_shopping_list:
                startActivity( new Intent( this, ShoppingListActivity.class ) );
                return true;

            case R.id.search:
                onSearchRequested();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * The banner is paused here and resumed in onResume, so it does not keep refreshing while the
     * screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ( bannerAdView != null ) {
            bannerAdView.pause();
        }
    }

    /**
     * Runs again after supportInvalidateOptionsMenu in onResume, so the bookmark and cart icons
     * switch between their coloured and grey versions after the user returns from other screens.
     * Search is always hidden, and remove-ads is always shown.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        if ( BookmarkStore.hasBookmarks( this ) ) {
            menu.findItem( R.id.menu_bookmarked ).setIcon( R.drawable.ic_action_star_10 );
        } else {
            menu.findItem( R.id.menu_bookmarked ).setIcon( R.drawable.ic_action_star_10_grey );
        }

        if ( ShoppingListActivity.hasItems() ) {
            menu.findItem( R.id.menu_shopping_list ).setIcon( R.drawable.ic_action_cart );
        } else {
            menu.findItem( R.id.menu_shopping_list ).setIcon( R.drawable.ic_action_cart_grey );
        }

        menu.findItem( R.id.search ).setVisible( false );

        menu.findItem(R.id.menu_removeads).setVisible(true);

        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check that Google Play-Services APK is available.
        isPlayServicesAvailable();

        if ( bannerAdView != null ) {
            bannerAdView.resume();
        }

        // refreshContent runs on every resume, so returning from another screen fetches the
        // categories again and can show another home interstitial.
        refreshContent();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses the shorter screen side in dp, which does not change with rotation. Landscape with a
     * shorter side above 500 dp gives 4 columns; every other case, any portrait screen included,
     * gives 2. Example: 1080x1920 px at density 3 is 360 dp, so 2 columns. 1600x2560 px at density
     * 2 is 800 dp, so 4 columns in landscape.
     */
    public int calculateColumnCount() {
        // Get screen width in dp.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );

        float screenHeight = displayMetrics.heightPixels;
        float screenWidth = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        float screenHeightDpi = screenHeight / density;
        float screenWidthDpi = screenWidth / density; // Shows the actual width in density-independent pixels.
        float screenWidthDp = Math.min( screenHeightDpi, screenWidthDpi ); // Shows the width with respect to rotation.

        int columnCount = 2;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if ( isLandscape && screenWidthDp > 720 ) {
            columnCount = 4;
        } else if ( isLandscape && screenWidthDp > 500 ) {
            columnCount = 4;
        }

        return columnCount;
    }

    public void refreshContent() {
        if ( isFinishing() ) {
            return;
        }

        // Loading screen first
        setViewState( STATE_LOADING );

        // Handle dialogs first
        if ( !dialogShown && !personalDialogShown ) {

            // If recipes were bookmarked
            if ( BookmarkStore.hasBookmarks( this ) ) {
                if ( !TutorialBookmarks.wasShown( getApplicationContext() ) ) {
                    appBarLayout.setExpanded( true );
                    TutorialBookmarks.show( this );
                    tutorialShown = true;
                }
            }

            // On the interstitial path, loadRecipes is not called here. It runs later from the ad
            // close, failure or timeout callbacks.
            if ( PublicKeyProvider.isAdsEnabled( this ) && AdsConfig.isHomeInterstitialEnabled( this ) && !tutorialShown ) {
                // Display interstitial ads
                showInterstitialAd();
            } else {
                loadRecipes();
            }
        } else {
            loadRecipes();
        }
    }

    /**
     * Starts by removing any existing ad view, so repeated calls (onCreate and each consent
     * callback) do not stack banners. After that it picks one case: ads disabled gives no banner;
     * ads not allowed gives the house promo layout; home banner switched off in the stored config
     * gives no banner; otherwise an AdMob smart banner is added.
     */
    void showBannerAd() {
        RelativeLayout rootLayout = findViewById( R.id.rootView );

        removeAdViews();
        if ( !PublicKeyProvider.isAdsEnabled( this ) ) {
            return;
        }

        if ( !AppUtils.isAdsAllowed( this ) ) { // Display custom banner only if ads hasn't been approved.
            // A promo layout that is already attached is kept as it is rather than being rebuilt
            // with a new random message.
            if ( customAdLayout != null ) {
                return;
            }

            customAdLayout = new RelativeLayout( MainActivity.this );
            customAdLayout.setId( R.id.adView );
            ImageView promoIconView = new ImageView( MainActivity.this );
            promoIconView.setPadding( 20, 5, 5, 5 );
            // The promo height is 60 dp converted to pixels; at density 3 this is 180 px.
            int cookIconSizePx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics() );

            RelativeLayout.LayoutParams customAdLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, cookIconSizePx );
            customAdLayout.setLayoutParams( customAdLayoutParams );
            customAdLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

            // Puts the root's first child above the ad view, so the bottom bar does not cover the
            // list.
            RelativeLayout.LayoutParams rootListLayoutParams = (RelativeLayout.LayoutParams) rootLayout.getChildAt( 0 ).getLayoutParams();
            rootListLayoutParams.addRule( RelativeLayout.ABOVE, R.id.adView );

            customAdLayout.setGravity( Gravity.CENTER_VERTICAL );
            customAdLayout.setPadding( 20, 0, 0, 0 );
            customAdLayout.setBackgroundColor( Color.WHITE );

            TextView contentTextView = new TextView( MainActivity.this );
            contentTextView.setTextAppearance( MainActivity.this, android.R.style.TextAppearance_Medium );
            contentTextView.setPadding( 150, 5, 5, 5 );

            String packageName = AppUtils.getPackageName2( this );

            // Randomly promote another app, the ad removal or sharing this app
            if ( new Random().nextBoolean() ) {
                if ( new Random().nextBoolean() && packageName != null && !packageName.startsWith( "rezepte.kochen" ) ) {
                    contentTextView.setText( "Mehr Rezepte >" );
                    customAdLayout.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            AppUtils.openStoreListing( "rezepte.kochen.free", MainActivity.this, "rk" );
                        }
                    } );
                    promoIconView.setBackgroundResource( R.drawable.cook_ic_launcher );
                } else {
                    contentTextView.setText( "Trink Wasser App >" );
                    customAdLayout.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            AppUtils.openStoreListing( "drink.water.reminder.aquarium", MainActivity.this, "rk" );
                        }
                    } );
                    promoIconView.setBackgroundResource( R.drawable.water_ic_launcher );
                }
            } else if ( "rezepte.kochen.free".equals( packageName ) && new Random().nextBoolean() ) {
                contentTextView.setText( "Werbung entfernen >" );
                customAdLayout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        purchaseAdRemoval();
                    }
                } );
                promoIconView.setBackgroundResource( R.drawable.ic_launcher );
            } else {
                contentTextView.setText( "Diese App weiterempfehlen >" );
                customAdLayout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        AppUtils.tellAFriend( MainActivity.this );
                    }
                } );
                promoIconView.setBackgroundResource( R.drawable.ic_launcher );
            }

            customAdLayout.addView( promoIconView );
            customAdLayout.addView( contentTextView );

            rootLayout.addView( customAdLayout, customAdLayoutParams );
            return;
        }

        if ( !AdsConfig.isHomeBannerEnabled(getApplicationContext()) ) {
            return;
        }

        // The mediation ad unit is used only when the user gave non-personal consent only;
        // otherwise the non-mediation unit is used.
        String bannerId = getString( R.string.admobBannerMainNoMediation );
        if ( AppUtils.isNonPersonalConsentOnly() ) {
            bannerId = getString( R.string.admobBannerMainMediation );
        }

        bannerAdView = new AdView( MainActivity.this.getApplicationContext() );
        bannerAdView.setId( R.id.adView );

        bannerAdView.setAdUnitId( bannerId );
        bannerAdView.setAdSize( AdSize.SMART_BANNER );
        // Added before its layout params are read, because the params exist only after addView and
        // are then RelativeLayout params that can take the bottom rule.
        rootLayout.addView( bannerAdView );

        RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerAdView.getLayoutParams();
        bannerLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

        RelativeLayout.LayoutParams rootListLayoutParams = (RelativeLayout.LayoutParams) rootLayout.getChildAt( 0 ).getLayoutParams();
        rootListLayoutParams.addRule( RelativeLayout.ABOVE, R.id.adView );

        AdRequest adRequest = AppUtils.createAdRequest( getApplicationContext() );
        bannerAdView.loadAd( adRequest );
    }

    /**
     * Builds a fresh interstitial and starts a 4 second timer. The list is then loaded by
     * whichever comes first: the ad closing, the ad failing, or the timer running out with no ad
     * on screen.
     */
    void showInterstitialAd() {
        interstitialShown = false;
        interstitialAd = new InterstitialAd( MainActivity.this.getApplicationContext() );
        String interstitialId = getString(R.string.admobInterstitialMainNoMediation);
        if (AppUtils.isNonPersonalConsentOnly() ) {
            interstitialId = getString(R.string.admobInterstitialMainMediation);
        }
        interstitialAd.setAdUnitId( interstitialId );
        interstitialAd.setAdListener( new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if ( timeoutTimer != null ) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                loadRecipes();
            }

            @Override
            public void onAdFailedToLoad( int errorCode ) {
                super.onAdFailedToLoad( errorCode );

                switch ( errorCode ) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        DebugLog.log( "admob int ERROR_CODE_INTERNAL_ERROR:" );
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        DebugLog.log( "admob int ERROR_CODE_INVALID_REQUEST:" );
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        DebugLog.log( "admob int ERROR_CODE_NETWORK_ERROR:" );
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        DebugLog.log( "admob int ERROR_CODE_NO_FILL:" );
                        break;
                }
                if ( timeoutTimer != null ) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                loadRecipes();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Set before show so that the timer firing later does not load the list underneath
                // the visible ad; onAdClosed loads it instead.
                interstitialShown = true;
                if ( interstitialAd.isLoaded() ) {
                    AdsConfig.markInterstitialShown( getApplicationContext() );
                    interstitialAd.show();

                    try {
                        MainApplication.getInstance().trackShowInterstitial( "Home", getApplicationContext() );
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }


        } );
        // Load the recipes anyway if no interstitial was shown in time
        timeoutTimer = new CountDownTimer( 4000, 4000 ) {
            @Override
            public void onTick( long millisUntilFinished ) {
            }

            @Override
            public void onFinish() {
                if ( !interstitialShown && !isFinishing() ) {
                    loadRecipes();
                }
            }
        };
        // Started before the ad request, so the 4 seconds count from the request and not from the
        // load.
        timeoutTimer.start();

        AdRequest adRequest = AppUtils.createAdRequest( getApplicationContext() );
        interstitialAd.loadAd( adRequest );
    }

    /**
     * Does the same bookkeeping as the AdMob onAdLoaded path: it records the shown interstitial
     * and blocks the timeout load.
     */
    @Override
    public void onInterstitialDisplayed( Ad ad ) {
        AdsConfig.markInterstitialShown( getApplicationContext() );
        interstitialShown = true;

        try {
            MainApplication.getInstance().trackShowInterstitial( "Home", getApplicationContext() );
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * The list loads only after the ad is dismissed, so it is not filled behind the ad.
     */
    @Override
    public void onInterstitialDismissed( Ad ad ) {
        loadRecipes();
    }

    /**
     * A failed ad still leads to the list, so the loading view does not stay up.
     */
    @Override
    public void onError( Ad ad, AdError error ) {
        DebugLog.log( "fb int " + error.getErrorMessage() );

        loadRecipes();
    }

    /**
     * This overload takes an Ad and comes from InterstitialAdListener; the ad is shown the moment
     * it has loaded.
     */
    @Override
    public void onAdLoaded( Ad ad ) {
        facebookInterstitialAd.show();
    }

    @Override
    public void onAdClicked( Ad ad ) {
    }

    @Override
    public void onLoggingImpression( Ad ad ) {
    }

    @Override
    public void onBackPressed() {
        // Tracking failures are ignored so that they never block leaving the screen.
        try {
            MainApplication.getInstance().trackOnBackPressed( MainActivity.this );
        } catch ( Exception e ) {
            // Do nothing
        }

        super.onBackPressed();
    }

    /**
     * Exactly one of loading, retry and content is visible after a call with a known state.
     */
    private void setViewState( int state ) {
        if ( state == STATE_LOADING ) {
            loadingLayout.setVisibility( View.VISIBLE );
            retryLayout.setVisibility( View.GONE );
            recyclerView.setVisibility( View.GONE );
        } else if ( state == STATE_RETRY ) {
            loadingLayout.setVisibility( View.GONE );
            retryLayout.setVisibility( View.VISIBLE );
            recyclerView.setVisibility( View.GONE );
        } else if ( state == STATE_CONTENT ) {
            loadingLayout.setVisibility( View.GONE );
            retryLayout.setVisibility( View.GONE );
            recyclerView.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public void a( d.d.a.t.h_2 errorDescription ) {
        d.d.a.d_2.f().a( this, consentForm, k_2.IN_EAA_OR_UNKNOWN );
    }

    /**
     * UNKNOWN repeats the call from onCreate when ads are enabled and then falls through to the
     * personal-consent branch. Both consent branches rebuild the banner, and showBannerAd picks
     * the ad unit from the consent type. NO_CONSENT starts the ad-removal purchase.
     */
    @Override
    public void a( d.d.a.f_2 consentStatus, boolean userPrefersAdFree ) {
        d.d.a.e_2 status = consentStatus.a();

        switch ( status ) {
            case UNKNOWN:
                if ( PublicKeyProvider.isAdsEnabled( this ) ) {
                    d.d.a.d_2.f().a( this, consentForm );
                }
                // pass trough
            case AUTOMATIC_PERSONAL_CONSENT:
                // pass trough
            case PERSONAL_CONSENT:
                Log.d( logTag, "Showing Personalized ads" );
                showBannerAd();
                break;
            case NON_PERSONAL_CONSENT_ONLY:
                Log.d( logTag, "Showing Non-Personalized ads" );
                showBannerAd();
                break;
            case NO_CONSENT:
                Log.d( logTag, "Users want to buy ad-free version" );
                d.d.a.d_2.f().d();
                purchaseAdRemoval();
                break;
            default:
                break;
        }

        // The boolean from status.a() sets the ads, analytics and partner consent flags together,
        // whatever branch ran above.
        final boolean hasConsent = status.a();

        MainApplication.getInstance().setAdsConsent( hasConsent );
        MainApplication.getInstance().setAnalyticsConsent( hasConsent );
        MainApplication.getInstance().setPartnersConsent( hasConsent );
    }

}
