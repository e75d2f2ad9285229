package com.syrelix.fishmemo.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.DebugLog;

/**
 * Handles planned-log alarms and, after a reboot, schedules the next planned alarm again.
 */
public class PlannedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.debug("PlannedReceiver");

        // Only requestCode 1 starts the log; a missing extra reads as 0.
        int actionId = intent.getIntExtra("requestCode", 0);

        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Alarms do not survive a reboot, so the next one is scheduled again with no log to
            // start from.
            FishingDataStore.scheduleNextPlannedAlarm(null);
        } else {
            FishingLog log = FishingDataStore.getLog(intent.getStringExtra("logUid"));

            if (actionId == 1 && log != null) {

                FishingDataStore.resetLogStartTime(log.uId);
                // The log is marked ongoing before the service starts because the service reads
                // the ongoing log when it is started.
                FishingDataStore.markLogOngoing(log.uId);

                OngoingService.startService();

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApp.getInstance());
                Intent elementsIntent = new Intent("weatherUpdateIntent");
                localBroadcastManager.sendBroadcast(elementsIntent);
                elementsIntent = new Intent("ongoingChanges");
                localBroadcastManager.sendBroadcast((elementsIntent));

                elementsIntent = new Intent("startFishing");
                elementsIntent.putExtra("logUid", log.uId);
                localBroadcastManager.sendBroadcast((elementsIntent));

                NotificationManager notifyMgr = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

                // Clears notification 1; the service's own notification uses id 2.
                notifyMgr.cancel(1);
            }

            // Runs for any requestCode, but an unknown uid leaves nothing scheduled.
            if (log != null)
                FishingDataStore.scheduleNextPlannedAlarm(log);
        }
    }
}
