/*
 * Keeps the bookmarked recipe ids as one JSON array string in the default preferences. Every call
 * reads the whole array fresh through getBookmarkedIds and edits that list in memory; add and
 * remove then write all of it back through save. Nothing is cached between calls.
 */
package data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the bookmarked recipes, in the order they were bookmarked, kept in the default
 * preferences as a JSON array of strings.
 */
public class BookmarkStore {

    private static final String KEY_BOOKMARKED_IDS = "bookmarked_recipe_ids";

    public static void add(Context context, ListItem item) {
        List<String> ids = getBookmarkedIds(context);
        // The contains check keeps ids unique, so bookmarking the same card twice leaves the
        // stored array unchanged.
        if (!ids.contains(item.getId())) {
            ids.add(item.getId());
            save(context, ids);
        }
    }

    public static void remove(Context context, ListItem item) {
        List<String> ids = getBookmarkedIds(context);
        // remove(Object) returns false when the id was absent, and then the write is skipped.
        if (ids.remove(item.getId())) {
            save(context, ids);
        }
    }

    public static boolean hasBookmarks(Context context) {
        return !getBookmarkedIds(context).isEmpty();
    }

    public static List<String> getBookmarkedIds(Context context) {
        List<String> ids = new ArrayList<>();
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_BOOKMARKED_IDS, null);
        // With no stored value the result is an empty list, never null.
        if (stored == null) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    private static void save(Context context, List<String> ids) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_BOOKMARKED_IDS, new JSONArray(ids).toString());
        // apply() writes to disk in the background, but the next preference read in this process
        // already sees the new value.
        editor.apply();
    }
}
