/*
 * Picks a dialog that guides the user to system settings so the app's notifications keep arriving,
 * based on the device manufacturer name. showManufacturerTip matches the name against Manufacturer
 * keys and passes the match to showTips, or falls back to showBatteryOptimizationTip when none
 * matches. showTips shows one tip directly, shows several tips as buttons in an instructions
 * dialog, or offers a support email when no tip fits this Android version or resolves to an
 * activity. canResolveIntent checks every settings intent before a button can launch it.
 */
package ixnevel.rezepte.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import smoothie.recipes.R;

import ixnevel.rezepte.i.AppUtils;

import static ixnevel.rezepte.notifications.Manufacturer.ASUS;
import static ixnevel.rezepte.notifications.Manufacturer.HTC;
import static ixnevel.rezepte.notifications.Manufacturer.HUAWEI;
import static ixnevel.rezepte.notifications.Manufacturer.LENOVO;
import static ixnevel.rezepte.notifications.Manufacturer.MEIZU;
import static ixnevel.rezepte.notifications.Manufacturer.ONEPLUS;
import static ixnevel.rezepte.notifications.Manufacturer.OPPO;
import static ixnevel.rezepte.notifications.Manufacturer.SAMSUNG;
import static ixnevel.rezepte.notifications.Manufacturer.SONY;
import static ixnevel.rezepte.notifications.Manufacturer.VIVO;
import static ixnevel.rezepte.notifications.Manufacturer.XIAOMI;
import static ixnevel.rezepte.notifications.Manufacturer.ZTE;

public class ManufacturerTipDialog {

    /**
     * Button slots for multi-tip dialogs; tip i of a manufacturer's list is always bound to
     * buttonIds[i].
     */
    private final int[] buttonIds = {
            R.id.dialog_hint_button1,
            R.id.dialog_hint_button2,
            R.id.dialog_hint_button3};

    private final Activity activity;

    public ManufacturerTipDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends the general fix text to header and offers a feedback email; with an empty header the
     * message starts with the newline.
     */
    private void showEmailSupportDialog(String header) {
        String appName = activity.getString(R.string.app_name);
        header += "\n" + activity.getString(R.string.settings_notifications_fix_general, appName);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(activity.getString(R.string.settings_notifications_not_working));
        builder.setMessage(header);
        builder.setPositiveButton(activity.getString(R.string.settings_notifications_email_support),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.sendFeedbackEmail(activity);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Matching is by substring and case-sensitive against lowercase keys, so callers must pass the
     * name lowercased. Checks run in this order and the first contained key wins; Huawei also
     * accepts a second spelling of its key.
     */
    public void showManufacturerTip(String manufacturer) {
        if (manufacturer.contains(SAMSUNG.getKey())) {
            showTips(SAMSUNG);
        } else if (manufacturer.contains(XIAOMI.getKey())) {
            showTips(XIAOMI);
        } else if (manufacturer.contains(HUAWEI.getKey()) || manufacturer.contains("huawe\u0131")) {
            showTips(HUAWEI);
        } else if (manufacturer.contains(ASUS.getKey())) {
            showTips(ASUS);
        } else if (manufacturer.contains(OPPO.getKey())) {
            showTips(OPPO);
        } else if (manufacturer.contains(ONEPLUS.getKey())) {
            showTips(ONEPLUS);
        } else if (manufacturer.contains(HTC.getKey())) {
            showTips(HTC);
        } else if (manufacturer.contains(VIVO.getKey())) {
            showTips(VIVO);
        } else if (manufacturer.contains(MEIZU.getKey())) {
            showTips(MEIZU);
        } else if (manufacturer.contains(SONY.getKey())) {
            showTips(SONY);
        } else if (manufacturer.contains(ZTE.getKey())) {
            showTips(ZTE);
        } else if (manufacturer.contains(LENOVO.getKey())) {
            showTips(LENOVO);
        } else {
            showBatteryOptimizationTip();
        }
    }

    /**
     * A tip qualifies when it has no maximum SDK or the running SDK is at or below it, and at
     * least one of its intents resolves.
     */
    private void showTips(Manufacturer manufacturer) {
        List<TipItem> tips = manufacturer.getTips();
        if (tips != null) {
            if (tips.size() > 1) {
                boolean validItemFound = false;
                View buttonLayoutView = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip_buttons, null);
                // The counter advances for every tip, qualifying or not, so positions stay fixed:
                // if a Samsung list's first tip is filtered out, only dialog_hint_button2 is made
                // visible.
                int counter = 0;
                for (TipItem tip : tips) {
                    if (tip.getMaxSdkVersion() == null || Build.VERSION.SDK_INT <= tip.getMaxSdkVersion()) {
                        int buttonId = buttonIds[counter];
                        Intent intent = findResolvableIntent(tip.getIntents());
                        if (intent != null) {
                            Button button = buttonLayoutView.findViewById(buttonId);
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(view -> showTip(tip, intent));
                            button.setText(tip.getButtonTextRes());
                            validItemFound = true;
                        }
                    }
                    counter++;
                }
                // With no qualifying tip, control falls through to the support message instead of
                // showing a dialog with no buttons.
                if (validItemFound) {
                    showInstructionsDialog(buttonLayoutView);
                    return;
                }
            } else if (tips.size() == 1) {
                TipItem tip = tips.get(0);
                if (tip.getMaxSdkVersion() == null || Build.VERSION.SDK_INT <= tip.getMaxSdkVersion()) {
                    Intent intent = findResolvableIntent(tip.getIntents());
                    if (intent != null) {
                        showTip(tip, intent);
                        return;
                    }
                }
            }
        }

        // Reached for null tips, an empty list, or no qualifying tip; the title resource is
        // formatted with the app name as both of its first two arguments.
        showEmailSupportDialog(
                activity.getString(
                        manufacturer.getTitleRes(),
                        activity.getString(R.string.app_name),
                        activity.getString(R.string.app_name)));
    }

    /**
     * Returns the first intent in list order that some activity can handle, or null if the list is
     * empty or nothing resolves.
     */
    private Intent findResolvableIntent(List<Intent> intents) {
        for (Intent intent : intents) {
            if (canResolveIntent(intent)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The buttons' own listeners open individual tip dialogs, while the positive button offers the
     * support email.
     */
    private void showInstructionsDialog(View buttonLayoutView) {
        String title = activity.getString(R.string.settings_notifications_not_working);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(
                activity.getString(R.string.settings_notifications_not_working_follow_the_instructions));
        builder.setView(buttonLayoutView);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(activity.getString(R.string.settings_notifications_email_support),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.sendFeedbackEmail(activity);
                    }
                });
        builder.show();
    }

    /**
     * Formats the tip's description with the app name; its button text becomes both the dialog
     * title and the launch button.
     */
    private void showTip(TipItem tip, final Intent intent) {
        String appName = activity.getString(R.string.app_name);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip, null);

        ImageView imageView = contentView.findViewById(R.id.dialog_imageview);
        imageView.setImageResource(tip.getImageRes());

        String header = activity.getString(tip.getDescriptionRes(), appName);
        String positiveName = activity.getString(tip.getButtonTextRes());
        showTipDialog(intent, contentView, header, positiveName);
    }

    /**
     * Used when no manufacturer matched. On API 23 and later it offers the battery-optimization
     * settings screen only if the app is not already exempt and that screen resolves; otherwise,
     * including older versions where pm stays null, it shows the support message with no
     * device-specific header.
     */
    private void showBatteryOptimizationTip() {
        Intent intent = new Intent();
        String packageName = null;
        PowerManager pm = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            packageName = activity.getPackageName();
            pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && pm != null
                && !pm.isIgnoringBatteryOptimizations(packageName)
                && canResolveIntent(intent)) {

            String appName = activity.getString(R.string.app_name);

            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip_default, null);

            String positiveName = activity.getString(R.string.settings_notifications_not_working_default_battery_optimization);
            String header = activity
                    .getString(R.string.settings_notifications_not_working_default_battery_optimization_description,
                            appName);

            header += "\n" + activity.getString(R.string.settings_notifications_fix_general, appName);

            showTipDialog(intent, contentView, header, positiveName);
        } else {
            showEmailSupportDialog("");
        }
    }

    /**
     * Callers reach here only with an intent that passed canResolveIntent; the positive button
     * starts it.
     */
    private void showTipDialog(final Intent intent, View contentView, String header,
                               String positiveName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(positiveName);
        builder.setMessage(header);
        builder.setView(contentView);
        builder.setPositiveButton(positiveName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Queries activities matching the intent with MATCH_DEFAULT_ONLY; a null intent or an empty
     * result means it cannot be launched.
     */
    private boolean canResolveIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
