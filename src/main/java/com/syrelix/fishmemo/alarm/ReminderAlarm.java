/*
 * Schedules and shows a reminder notification through AlarmManager broadcasts to this receiver.
 * setReminder arms the first alarm one week ahead, and resetReminder arms a later one four or
 * eight weeks ahead depending on the count passed in. cancelReminder removes the pending alarm.
 * Each alarm carries its reminder count as an intent extra, which onReceive passes on to the
 * notification it builds. Every alarm uses the same request code, so scheduling again replaces the
 * pending alarm instead of adding another.
 */
package com.syrelix.fishmemo.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelix.fishmemo.utils.NotificationHelper;

import org.joda.time.DateTime;

import static com.syrelix.fishmemo.utils.DebugLog.debug;

public class ReminderAlarm extends BroadcastReceiver {

    // 4 weeks reminder time
    private final static long FOUR_WEEKS = 1000L * 60 * 60 * 24 * 28;
    /**
     * Shared by every set, reset and cancel call so they all address the same PendingIntent.
     */
    private final static int requestCode = 123;
    private static final String EXTRA_REMINDER_COUNT = "countReminderSets";

    @Override
    public void onReceive(Context context, Intent intent) {

        debug("Reminder onReceive");
        NotificationManager notificationService = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing extra counts as 0. Notification id 3 is fixed, so a new reminder replaces one
        // that is still shown.
        Notification notification = NotificationHelper.
                createReminderNotification(intent.getIntExtra(EXTRA_REMINDER_COUNT, 0));
        notificationService.notify(3, notification);
    }

    public static void setReminder(Context context) {

        debug("Setting reminder alarm");
        Intent intent = new Intent(context, ReminderAlarm.class);
        // The first alarm carries count 0.
        intent.putExtra(EXTRA_REMINDER_COUNT, 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FOUR_WEEKS / 4 is 7 days, i.e. 604,800,000 ms after now. The long literal in FOUR_WEEKS
        // matters, because 28 days is 2,419,200,000 ms, which is beyond the int range.
        DateTime reminderTime = new DateTime(DateTime.now().getMillis() + FOUR_WEEKS / 4);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        alarms.set(AlarmManager.RTC_WAKEUP, reminderTime.getMillis(), pendingIntent);
        debug("Reminder alarm set at: " + reminderTime.toString());
    }

    /**
     * Reschedules the reminder alarm: 4 weeks ahead after the first reminder,
     * 8 weeks ahead after the second one; later reminders are not rescheduled.
     * @param reminderCount how often the reminder alarm has been set
     */
    public static void resetReminder(Context context, int reminderCount) {
        debug("Resetting reminder alarm");
        // The extra written is reminderCount + 1, so the next broadcast reports 1 after the 28-day
        // alarm and 2 after the 56-day one. Any other count leaves an alarm that is already
        // pending untouched.
        switch (reminderCount) {

            case 0:
                DateTime reminderTime = new DateTime(DateTime.now().getMillis() + FOUR_WEEKS);
                Intent intent = new Intent(context, ReminderAlarm.class);
                intent.putExtra(EXTRA_REMINDER_COUNT, reminderCount + 1);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarms.set(AlarmManager.RTC_WAKEUP, reminderTime.getMillis(), pendingIntent);
                debug("Reminder alarm reset at: " + reminderTime.toString());
                break;
            case 1:
                reminderTime = new DateTime(DateTime.now().getMillis() + FOUR_WEEKS * 2);
                intent = new Intent(context, ReminderAlarm.class);
                intent.putExtra(EXTRA_REMINDER_COUNT, reminderCount + 1);
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarms.set(AlarmManager.RTC_WAKEUP, reminderTime.getMillis(), pendingIntent);
                debug("Reminder alarm reset at: " + reminderTime.toString());
                break;
            default:
                // do nothing
                break;
        }
    }

    public static void cancelReminder(Context context) {
        Intent intent = new Intent(context, ReminderAlarm.class);
        // A new intent for the same component with the same request code matches the PendingIntent
        // created by setReminder and resetReminder, since extras are not part of that match. The
        // scheduled alarm is therefore found and cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        debug("Reminder Alarm cancelled");
    }
}
