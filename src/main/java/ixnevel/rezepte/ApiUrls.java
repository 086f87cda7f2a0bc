/*
 * Builds request URLs for the recipe API from string resources. Every URL ends with the shared
 * query parameters from getCommonParams, which are the package name, the version code and a webp
 * flag. The recipe URLs also add one ids[] pair per id, so the server receives the ids as an
 * array.
 */
package ixnevel.rezepte;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import smoothie.recipes.R;
import ixnevel.rezepte.i.AppUtils;

/**
 *
 * API url definitions.
 *
 */
public class ApiUrls {

    /**
     * Only the query text is URL-encoded; the endpoint comes from resources as is. The method
     * returns null if utf-8 is reported as unsupported, so callers must handle a null URL.
     */
    public static String searchUrl(String queryString, Context context) {
        try {
            return context.getString(R.string.search_endpoint)
                    + "?q=" + URLEncoder.encode(queryString, "utf-8")
                    + "&" + getCommonParams(context);
        } catch (UnsupportedEncodingException ue) {
            return null;
        }
    }

    private static String getApiHost(Context context) {
        return context.getString(R.string.api2_host);
    }

    private static String getCommonParams(Context context) {
        return "pn=" + AppUtils.getPackageName2(context) +
                "&vcode=" + AppUtils.getVersionCode(context) +
                "&webp=true";
    }

    public static String recipesUrl(List<String> recipeIds, Context context) {
        return getApiHost(context) + "/get_recipes?" + idsParam(recipeIds) + "&" + getCommonParams(context);
    }

    public static String recipesWebHookUrl(List<String> recipeIds, Context context) {
        return getApiHost(context) + "/get_recipes_web_hook?" + idsParam(recipeIds) + "&" + getCommonParams(context);
    }

    public static String categoriesUrl(Context context) {
        return getApiHost(context) + "/get_cat?" + getCommonParams(context);
    }

    /**
     * Joins the ids with & as repeated ids[]= pairs, appended as given, e.g. ["7","9"] gives
     * ids[]=7&ids[]=9. An empty list gives an empty string, which leaves a URL of the form
     * /get_recipes?&pn=...
     */
    private static String idsParam(List<String> recipeIds) {
        String result = "";
        boolean first = true;
        for (String id : recipeIds) {
            if (!first) result += "&";
            else first = false;
            result += "ids[]=" + id;
        }
        return result;
    }
}
