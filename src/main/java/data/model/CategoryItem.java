/*
 * Gson model of one home grid tile, filled by reflection from the category answer's JSON keys. The
 * type string alone decides the kind of tile through the four is-checks. The other fields are
 * plain values handed to callers; nothing here acts on them.
 */
package data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One tile of the home grid: a recipe category, a promoted app or website, or an ad slot.
 */
public class CategoryItem {

    /**
     * These are matched exactly and case-sensitively against "type"; any other value makes all
     * four checks false.
     */
    private static final String TYPE_CATEGORY = "category";
    private static final String TYPE_PROMO_APP = "promo_app";
    private static final String TYPE_PROMO_WEBSITE = "promo_website";
    private static final String TYPE_AD = "ad";

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The recipe list of a category.
     */
    @SerializedName("url")
    private String url;

    /**
     * The promoted package name or website URL.
     */
    @SerializedName("link")
    private String link;

    /**
     * When the key is absent, the field keeps Java's default of false.
     */
    @SerializedName("hidden")
    private boolean hidden;

    /**
     * Boxed, so an absent key stays null and can be told apart from an explicit 0.
     */
    @SerializedName("min_launch_count")
    private Integer minLaunchCount;

    @SerializedName("full_width")
    private boolean fullWidth;

    @SerializedName("sponsored")
    private boolean sponsored;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Integer getMinLaunchCount() {
        return minLaunchCount;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    /**
     * Calling equals on the constant keeps these checks false, rather than throwing, when the JSON
     * has no type.
     */
    public boolean isCategory() {
        return TYPE_CATEGORY.equals(type);
    }

    public boolean isPromoApp() {
        return TYPE_PROMO_APP.equals(type);
    }

    public boolean isPromoWebsite() {
        return TYPE_PROMO_WEBSITE.equals(type);
    }

    public boolean isAd() {
        return TYPE_AD.equals(type);
    }
}
