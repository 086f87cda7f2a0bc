/*
 * Keeps a launch count and a rated flag in the default shared preferences, and builds the rating
 * prompt from them. Each call to shouldShowDialog counts one launch and then decides whether to
 * ask. getLaunchCount and hasRated only read the stored values. The positive button sets the rated
 * flag before it tries the store page, so every later shouldShowDialog returns false. The negative
 * button only closes the dialog, so the count rule asks again at the next matching launch.
 */
package ixnevel.rezepte.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import smoothie.recipes.R;

import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.i.AppUtils;

/**
 * Counts the app launches and asks for a rating at some of them until the user has rated.
 */
public class LaunchCounter extends DialogFragment {

    /**
     * Both keys sit in the app's default preferences next to other settings. LaunchDialogsTest
     * writes RATED_KEY by its literal text, so renaming a key loses the stored state and breaks
     * that test.
     */
    private static final String LAUNCH_COUNT_KEY = "launch_counter.launch_count";
    private static final String RATED_KEY = "launch_counter.rated";

    /**
     * Counts one launch (called once per MainActivity creation), then answers whether to ask for
     * a rating now. Rule: not yet rated, and the new count is 3 or a multiple of 10 (10, 20, 30...).
     */
    public static boolean shouldShowDialog(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
        // The count is saved before the rated check, so launches keep being counted after the user
        // has rated. commit writes synchronously, so a getLaunchCount right after this call
        // already sees the new value.
        prefs.edit().putInt(LAUNCH_COUNT_KEY, launchCount).commit();
        if (hasRated(context)) {
            return false;
        }
        // Example: counts 3, 10, 20 and 30 return true. Counts 1, 2, 4 to 9 and 11 return false.
        return launchCount == 3 || launchCount % 10 == 0;
    }

    public static int getLaunchCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAUNCH_COUNT_KEY, 0);
    }

    public static boolean hasRated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RATED_KEY, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_dialog_title);
        builder.setMessage(context.getString(R.string.rate_dialog_message, context.getString(R.string.app_name)));
        builder.setPositiveButton(R.string.rate_dialog_rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The rated flag is set on the tap itself, before the store is opened, so a store
                // page that fails to open still ends further prompts.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RATED_KEY, true).commit();
                try {
                    AppUtils.openOwnPlayStorePage(context);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.message_cannot_open_play, Toast.LENGTH_SHORT).show();
                }
                // Tracking runs whether the store page opened or the toast was shown.
                MainApplication.getInstance().trackRateUs("rate", context);
            }
        });
        builder.setNegativeButton(R.string.rate_dialog_later, null);
        return builder.create();
    }
}
