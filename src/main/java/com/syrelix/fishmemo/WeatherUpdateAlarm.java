/*
 * Keeps weather data fetched hourly while a fishing log with a place is ongoing. The static
 * methods arm or cancel a repeating RTC_WAKEUP alarm whose PendingIntent targets this receiver
 * with request code 100, so every call acts on the same alarm. When the alarm fires, onReceive
 * starts a WeatherFetchTask for the ongoing log's place if the network is up, and onWeatherSaved
 * reports the result with two local broadcasts. A boot broadcast restarts OngoingService and arms
 * the alarm again.
 */
package com.syrelix.fishmemo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import org.joda.time.DateTime;

public class WeatherUpdateAlarm extends BroadcastReceiver implements WeatherFetchTask.OnWeatherSavedListener{

    /**
     * Blocks a second fetch from this receiver instance until onWeatherSaved clears it.
     */
    private WeatherFetchTask weatherTask = null;
    private Places place;

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, WeatherUpdateAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        DebugLog.debug("Alarm cancelled");
    }

    private void fetchWeather() {
        FishingLog log = FishingDataStore.getOngoingLogWithPlace();
        // Logs with an empty place string are skipped, and place then keeps whatever it already
        // held, which is null on a new instance.
        if(log != null && !log.place.equals("")){
            place = FishingDataStore.getPlace(log.place);
        }
        if (place != null && weatherTask == null) {
            weatherTask = new WeatherFetchTask(this, MyApp.getInstance(), place.lati, place.longi, log);
            weatherTask.execute();
        }
    }

    public static void scheduleAlarm(Context context) {
        FishingLog log = FishingDataStore.getOngoingLogWithPlace();

        DebugLog.debug("" + log);
        if (log != null) {
            // Construct an intent that will trigger this receiver
            Intent intent = new Intent(context, WeatherUpdateAlarm.class);
            // Create a PendingIntent to be triggered when the alarm goes off
            PendingIntent sender = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Set up a periodic alarm every hour
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Time of the newest stored weather for this log, parsed below by Joda as a date-time
            // string; null means no weather has been saved yet.
            String lastLogWeatherTime = FishingDataStore.getLatestWeatherTime(log.uId);
            long triggerTime;
            if (lastLogWeatherTime == null) {
                am.setRepeating(AlarmManager.RTC_WAKEUP, DateTime.now().getMillis(), AlarmManager.INTERVAL_HOUR, sender);
                DebugLog.debug("Alarm set: first time now");
            } else {
                DateTime time = new DateTime(lastLogWeatherTime);
                long delta = DateTime.now().getMillis() - time.getMillis();
                // If an hour or more has passed since the last update, the alarm fires at once;
                // otherwise the first fire waits out the rest of the hour. For example, a last
                // update 20 minutes ago gives a delta of 1,200,000 ms and a first fire 2,400,000
                // ms from now.
                if (delta >= AlarmManager.INTERVAL_HOUR) {
                    am.setRepeating(AlarmManager.RTC_WAKEUP, DateTime.now().getMillis(), AlarmManager.INTERVAL_HOUR, sender);
                    DebugLog.debug("Alarm set: first time now");
                } else {
                    triggerTime = DateTime.now().getMillis() + (AlarmManager.INTERVAL_HOUR - delta);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_HOUR, sender);
                    DebugLog.debug("Alarm set: first time: " + (triggerTime - DateTime.now().getMillis()));
                }
            }
        }
    }

    public static void scheduleNow(Context context) {
        FishingLog log = FishingDataStore.getOngoingLogWithPlace();

        DebugLog.debug("" + log);
        if (log != null) {
            // Construct an intent that will trigger this receiver
            Intent intent = new Intent(context, WeatherUpdateAlarm.class);
            // Create a PendingIntent to be triggered when the alarm goes off
            PendingIntent sender = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Set up a periodic alarm every hour, starting now
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Unlike scheduleAlarm, this ignores the last weather time, fires immediately and then
            // every hour.
            am.setRepeating(AlarmManager.RTC_WAKEUP, DateTime.now().getMillis(), AlarmManager.INTERVAL_HOUR, sender);
            DebugLog.debug("Alarm set now");
        }
    }

    @Override
    public void onWeatherSaved() {
        // Sent through LocalBroadcastManager, so only receivers registered inside this app get
        // these broadcasts.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(new Intent("weatherUpdateIntent"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(new Intent("trackingWeatherUpdate"));
        // reset weather task
        weatherTask = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug("onReceive");
        String action = intent.getAction();
        // Alarms do not survive a reboot, so on boot the service is restarted and the alarm is set
        // again when a log with a place is ongoing.
        if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
            if(FishingDataStore.isAnyLogOngoing()){
                OngoingService.startService();
                FishingLog log = FishingDataStore.getOngoingLogWithPlace();
                if (log != null) {
                    scheduleAlarm(MyApp.getInstance());
                }
            }
        } else {
            // Every other intent triggers a fetch only when a network is available; otherwise
            // nothing happens until the next hourly fire.
            if (AppUtils.isNetworkAvailable()) {
                fetchWeather();
            }
        }
    }
}
