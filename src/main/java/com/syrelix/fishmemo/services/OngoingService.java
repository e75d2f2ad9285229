package com.syrelix.fishmemo.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.LocationFinder;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.WeatherUpdateAlarm;
import com.syrelix.fishmemo.alarm.ReminderAlarm;
import com.syrelix.fishmemo.receivers.NetworkStateReceiver;
import com.syrelix.fishmemo.tasks.PlacesMergeTask;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.NotificationHelper;
import com.syrelix.fishmemo.utils.PermissionHelper;
import com.syrelix.fishmemo.venues.Venue;

import java.util.ArrayList;

/**
 * Foreground service for the ongoing log. One LocationManager registration is shared by three
 * users: a log with tracking on, network tracking and GPS tracking. It is removed only when none
 * of them needs it.
 */
public class OngoingService extends Service implements PlacesMergeTask.PlacesCallback, LocationListener {

    public boolean trackingActive = false;
    public ArrayList<Venue> nearbyPlaces = new ArrayList<>();
    public Location lastLocation;
    /**
     * This is read when the class loads, so the application instance must exist before the service
     * is first used.
     */
    private static Context appContext = MyApp.getInstance();

    private boolean gpsTrackingActive = false;
    private LocationFinder locationTracker = new LocationFinder();
    private ServiceStateListener primaryListener;
    private ServiceStateListener secondaryListener;

    /**
     * There is one receiver for all instances, and onDestroy unregisters it.
     */
    private static NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();

    private LocationFinder.LocationCallback placeSearchListener = new LocationFinder.LocationCallback() {

        @Override
        public void onNoLocation() {
            // The same searchingForPlace intent ends this path, the already-placed path and
            // onPlacesLoaded. The intent alone does not tell whether places were found.
            locationTracker.cancelTimeout();
            locationTracker.stopUpdates();
            // instance is null after onDestroy, so late callbacks are ignored.
            if (instance != null)
                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(new Intent("searchingForPlace"));
        }

        @Override
        public void onLocation(Location location) {
            if (instance != null)
                searchForPlaces(location);
        }

        @Override
        public void onStarted() {
            // trackingActive follows the place search, not route tracking; it is set here and
            // cleared in stopPlaceSearch.
            setTrackingEnabled(true);
        }
    };

    /**
     * Prevents a second requestLocationUpdates and tells stopLocationUpdates whether there is
     * anything to remove.
     */
    private boolean locationUpdatesRequested = false;
    private PlacesMergeTask placeSearchTask;
    private boolean networkTrackingActive = false;
    private LocationManager locationManager;
    private PermissionHelper networkChecker;
    private FishingLog currentLog;

    public static OngoingService instance;

    /**
     * Requires an ongoing log. A null or empty place means none is set, and a null location skips
     * the search.
     */
    private void searchForPlaces(Location location) {

        // only look up nearby places while the ongoing log has no place yet
        if ((FishingDataStore.getOngoingLog().place == null || FishingDataStore.getOngoingLog().place.equals("")) && location != null) {

            DebugLog.debug("searchForPlacesNearby");

            placeSearchTask = new PlacesMergeTask(this, location);
            placeSearchTask.execute();
        } else {
            LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(new Intent("searchingForPlace"));
        }
    }

    private void dispatchProviderDisabled(boolean gps) {
        if (primaryListener != null)
            primaryListener.onProviderDisabled2(gps);
        if (secondaryListener != null)
            secondaryListener.onProviderDisabled2(gps);
    }

    private void dispatchProviderEnabled(boolean gps) {
        if (primaryListener != null)
            primaryListener.onProviderEnabled2(gps);
        if (secondaryListener != null)
            secondaryListener.onProviderEnabled2(gps);
    }

    private void dispatchTrackingChanged(boolean enabled) {
        if (primaryListener != null)
            primaryListener.onTrackingChanged(enabled);
        if (secondaryListener != null)
            secondaryListener.onTrackingChanged(enabled);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopLocationUpdates(boolean force) {
        // keep updates while any consumer still needs them, unless forced
        if (locationUpdatesRequested && ((!hasTrackingLog() && !isGpsTracking() && !isNetworkTracking()) || force)) {
            DebugLog.debug("unregisterLocationManager");
            locationManager.removeUpdates(this);
            locationUpdatesRequested = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        networkChecker = new PermissionHelper();
    }

    public static OngoingService getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates(true);
        instance = null;

        try {
            // Unregistering a receiver that is not registered throws, so the exception is ignored.
            appContext.unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
        }

        DebugLog.debug("unregisterReceiver");

        try {
            locationTracker.cancelTimeout();
            locationTracker.stopUpdates();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Route points are stored for a tracking log or for network tracking. isTrackingEnabled is
        // false for fixes recorded only through network tracking.
        if (hasTrackingLog() || isNetworkTracking()) {
            FishingDataStore.appendRoutePoint(new LatLng(location.getLatitude(), location.getLongitude()));
            Intent trackingIntent = new Intent("receiverUpdateLocation");
            trackingIntent.putExtra("isTrackingEnabled", hasTrackingLog());
            trackingIntent.putExtra("updatedLatitude", location.getLatitude());
            trackingIntent.putExtra("updatedLongitude", location.getLongitude());
            LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(trackingIntent);
        }

        // GPS tracking gets its own intent, so one fix can feed both.
        if (isGpsTracking()) {
            Intent intent = new Intent("navigationLocationUpdates");
            intent.putExtra("updatedLatitude", location.getLatitude());
            intent.putExtra("updatedLongitude", location.getLongitude());
            LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(intent);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider reports true; every other provider reports false.
        dispatchProviderDisabled(provider.equals(LocationManager.GPS_PROVIDER));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starts or stops location updates to match the log before the notification is built.
        updateTrackingStatus();

        currentLog = FishingDataStore.getOngoingLog();

        PermissionHelper networkChecker = new PermissionHelper();
        if (networkChecker.hasLocationPermission()) {
            // Needs an ongoing log. Without location permission, no place search starts here.
            if (FishingDataStore.getOngoingLog().place == null || FishingDataStore.getOngoingLog().place.equals(""))
                locationTracker.start(appContext, placeSearchListener);
        }

        DebugLog.debug("service created");

        startForegroundMode();
        // The base implementation returns the default sticky mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundMode() {

        //register network state receiver
        appContext.registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        Notification notification = NotificationHelper.createOngoingNotification(currentLog);

        // Id 2 keeps this notification apart from notification 1, which PlannedReceiver cancels.
        startForeground(2, notification);

        DebugLog.debug("runAsForeground");
    }

    @Override
    public void onProviderEnabled(String provider) {
        dispatchProviderEnabled(provider.equals(LocationManager.GPS_PROVIDER));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void startLocationUpdates() {
        // Without permission the flag stays false, so a later call tries again.
        if (!locationUpdatesRequested && networkChecker.hasLocationPermission()) {
            // getAllProviders also lists disabled providers, so GPS is picked whenever the device
            // has it. Updates come at most every 1000 ms and after 10 m of movement.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
            else
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);

            locationUpdatesRequested = true;
        }
    }

    public static boolean startService() {

        Intent intent = new Intent(appContext, OngoingService.class);

        appContext.startService(intent);

        // Reminders run only while nothing is ongoing. Starting cancels them and stopService sets
        // them again. Always returns true.
        ReminderAlarm.cancelReminder(appContext);
        DebugLog.debug("start service");

        return true;
    }

    public static void stopService() {

        Intent intent = new Intent(appContext, OngoingService.class);

        appContext.stopService(intent);
        WeatherUpdateAlarm.cancelAlarm(MyApp.getInstance());
        ReminderAlarm.setReminder(MyApp.getInstance());

        DebugLog.debug("stop service");
    }

    public interface ServiceStateListener {
        void onProviderDisabled2(boolean isGps);

        void onProviderEnabled2(boolean isGps);

        void onTrackingChanged(boolean trackingEnabled);
    }

    /**
     * Each slot holds one listener; setting a new one replaces the previous one, and null detaches
     * it.
     */
    public void setPrimaryListener(ServiceStateListener listener) {
        primaryListener = listener;
    }

    public void setSecondaryListener(ServiceStateListener listener) {
        secondaryListener = listener;
    }

    @Override
    public void onPlacesLoaded(ArrayList<Venue> result, Location location) {
        // Keeps at most the first five venues; for example, 8 results give 5. Earlier results are
        // replaced, not merged.
        int resultCount = result.size() > 5 ? 5 : result.size();

        nearbyPlaces.clear();

        for (int position = 0; position < resultCount; position++) {
            nearbyPlaces.add(result.get(position));
        }

        lastLocation = location;

        LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(new Intent("searchingForPlace"));
    }

    /**
     * Reports the system provider setting, not whether this service is using GPS.
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setNetworkTracking(boolean enabled) {
        networkTrackingActive = enabled;

        if (enabled) {
            startLocationUpdates();
        } else {
            // Updates continue if another user still needs them.
            stopLocationUpdates(false);
        }
    }

    public void setGpsTracking(boolean enabled) {
        gpsTrackingActive = enabled;

        if (enabled) {
            startLocationUpdates();
        } else {
            stopLocationUpdates(false);
        }
    }

    public boolean isNetworkTracking() {
        return networkTrackingActive;
    }

    public void setTrackingEnabled(boolean enabled) {
        this.trackingActive = enabled;
    }

    public boolean isGpsTracking() {
        return gpsTrackingActive;
    }

    public boolean isTrackingEnabled() {
        return trackingActive;
    }


    public boolean hasTrackingLog() {
        FishingLog log = FishingDataStore.getOngoingLog();

        return log != null && log.trackingEnabled;
    }

    public void updateTrackingStatus() {
        FishingLog log = FishingDataStore.getOngoingLog();

        // Does nothing while no log is ongoing.
        if (log != null) {
            DebugLog.debug("setTrackingStatusChanged: " + log.trackingEnabled);

            if (log.trackingEnabled)
                startLocationUpdates();
            else
                stopLocationUpdates(false);

            dispatchTrackingChanged(log.trackingEnabled);
        }
    }

    public void searchPlacesIfNeeded() {
        // Requires an ongoing log.
        if (FishingDataStore.getOngoingLog().place == null || FishingDataStore.getOngoingLog().place.equals("")) {
            locationTracker.start(appContext, placeSearchListener);
        }
    }

    public void stopPlaceSearch() {
        if (locationTracker != null) {
            locationTracker.cancelTimeout();
            locationTracker.stopUpdates();
        }
        setTrackingEnabled(false);
    }
}
