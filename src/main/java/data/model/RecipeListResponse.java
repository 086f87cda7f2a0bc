/*
 * Gson wrapper for a recipe list answer; each element of "results" is built by ListItem's own
 * adapter.
 */
package data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The API's answer with a list of recipe and promo cards.
 */
public class RecipeListResponse {

    @SerializedName("results")
    private List<ListItem> results;

    public List<ListItem> getResults() {
        return results;
    }
}
