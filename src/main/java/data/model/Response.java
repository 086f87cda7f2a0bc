/*
 * Gson model of the category answer: the tile list plus flags and counts that configure ads,
 * promotion and a minimum app version. Gson fills the fields by reflection from the named keys.
 * The getters return them unchanged, and nothing here combines or checks them.
 */
package data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The API's category answer: the home grid's tiles and the ad settings.
 */
public class Response {

    @SerializedName("categories")
    private List<CategoryItem> categories;

    /**
     * Absent boolean keys leave their fields at false, Java's default.
     */
    @SerializedName("home_banner")
    private boolean homeBanner;

    @SerializedName("home_interstitial")
    private boolean homeInterstitial;

    @SerializedName("recipe_banner")
    private boolean recipeBanner;

    @SerializedName("recipe_interstitial")
    private boolean recipeInterstitial;

    /**
     * Boxed counts stay null when the key is absent, so a caller has to check for null before
     * unboxing.
     */
    @SerializedName("interstitial_interval")
    private Integer interstitialInterval;

    @SerializedName("interstitial_start_count")
    private Integer interstitialStartCount;

    /**
     * Unlike the other ad settings this one is a string, passed through as given.
     */
    @SerializedName("native_ads")
    private String nativeAds;

    @SerializedName("rewarded_ads")
    private boolean rewardedAds;

    @SerializedName("mediation")
    private boolean mediation;

    @SerializedName("ad_network")
    private boolean adNetwork;

    @SerializedName("ad_network_fallback")
    private boolean adNetworkFallback;

    @SerializedName("ab_test")
    private boolean abTest;

    @SerializedName("promotion")
    private boolean promotion;

    @SerializedName("min_version_code")
    private Integer minVersionCode;

    /**
     * This is null when the answer has no "categories" key.
     */
    public List<CategoryItem> getCategories() {
        return categories;
    }

    public boolean getHomeBanner() {
        return homeBanner;
    }

    public boolean getHomeInterstitial() {
        return homeInterstitial;
    }

    public boolean getRecipeBanner() {
        return recipeBanner;
    }

    public boolean getRecipeInterstitial() {
        return recipeInterstitial;
    }

    public Integer getInterstitialInterval() {
        return interstitialInterval;
    }

    public Integer getInterstitialStartCount() {
        return interstitialStartCount;
    }

    public String getNativeAds() {
        return nativeAds;
    }

    public boolean getRewardedAds() {
        return rewardedAds;
    }

    public boolean getMediation() {
        return mediation;
    }

    public boolean getAdNetwork() {
        return adNetwork;
    }

    public boolean getAdNetworkFallback() {
        return adNetworkFallback;
    }

    public boolean getAbTest() {
        return abTest;
    }

    public boolean getPromotion() {
        return promotion;
    }

    public Integer getMinVersionCode() {
        return minVersionCode;
    }
}
