/*
 * Registers a repeating inexact alarm that starts NotificationService about once a day at 18:00
 * local time. start must create the notification channel first, then build a pending service
 * intent that fits the platform level, then compute the next 18:00 and hand everything to
 * AlarmManager.
 */
package ixnevel.rezepte.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import ixnevel.rezepte.i.AppUtils;

/**
 * Schedules the daily notification: an inexact alarm once a day, first at the next 18:00, that
 * starts NotificationService.
 */
public class Ticker {

    private static final int HOUR_OF_DAY = 18;

    /**
     * Called on every start of MainActivity. The same request code and FLAG_UPDATE_CURRENT make
     * each call replace the earlier alarm instead of adding one.
     */
    public static void start(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // NotificationService calls startForeground in onCreate, which on Oreo and later needs its
        // channel to exist already.
        NotificationService.createNotificationChannel(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), context);

        Intent intent = new Intent(context, NotificationService.class);
        // From Oreo on, an app in the background may only start a service as a foreground service.
        PendingIntent pendingIntent = AppUtils.isOreoOrLater()
                ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: called at 17:30, the first trigger is 18:00 today. Called at exactly 18:00 or
        // at 19:00, it is 18:00 tomorrow, because a time equal to now counts as past.
        Calendar firstTrigger = Calendar.getInstance();
        firstTrigger.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        firstTrigger.set(Calendar.MINUTE, 0);
        firstTrigger.set(Calendar.SECOND, 0);
        firstTrigger.set(Calendar.MILLISECOND, 0);
        if (firstTrigger.getTimeInMillis() <= System.currentTimeMillis()) {
            firstTrigger.add(Calendar.DAY_OF_YEAR, 1);
        }

        // RTC does not wake a sleeping device, and inexact repeating lets the system shift and
        // batch the alarm. The service may therefore start later than 18:00, or only once the
        // device is awake.
        alarmManager.setInexactRepeating(AlarmManager.RTC, firstTrigger.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
