/*
 * Shows a non-cancelable update prompt that names the app; its only button opens the app's own
 * store page.
 */
package ixnevel.rezepte.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import smoothie.recipes.R;

import ixnevel.rezepte.i.AppUtils;

/**
 * Asks the user to update an app version below the configured minimum; the button opens the
 * app's own store page.
 */
public class ForceUpdateDialog {

    public static void show(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.force_update_title);
        // The app name is passed as the format argument of the message string.
        builder.setMessage(activity.getString(R.string.force_update_message, activity.getString(R.string.app_name)));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.force_update_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any failure to open the store becomes a short toast rather than a crash.
                try {
                    AppUtils.openOwnPlayStorePage(activity);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.message_cannot_open_play, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }
}
