package com.syrelix.fishmemo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.alarm.ReminderAlarm;
import com.syrelix.fishmemo.utils.DebugLog;

/**
 * Resets reminders only while no log is ongoing; a missing countReminderSets reads as 0 and is
 * passed on as is.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!FishingDataStore.isAnyLogOngoing()) {
            int count = intent.getIntExtra("countReminderSets", 0);
            DebugLog.debug("count: " + count);
            ReminderAlarm.resetReminder(context, count);
        }
    }
}
