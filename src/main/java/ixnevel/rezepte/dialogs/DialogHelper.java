/*
 * Shows a list dialog of recipe titles and passes the tapped title back to the activity through
 * StringCallback.
 */
package ixnevel.rezepte.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import data.model.ListItem;
import ixnevel.rezepte.StringCallback;

/**
 * The quick access dialog of the recipe list.
 */
public class DialogHelper {

    /**
     * Lists the titles of the given recipes. The picked title goes to the activity, which must be a
     * StringCallback.
     */
    public static void showFastAccessDialog(final Activity activity, List<ListItem> recipes) {
        // The titles keep the list's order, so the dialog's index maps straight to titles[which];
        // an empty list gives a dialog with no items.
        final String[] titles = new String[recipes.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = recipes.get(i).getTitle();
        }
        new AlertDialog.Builder(activity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    // The cast throws ClassCastException if the activity does not implement
                    // StringCallback.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((StringCallback) activity).onResult(titles[which]);
                    }
                })
                .show();
    }
}
