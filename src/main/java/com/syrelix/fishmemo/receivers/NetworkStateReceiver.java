package com.syrelix.fishmemo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.WeatherUpdateAlarm;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.NetworkTypeUtils;

/**
 * OngoingService registers this receiver while it runs. With a log ongoing, network code 0 cancels
 * weather updates and any other code schedules them; otherwise nothing happens.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkCode = NetworkTypeUtils.getNetworkCode(context);

        if (FishingDataStore.isAnyLogOngoing()) {
            if (networkCode != 0) {
                WeatherUpdateAlarm.scheduleAlarm(MyApp.getInstance());

                DebugLog.debug("networkStateReceiver");
            } else {
                WeatherUpdateAlarm.cancelAlarm(MyApp.getInstance());
            }
        }
    }
}
