package ixnevel.rezepte.notifications;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import smoothie.recipes.R;

import ixnevel.rezepte.MainActivity;
import ixnevel.rezepte.i.AppUtils;

/**
 *
 * Notification service that shows a notification.
 *
 */
public class NotificationService extends BaseService {

    private static final String TAG = NotificationService.class.getName();

    private static final String CHANNEL_ID = "my_rs_channel_id_01";

    /**
     * Shared by all instances. It is created lazily by getWakeLock and released in onDestroy,
     * but only while it is held.
     */
    static PowerManager.WakeLock wakeLock;

    /**
     * Only creates the partial wake lock on first use and returns that same instance afterwards.
     * It does not acquire it. Synchronized so that two threads cannot each create a lock. With
     * reference counting, every acquire needs its own release.
     */
    @SuppressLint("InvalidWakeLockTag")
    private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rezeptes-sammlung-notification");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    /**
     * Checks if notification vibration is enabled. Returns true if it is enabled, or
     * if the context is null.
     *
     * @param context The context, which may also be null.
     *
     * @return Returns true if the notification vibration is enabled.
     */
    public static boolean isVibrationEnabled(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A preference that has never been set counts as vibration off.
        return prefs.getBoolean(context.getString(R.string.settings_notifications_vibration_key), false);
    }

    /**
     * Records that the app was opened from a notification. commit() writes synchronously before
     * returning, and any failure is silently dropped.
     */
    public static void markOpenedFromNotification(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean("already_opened_from_notification", true).commit();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        showOpenAppNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Oreo and later the service runs in the foreground. Id 100 differs from id 1 of the
        // posted notification, so the two never replace each other.
        if (AppUtils.isOreoOrLater()) {
            startForeground(100, new NotificationCompat.Builder(this, CHANNEL_ID).build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Release is guarded by isHeld because releasing a lock that is not held throws.
            PowerManager.WakeLock wakeLock = getWakeLock(this);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Shows a notification that opens the app.
     */
    private void showOpenAppNotification() {
        String contentTitle = getString(R.string.notification_title);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", true);
        // A unique action per call makes this intent unequal to earlier ones under
        // Intent.filterEquals, so its PendingIntent is not matched with an older one.
        notificationIntent.setAction("" + System.currentTimeMillis());
        sendNotification(this, contentTitle, getString(R.string.notification_default_sub_title), notificationIntent);
        // The service stops itself once its single notification is posted.
        this.stopSelf();
    }

    /**
     * <p>Sends a notification that opens the given <code>intent</code>. To show that message, it uses the notification
     * bar.</p>
     * <p>Depending on the notification settings of the app, a vibration is also created.</p>
     *
     * @param context The current context.
     * @param heading The heading of the notification.
     * @param message The message text.
     * @param intent  The intent that gets opened when the user presses on the notification.
     */
    public void sendNotification(Context context, String heading, String message, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating the channel on every send is allowed. For an existing channel id the system
        // keeps the channel's current vibration and light settings.
        createNotificationChannel(notificationManager, context);

        NotificationCompat.Builder defaultNotifyBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        defaultNotifyBuilder.setAutoCancel(true);
        defaultNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

        defaultNotifyBuilder.setWhen(System.currentTimeMillis());

        defaultNotifyBuilder.setSmallIcon(R.drawable.ic_notification);

        defaultNotifyBuilder.setContentTitle(heading);
        defaultNotifyBuilder.setContentText(message);
        defaultNotifyBuilder.setContentInfo("Info");

        if (isVibrationEnabled(context)) {
            // wait 1 sec, then vibrate for 1 sec:
            defaultNotifyBuilder.setVibrate(new long[]{1000, 1000});
        } else {
            defaultNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            defaultNotifyBuilder.setVibrate(new long[]{0});
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 is used for every notification. FLAG_UPDATE_CURRENT replaces the extras
        // of a matching existing PendingIntent.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        defaultNotifyBuilder.setContentIntent(contentIntent);

        // The fixed id 1 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(1, defaultNotifyBuilder.build());
    }

    /**
     * Creates a notification channel for notifications that are posted in Oreo and above. Silently
     * does nothing for lesser Android versions.
     *
     * @param notificationManager The notification manager from the system service.
     * @param context             The current context.
     */
    public static void createNotificationChannel(NotificationManager notificationManager, Context context) {
        if (AppUtils.isOreoOrLater()) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.settings_notifications_title),
                    NotificationManager.IMPORTANCE_HIGH);

            String channelDescription = context.getString(
                    R.string.settings_notifications_title) + " - " +
                    context.getString(R.string.settings_notifications_sum);

            channel.setDescription(channelDescription);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{1000, 1000});
            // Vibration follows the preference at the moment the channel is first created. Later
            // changes to this flag are ignored by the system for an existing channel.
            channel.enableVibration(isVibrationEnabled(context));
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns true when the flag is unset or the preferences cannot be read.
     */
    public static boolean wasNotOpenedFromNotification(Context context) {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return !defaultSharedPreferences.getBoolean("already_opened_from_notification", false);
        } catch (Exception ignored) {
        }
        return true;
    }

}
