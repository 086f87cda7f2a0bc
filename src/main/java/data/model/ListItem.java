/*
 * Wraps one org.json object from a recipe list answer and reads every value from it on demand, so
 * the JSON is the card's only data and can be written back unchanged. Gson builds cards through
 * the nested GsonAdapter, always unbookmarked. getIngredients scales each line through scaleLine,
 * which finds the leading quantity with LEADING_QUANTITY, reads it with parseQuantity and writes
 * it back with formatQuantity. getShareText joins those lines with the labels and the other fields
 * into plain text.
 */
package data.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smoothie.recipes.R;

/**
 * One card of a recipe list: a recipe, a promoted app or a promoted website. The card keeps the
 * API's JSON as it came in; the getters read its keys.
 */
@JsonAdapter(ListItem.GsonAdapter.class)
public class ListItem {

    /**
     * These are matched exactly against "type"; optString gives "" for a missing key, so a card
     * without a type matches none of them.
     */
    private static final String TYPE_RECIPE = "recipe";
    private static final String TYPE_PROMO_APP = "promo_app";
    private static final String TYPE_PROMO_WEBSITE = "promo_website";

    /**
     * A leading quantity: a mixed fraction ("1 1/2"), a fraction ("1/2"), a decimal ("0,5" or
     * "0.5") or a whole number ("200"), optionally as a range up to a second one ("2-3").
     */
    private static final String NUMBER = "\\d+\\s+\\d+/\\d+|\\d+/\\d+|\\d+[.,]\\d+|\\d+";
    /**
     * Group 1 keeps the leading spaces, group 2 is the first quantity, group 3 is the dash with
     * its spaces, and group 4 is the end of the range. The mixed fraction is the first
     * alternative, so "1 1/2" is taken whole rather than as "1".
     */
    private static final Pattern LEADING_QUANTITY = Pattern.compile("^(\\s*)(" + NUMBER + ")(?:(\\s*-\\s*)(" + NUMBER + "))?");

    /**
     * These arrays are parallel: FRACTION_NAMES[i] is written for a remainder within 0.02 of
     * FRACTION_VALUES[i]. The values lie far enough apart that at most one of them matches.
     */
    private static final double[] FRACTION_VALUES = { 1.0 / 4, 1.0 / 3, 1.0 / 2, 2.0 / 3, 3.0 / 4 };
    private static final String[] FRACTION_NAMES = { "1/4", "1/3", "1/2", "2/3", "3/4" };

    /**
     * Every getter reads this field live, so changing it changes what the card reports, and also
     * its equality and hash.
     */
    public JSONObject json;
    /**
     * Kept beside the JSON rather than in it, so the adapter never writes it and equals never
     * compares it.
     */
    private boolean bookmarked;

    public ListItem(JSONObject json, boolean bookmarked) {
        this.json = json;
        this.bookmarked = bookmarked;
    }

    public String getRecipeData() {
        return json.toString();
    }

    private String getType() {
        return json.optString("type");
    }

    public boolean isRecipe() {
        return TYPE_RECIPE.equals(getType());
    }

    public boolean isPromoApp() {
        return TYPE_PROMO_APP.equals(getType());
    }

    public boolean isPromoWebsite() {
        return TYPE_PROMO_WEBSITE.equals(getType());
    }

    public boolean isFeatured() {
        return json.optBoolean("featured");
    }

    /**
     * This is the id BookmarkStore stores; it is "" when the JSON has no recipe_id.
     */
    public String getId() {
        return json.optString("recipe_id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getImageUrl() {
        return json.optString("image_url");
    }

    /**
     * The promoted package name or website URL.
     */
    public String getTarget() {
        return json.optString("target");
    }

    public String getCredits() {
        return json.optString("credits");
    }

    public String getShareUrl() {
        return json.optString("share_url");
    }

    public boolean isBookmarkHidden() {
        return json.optBoolean("hide_bookmark");
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * The number of servings the ingredient quantities are written for, as the API gives it.
     */
    public String getNumServings() {
        return json.optString("servings");
    }

    /**
     * The ingredient lines, one a line, with each leading quantity scaled from the recipe's own
     * servings to the given ones. With 2 recipe servings and 4 given, "200 g Erdbeeren" becomes
     * "400 g Erdbeeren" and "1 1/2 TL Honig" becomes "3 TL Honig". Lines without a leading
     * quantity stay as they are, and so do all lines when either serving count is missing or not
     * positive.
     */
    public String getIngredients(int servings) {
        // optJSONArray gives null for a missing key or a non-array value, and then there is no
        // ingredient text.
        JSONArray lines = json.optJSONArray("ingredients");
        if (lines == null) {
            return "";
        }
        // The factor stays 1 unless both counts are usable, and a factor of 1 makes scaleLine
        // return each line untouched.
        double factor = 1;
        try {
            // A missing "servings" key comes back as "", which parseInt rejects, so the catch
            // below handles it.
            int recipeServings = Integer.parseInt(getNumServings().trim());
            if (recipeServings > 0 && servings > 0) {
                // With 3 recipe servings and 2 given, the factor is 2/3, so "3 Bananen" becomes "2
                // Bananen".
                factor = (double) servings / recipeServings;
            }
        } catch (NumberFormatException e) {
            // Unknown servings: the lines stay unscaled
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            if (i > 0) {
                result.append("\n");
            }
            result.append(scaleLine(lines.optString(i), factor));
        }
        return result.toString();
    }

    public String getIngredientsLabel(Context context, int servings) {
        return context.getString(R.string.recipe_ingredients_label);
    }

    /**
     * getQuantityString uses servings to pick the plural form and again as the format argument,
     * which is why it is passed twice.
     */
    public String getIngredientsLabelForServings(Context context, int servings) {
        return context.getResources().getQuantityString(R.plurals.recipe_ingredients_label_servings, servings, servings);
    }

    public String getInstructionsLabel(Context context) {
        return context.getString(R.string.recipe_instructions_label);
    }

    public String getInstructions() {
        return json.optString("instructions");
    }

    /**
     * The recipe as plain text: name, ingredients for the given servings, instructions and the
     * recipe's web link.
     */
    public String getShareText(Context context, int servings) {
        String ingredientsLabel;
        // Without a servings value the label cannot name a count, so the plain label is used
        // instead.
        if (TextUtils.isEmpty(getNumServings())) {
            ingredientsLabel = getIngredientsLabel(context, servings);
        } else {
            ingredientsLabel = getIngredientsLabelForServings(context, servings);
        }
        // Sections are separated by blank lines, and the ingredients are already scaled to the
        // given servings.
        return getName() + "\n\n"
                + ingredientsLabel + ":\n" + getIngredients(servings) + "\n\n"
                + getInstructionsLabel(context) + ":\n" + getInstructions() + "\n\n"
                + getShareUrl();
    }

    /**
     * Two cards are equal when they carry the same JSON, so a page rebuilt from the saved JSON
     * finds its card in the list again.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ListItem)) {
            return false;
        }
        // Compares the serialized JSON text; the bookmarked flag plays no part.
        return getRecipeData().equals(((ListItem) other).getRecipeData());
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, which keeps the two consistent.
        return getRecipeData().hashCode();
    }

    private static String scaleLine(String line, double factor) {
        // A line that is not scaled keeps its exact text, so "0.5 l" is not rewritten as "1/2 l".
        if (factor == 1) {
            return line;
        }
        Matcher matcher = LEADING_QUANTITY.matcher(line);
        // Because of the ^ anchor, a match is found only at the start of the line; "Salz nach
        // Geschmack" stays as it is.
        if (!matcher.find()) {
            return line;
        }
        // The regex guarantees digits here, so the only failure is a zero denominator, which comes
        // back as NaN.
        double from = parseQuantity(matcher.group(2));
        if (Double.isNaN(from)) {
            return line;
        }
        String quantity = formatQuantity(from * factor);
        // A range scales both ends and keeps the original dash spacing: "2 - 3 Äpfel" at factor 2
        // gives "4 - 6 Äpfel".
        if (matcher.group(4) != null) {
            double to = parseQuantity(matcher.group(4));
            if (Double.isNaN(to)) {
                return line;
            }
            quantity = quantity + matcher.group(3) + formatQuantity(to * factor);
        }
        // The leading spaces and everything after the quantity are kept, so only the number text
        // changes.
        return matcher.group(1) + quantity + line.substring(matcher.end());
    }

    /**
     * Reads "1 1/2", "1/2", "0,5", "0.5" or "200"; NaN for a zero denominator.
     */
    private static double parseQuantity(String text) {
        // Only a mixed fraction, such as "1 1/2", contains a space, so it splits into two parts;
        // every other form gives one part.
        String[] parts = text.trim().split("\\s+");
        double whole = 0;
        String fraction = parts[parts.length - 1];
        if (parts.length == 2) {
            whole = Double.parseDouble(parts[0]);
        }
        int slash = fraction.indexOf('/');
        if (slash < 0) {
            // Commas become points for parseDouble, so "0,5" and "0.5" both read as 0.5.
            return whole + Double.parseDouble(fraction.replace(',', '.'));
        }
        double numerator = Double.parseDouble(fraction.substring(0, slash));
        double denominator = Double.parseDouble(fraction.substring(slash + 1));
        if (denominator == 0) {
            return Double.NaN;
        }
        return whole + numerator / denominator;
    }

    /**
     * A whole number ("3"), a whole number with a simple fraction ("1 1/2", "2/3") when the value
     * is close to one, else one decimal with a comma ("0,6").
     */
    private static String formatQuantity(double value) {
        // The value is never negative, since neither the factor nor the parsed quantities can be,
        // so floor splits it cleanly into a whole part and a remainder.
        long whole = (long) Math.floor(value);
        double rest = value - whole;
        // Values within 0.01 of a whole number snap to it: 3.004 gives "3", and 2.995 gives "3"
        // through the next check.
        if (rest < 0.01) {
            return String.valueOf(whole);
        }
        if (rest > 0.99) {
            return String.valueOf(whole + 1);
        }
        // 1.5 gives "1 1/2", and 0.34 gives "1/3" because it lies within 0.02 of 1/3.
        for (int i = 0; i < FRACTION_VALUES.length; i++) {
            if (Math.abs(rest - FRACTION_VALUES[i]) < 0.02) {
                return whole == 0 ? FRACTION_NAMES[i] : whole + " " + FRACTION_NAMES[i];
            }
        }
        // Otherwise the value is rounded to one decimal: 0.6 gives "0,6", while 4.96 rounds to 5.0
        // and is printed as "5".
        double rounded = Math.round(value * 10) / 10.0;
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        // Locale.GERMANY makes the decimal separator a comma.
        return String.format(Locale.GERMANY, "%.1f", rounded);
    }

    /**
     * Builds a card from one element of the API's list and writes it back as its JSON.
     */
    public static class GsonAdapter extends TypeAdapter<ListItem> {

        @Override
        public void write(JsonWriter out, ListItem value) throws IOException {
            // jsonValue writes the stored text raw, so the output is exactly the card's JSON.
            out.jsonValue(value.json.toString());
        }

        @Override
        public ListItem read(JsonReader in) throws IOException {
            // Reads one whole JSON value from the stream, then re-parses its text with org.json.
            JsonElement element = new JsonParser().parse(in);
            try {
                // Cards built by Gson always start unbookmarked, so callers must use setBookmarked
                // to mark them.
                return new ListItem(new JSONObject(element.toString()), false);
            } catch (JSONException e) {
                // A non-object element makes JSONObject fail, and the failure surfaces as Gson's
                // parse exception, which aborts the whole parse.
                throw new JsonParseException(e);
            }
        }
    }
}
