/*
 * Builds the app's notifications. For an active fishing log it makes an ongoing notification with
 * open, add-fish and stop actions and a chronometer counting from the log's start. It also makes a
 * reminder notification that opens the main screen. For a planned log it builds a pending
 * notification and posts it itself, with a start action and a delete intent sent to
 * PlannedReceiver. The first two are returned for the caller to post. Every PendingIntent uses
 * FLAG_UPDATE_CURRENT, so a later call with the same request code and an equal intent replaces the
 * earlier extras.
 */
package com.syrelix.fishmemo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;

import com.syrelix.fishmemo.FishActivity;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.LogActivity;
import com.syrelix.fishmemo.MainActivity;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.receivers.PlannedReceiver;
import com.syrelix.fishmemo.receivers.ReminderReceiver;

import org.joda.time.DateTime;

public class NotificationHelper {

    /**
     * Resolved once, when the class is first initialised, so the application instance must already
     * exist at that point.
     */
    public static final Context appContext = MyApp.getInstance();

    public static Notification createOngoingNotification(FishingLog log)
    {
        DebugLog.debug(log.uId);

        Intent openIntent = new Intent(MyApp.getInstance(), LogActivity.class);
        openIntent.addCategory("ongoing");
        openIntent.putExtra("logUId", log.uId);
        openIntent.putExtra("requestCode", 5);
        openIntent.putExtra("isFishingStarted", true);
        // Request code 5 is shared with the pending notification's intent to the same activity.
        // The "ongoing" and "pending" categories make the two intents unequal, so each keeps its
        // own PendingIntent.
        PendingIntent openPi = PendingIntent.getActivity(MyApp.getInstance(), 5, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent(MyApp.getInstance(), LogActivity.class);
        stopIntent.putExtra("logUId", log.uId);
        stopIntent.putExtra("requestCode", 5);
        stopIntent.putExtra("isFishingStarted", true);
        stopIntent.putExtra("stopFishing", true);
        // Points at the same activity as the open action. Request code 3 and the stopFishing extra
        // set it apart.
        PendingIntent stopPi = PendingIntent.getActivity(MyApp.getInstance(), 3, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent addIntent = new Intent(MyApp.getInstance(), FishActivity.class);
        addIntent.putExtra("logUId", log.uId);
        addIntent.putExtra("requestCode", 4);
        addIntent.putExtra("notifCalling", true);
        PendingIntent addPi = PendingIntent.getActivity(MyApp.getInstance(), 4, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder onGoingNotifBuilder =
                new NotificationCompat.Builder(MyApp.getInstance())
                        .setContentIntent(openPi)
                        .setSmallIcon(R.drawable.ic_fish_notification_24dp)
                        .setContentTitle(MyApp.getInstance().getString(R.string.app_name))
                        .setContentText(appContext.getResources().getString(R.string.title_ongoing_fishing))
                        .setContentInfo((CharSequence) (appContext.getResources().getString(R.string.notification_content_info) + " " + FishingDataStore.getCurrentLogCatches()))
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setWhen(DateTime.now().getMillis() - (DateTime.now().getMillis() - new DateTime(log.startTime).getMillis()))
                        .addAction(R.drawable.ic_fish_plus_grey600_32dp, MyApp.getInstance().getString(R.string.menu_add_fish), addPi)
                        .addAction(R.drawable.ic_stop_grey600_36dp, MyApp.getInstance().getString(R.string.stop), stopPi)
                        .setUsesChronometer(true)
                        .setSound(null);
        return onGoingNotifBuilder.build();
    }

    public static Notification createReminderNotification(int count)
    {

        Intent remActIntent = new Intent(MyApp.getInstance(), MainActivity.class);
        remActIntent.putExtra("requestCode", 8);
        remActIntent.putExtra("countReminderSets", count);
        remActIntent.addCategory("pending");
        PendingIntent remActPi = PendingIntent.getActivity(MyApp.getInstance(), 8, remActIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent remActDelIntent = new Intent(MyApp.getInstance(), ReminderReceiver.class);
        remActDelIntent.putExtra("countReminderSets", count);
        // Dismissing the notification sends the count to ReminderReceiver. Broadcast code 0 is
        // also used for PlannedReceiver below, but the target component differs, so the two stay
        // separate.
        PendingIntent remActDelPi = PendingIntent.getBroadcast(MyApp.getInstance(), 0, remActDelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder reminderNotificationBuilder =
                new NotificationCompat.Builder(MyApp.getInstance())
                        .setContentIntent(remActPi)
                        .setSmallIcon(R.drawable.ic_fish_notification_24dp)
                        .setContentTitle(MyApp.getInstance().getString(R.string.app_name))
                        .setContentText(appContext.getString(R.string.reminder_notification_text))
                        .setOngoing(false)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setWhen(DateTime.now().getMillis())
                        .setDeleteIntent(remActDelPi)
                        .setUsesChronometer(false)
                        .setSound(null);


        return reminderNotificationBuilder.build();
    }

    public static void showPendingNotification(FishingLog log) {

        NotificationManager mNotificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        DebugLog.debug(log.uId);

        Intent notIntent = new Intent(MyApp.getInstance(), LogActivity.class);
        notIntent.addCategory("pending");
        notIntent.putExtra("logUId", log.uId);
        notIntent.putExtra("requestCode", 5);
        notIntent.putExtra("notifCalling", true);

        PendingIntent notActPi = PendingIntent.getActivity(MyApp.getInstance(), 5, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent startIntent = new Intent(MyApp.getInstance(), PlannedReceiver.class);
        // The extra key is spelled "logUid" here, unlike the "logUId" used in the activity
        // intents. The receiver has to read this exact spelling.
        startIntent.putExtra("logUid", log.uId);
        startIntent.putExtra("requestCode", 1);
        // Start and cancel go to the same receiver. Request codes 1 and 0 keep the two
        // PendingIntents apart and also travel as an extra, so the receiver can tell which action
        // fired.
        PendingIntent startPi = PendingIntent.getBroadcast(MyApp.getInstance(), 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent cancelIntent = new Intent(MyApp.getInstance(), PlannedReceiver.class);
        cancelIntent.putExtra("logUid", log.uId);
        cancelIntent.putExtra("requestCode", 0);
        PendingIntent cancelPi = PendingIntent.getBroadcast(MyApp.getInstance(), 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder pendingNotifBuilder =
                new NotificationCompat.Builder(MyApp.getInstance())
                        .setContentIntent(notActPi)
                        .setSmallIcon(R.drawable.ic_fish_notification_24dp)
                        .setContentTitle(MyApp.getInstance().getString(R.string.notification_pending_fishing_title))
                        .setContentText(appContext.getResources().getString(R.string.notification_pending_fishing_text))
                        .setContentInfo((CharSequence) (appContext.getResources().getString(R.string.notification_pending_fishing_info) + " " + new DateTime(log.startTime).toString(AppUtils.timePattern())))
                        .setOngoing(false)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setWhen(DateTime.now().getMillis())
                        .addAction(R.drawable.ic_play_grey600_36dp, MyApp.getInstance().getString(R.string.start), startPi)
                        .setDeleteIntent(cancelPi)
                        .setUsesChronometer(false)
                        .setSound(null);

        // Posted under the fixed id 1, so showing another pending notification replaces the
        // previous one.
        mNotificationManager.notify(1, pendingNotifBuilder.build());
    }


}
