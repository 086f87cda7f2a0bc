/*
 * Declares two Retrofit GET calls that take the whole request URL from the caller: one for the
 * category answer and one for a recipe list.
 */
package data.api;

import data.model.RecipeListResponse;
import data.model.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The recipes API. Callers pass full URLs, which replace the base URL.
 */
public interface RecipeApi {

    @GET
    Call<Response> getCategories(@Url String url);

    @GET
    Call<RecipeListResponse> getRecipes(@Url String url);
}
