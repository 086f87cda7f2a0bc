/*
 * Builds the dialog shown after the app is opened from a notification, and tracks each build as
 * "shown". The OK button only closes it. The neutral button tracks a notifications problem and
 * passes the device maker name, lowercased, to ManufacturerTipDialog.showManufacturerTip.
 */
package ixnevel.rezepte.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import smoothie.recipes.R;

import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.notifications.ManufacturerTipDialog;

/**
 * Shown the first time the app is opened from a notification. Its "notifications not working?"
 * choice leads to the device maker's tips.
 */
public class NotificationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = requireActivity();
        // This runs in onCreateDialog, so when the fragment recreates its dialog, for example on
        // rotation, another "shown" is tracked.
        MainApplication.getInstance().trackFirstNotificationDialog("shown", activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.notification_dialog_title);
        builder.setMessage(activity.getString(R.string.notification_dialog_message, activity.getString(R.string.app_name)));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNeutralButton(R.string.notification_dialog_not_working, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainApplication.getInstance().trackNotificationsProblem(activity);
                new ManufacturerTipDialog(activity).showManufacturerTip(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
            }
        });
        return builder.create();
    }
}
