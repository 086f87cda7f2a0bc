/*
 * Drives the daily reminder end to end under Robolectric. A started MainActivity schedules a
 * repeating alarm through the shadow AlarmManager. notification() fires that alarm and runs
 * NotificationService by hand, returning what it posts, and tap() sends that notification's
 * content intent to get the activity intent it opens. Later tests start MainActivity with that
 * intent to check the first-open dialog, the recorded events and the manufacturer tip. The shadow
 * alarm, service and activity queues are consumed in order, so each helper must read a queue right
 * after the step that fills it.
 */
package ixnevel.rezepte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Arrays;
import java.util.Calendar;

import ixnevel.rezepte.dialogs.NotificationDialog;
import ixnevel.rezepte.notifications.NotificationService;
import ixnevel.rezepte.notifications.Ticker;
import ixnevel.rezepte.notifications.TipItem;
import smoothie.recipes.R;

/** The daily notification from MainActivity's start to the device maker's tip. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final MainApplication app = MainApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        // The server comes up before any activity starts, and event recording begins here, so the
        // lists read from TestSupport.events only hold what the test itself triggered.
        TestSupport.startServer();
        app.setFirebaseAnalyticsEnabled(true);
        TestSupport.recordEvents(app);
    }

    @Test
    public void startSchedulesDailyInexactAlarmThatStartsNotificationService() {
        // MainActivity is started twice, yet only one alarm may exist afterwards: scheduling again
        // must replace the earlier alarm, not add a second one.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The heuristic window length is how the shadow marks an inexact alarm rather than one set
        // for an exact time.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());
        long now = System.currentTimeMillis();
        // The trigger lies in the future but no more than a day ahead, so a start after 18:00 must
        // roll to the next day: at 19:30 the trigger is tomorrow's 18:00, 22.5 hours away.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Arrays.asList(18, 0), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // The alarm's PendingIntent must be one that starts a foreground service, and its saved
        // intent must name NotificationService.
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isForegroundService());
        assertEquals(NotificationService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        // The channel the service posts on exists before the alarm starts it, without vibration by default.
        assertFalse(manager().getNotificationChannel("my_rs_channel_id_01").shouldVibrate());
    }

    @Test
    public void serviceStartedByAlarmPostsNotificationOnChannelThatFollowsVibrationSetting() throws Exception {
        // commit() stores the setting synchronously, so it is in place before notification() runs
        // the service that reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_notifications_vibration_key), true).commit();
        Notification posted = notification();
        // The channel is read again after the service has run, so this checks that the service
        // switched vibration on to match the setting, with a pattern of 1000 ms and 1000 ms.
        NotificationChannel channel = manager().getNotificationChannel("my_rs_channel_id_01");
        assertTrue(channel.shouldVibrate());
        assertArrayEquals(new long[]{1000, 1000}, channel.getVibrationPattern());
        assertEquals(channel.getId(), posted.getChannelId());
        assertEquals(app.getString(R.string.notification_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_default_sub_title), posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping must open MainActivity with the extra that marks an open from the notification;
        // the following tests rely on that flag.
        Intent open = tap(posted);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", false));
    }

    @Test
    public void firstOpenFromNotificationShowsDialogOnlyOnceAndTracks() throws Exception {
        Intent open = tap(notification());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, open).setup();
        // Idling runs the posted fragment transaction, so the dialog exists before it is looked
        // up.
        idle();
        notificationDialog(first.get()).dismiss();
        // The same intent is delivered again to the running activity and then to a new instance;
        // neither may show the dialog a second time.
        first.newIntent(open);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        assertNull(first.get().getSupportFragmentManager().findFragmentByTag(NotificationDialog.class.getName()));
        assertNull(second.getSupportFragmentManager().findFragmentByTag(NotificationDialog.class.getName()));
        String opened = "open_app_from_notification";
        // Every open is tracked, but the dialog event only once: the first start, its dialog,
        // newIntent and the second start give four entries.
        assertEquals(Arrays.asList(opened, "first_notification_dialog", opened, opened), TestSupport.events(app));
    }

    @Test
    public void notWorkingChoiceShowsTheDeviceMakersTip() throws Exception {
        // The manufacturer decides which TipItem the not-working choice shows.
        ShadowBuild.setManufacturer("ASUS");
        // Only the tip's second intent is made resolvable, so the tip button must start exactly
        // that one and pass over the first.
        Intent settings = TipItem.ASUS_AUTO_START.getIntents().get(1);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings.getComponent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap(notification())).setup().get();
        idle();
        ((AlertDialog) notificationDialog(activity).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notification_tip_asus_auto_start_button),
                tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Earlier started activities are dropped, so the next one read is the one the tip button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // contains, not equals, because the opening and dialog events come before this one.
        assertTrue(TestSupport.events(app).contains("notifications_problem"));
    }

    /** Lets the alarm that Ticker sets start NotificationService and returns the notification it posts. */
    private Notification notification() {
        // Ticker.start schedules the alarm directly, without starting an activity.
        Ticker.start(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm only records its intent as a started service; Robolectric does not run
        // the service, so it is built and started by hand with that intent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        NotificationManager manager = manager();
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // The service posts asynchronously, so the test polls until a notification with id 1 is
        // there.
        TestSupport.waitUntil(() -> shadowOf(manager).getNotification(1) != null);
        return shadowOf(manager).getNotification(1);
    }

    /** Taps the notification and returns the activity intent it starts. */
    private Intent tap(Notification notification) throws Exception {
        // Sending the content intent records the activity it starts, which is then taken from the
        // application's queue.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private DialogFragment notificationDialog(MainActivity activity) {
        // The dialog fragment is tagged with NotificationDialog's class name, and it must be
        // present.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(NotificationDialog.class.getName());
        assertNotNull(dialog);
        return dialog;
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as fragment commits and dialog shows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
