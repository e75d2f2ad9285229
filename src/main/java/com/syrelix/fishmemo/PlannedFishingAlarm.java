/*
 * Schedules and cancels a one-shot alarm that fires 5 minutes before a planned fishing trip, and
 * shows the log's notification when the broadcast arrives.
 */
package com.syrelix.fishmemo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.NotificationHelper;

import org.joda.time.DateTime;

public class PlannedFishingAlarm extends BroadcastReceiver {

    /**
     * Builds an intent for the same receiver with request code 0. Extras are ignored when
     * PendingIntents are matched, so this finds the one setAlarm registered.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, PlannedFishingAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        DebugLog.debug("Planned fishing Alarm cancelled");
    }

    /**
     * startDate is a delay in milliseconds from now, not an absolute time. FLAG_UPDATE_CURRENT
     * replaces the log id in any pending alarm, so only one alarm exists at a time.
     */
    public static void setAlarm(Context context, long startDate, String logUid) {
        DebugLog.debug("setAlarm");
        Intent intent = new Intent(context, PlannedFishingAlarm.class);
        intent.putExtra("logUid", logUid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Fires 5 minutes early. For example, a startDate of 3,600,000 gives 3,300,000, so the
        // alarm fires 55 minutes from now. A delay of 300,000 or less sets no alarm.
        long millis = startDate - (60 * 5 * 1000);
        if (millis > 0) {
            millis += DateTime.now().getMillis();
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
            DebugLog.debug("Planned fishing Alarm set at: " + new DateTime(millis).toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String logUid = intent.getStringExtra("logUid");
        DebugLog.debug("logUid: " + logUid);
        // The log may have been deleted since scheduling, so a notification is shown only if it
        // still exists.
        FishingLog fishingLog = FishingDataStore.getLog(logUid);
        if (fishingLog != null) {
            NotificationHelper.showPendingNotification(fishingLog);
        }
    }
}
