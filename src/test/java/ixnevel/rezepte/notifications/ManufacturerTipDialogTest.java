/*
 * Calls showManufacturerTip for a maker with tips, a maker whose tips do not apply, and a maker
 * that is not known. A settings intent resolves only after register() gives it a fake ResolveInfo
 * on the shadow package manager; with nothing registered, nothing resolves. Each dialog is read
 * back with ShadowDialog.getLatestDialog after the main looper is drained, and each started intent
 * from the activity shadow's queue.
 */
package ixnevel.rezepte.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import smoothie.recipes.R;

/** ManufacturerTipDialog's branches, with the settings screens the test registers. */
@RunWith(RobolectricTestRunner.class)
public class ManufacturerTipDialogTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a new activity and new
     * registrations.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void severalTipsGetOneButtonEachInTheirSlotForTipsThatApplyAndResolve() {
        // Only the third screen of the first tip exists; the second tip ends at API 25.
        register(TipItem.SAMSUNG_POWER_SAVING.getIntents().get(2));
        // This is registered even though it is limited by API level, so the GONE second slot shows
        // that the API limit alone hides it.
        register(TipItem.SAMSUNG_SMART_MANAGER.getIntents().get(0));
        AlertDialog dialog = show("samsung");
        assertEquals(app(R.string.settings_notifications_not_working_follow_the_instructions), message(dialog));
        Button first = dialog.findViewById(R.id.dialog_hint_button1);
        assertEquals(app(R.string.notification_tip_samsung_power_saving_button), first.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_hint_button2).getVisibility());

        // Opening a tip shows a second dialog, which becomes the latest one.
        first.performClick();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notification_tip_samsung_power_saving_description, app(R.string.app_name)), message(tip));
        click(tip);
        // The started intent keeps the tip's own explicit component. Here that is the third
        // screen, the only one that resolves.
        assertEquals(TipItem.SAMSUNG_POWER_SAVING.getIntents().get(2).getComponent(),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // A tip keeps the slot of its position when the one before it does not resolve.
        register(TipItem.XIAOMI_BATTERY_USAGE_MONITORING.getIntents().get(0));
        // Registrations build up within a test, so the Samsung screens stay registered. Xiaomi's
        // first tip does not resolve, and its second tip still lands in slot 2.
        dialog = show("xiaomi");
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_hint_button1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_hint_button2).getVisibility());
    }

    @Test
    public void makerWithoutResolvableTipsGetsTheSupportDialogWithItsText() {
        // With the only registered Samsung tip ruled out by API level, the support dialog shows
        // samsung1 (with the app name twice), then a newline and the general text.
        register(TipItem.SAMSUNG_SMART_MANAGER.getIntents().get(0));
        String name = app(R.string.app_name);
        String general = "\n" + activity.getString(R.string.settings_notifications_fix_general, name);
        assertEquals(activity.getString(R.string.settings_notifications_fix_samsung1, name, name) + general, message(show("samsung")));
    }

    @Test
    public void unknownMakerGetsBatteryHintWhereItResolvesElseSupportMail() {
        // "robolectric" matches no known maker.
        AlertDialog support = show("robolectric");
        String general = "\n" + activity.getString(R.string.settings_notifications_fix_general, app(R.string.app_name));
        // With no battery settings screen resolving, the message is only the general text,
        // including its leading newline.
        assertEquals(general, message(support));
        click(support);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The positive button opens a mail with the feedback address as the first recipient.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Intent battery = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        register(battery);
        AlertDialog hint = show("robolectric");
        // Checked with startsWith because more text follows the battery hint.
        assertTrue(message(hint).startsWith(activity.getString(
                R.string.settings_notifications_not_working_default_battery_optimization_description, app(R.string.app_name))));
        click(hint);
        assertEquals(battery.getAction(), shadowOf(activity).getNextStartedActivity().getAction());

        // Once the app is exempt from battery optimization, the hint no longer applies, even
        // though the settings screen resolves.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(general, message(show("robolectric")));
    }

    /**
     * The cast throws if the latest dialog is not an appcompat AlertDialog.
     */
    private AlertDialog show(String maker) {
        new ManufacturerTipDialog(activity).showManufacturerTip(maker);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void register(Intent intent) {
        // The package and class names only make the intent resolve; they are not what the tests
        // compare.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.settings";
        info.activityInfo.name = "com.example.settings.Screen";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void click(AlertDialog dialog) {
        // The click handler may post work, so the looper is drained before the caller checks what
        // was started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        // AlertDialog puts its message in the framework id android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String app(int res) {
        return activity.getString(res);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
