/*
 * Gets one location fix from whichever of the GPS and network providers answers first, with a
 * fallback after a timeout. start checks permission and the enabled providers, then registers both
 * listeners and a timeout timer. The first fix from either listener cancels the timer, reports
 * through the callback and unregisters both listeners. If the timer fires first, the newest
 * last-known location is reported instead, or null. Every path reports through the callback passed
 * to start, so each call to start replaces the previous one.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.PermissionHelper;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder {
	/**
	 * Milliseconds before LocationTimeoutTask stops waiting for live fixes; 30*1000 is 30 seconds.
	 * The value is read each time start schedules the timer.
	 */
	public static int timeoutMs = 30*1000;
	Timer timeoutTimer;
	TimerTask timeoutTask;
	LocationManager locationManager;
	LocationCallback callback;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;

	public LocationFinder() {

	}

	public void stopUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(gpsListener);
		}
	}

	public abstract static class LocationCallback {
		public abstract void onLocation(Location loc);
		public abstract void onNoLocation();
		public abstract void onStarted();
	}

	/**
	 * Returns false, after calling onNoLocation, when permission is missing or neither provider is
	 * enabled; otherwise it calls onStarted and returns true. A minimum time and distance of 0 ask
	 * for updates as often as the providers send them.
	 */
	public boolean start(Context context, LocationCallback callback) {
		this.callback = callback;

		PermissionHelper helper = new PermissionHelper();
		if(!helper.hasLocationPermission()) {
			callback.onNoLocation();
			return false;
		}

		if(locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		// A failing provider check leaves the flag at its previous value, which is false on first
		// use.
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}

		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		DebugLog.debug("gps: "+gpsEnabled+" net: "+networkEnabled);
		if (!gpsEnabled && !networkEnabled){
			callback.onNoLocation();
			return false;
		}

		if (gpsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		}

		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
		}

		// A new Timer is made on each call, because a cancelled Timer cannot schedule again.
		cancelTimeout();
		timeoutTimer = new Timer();
		timeoutTask = new LocationTimeoutTask();
		timeoutTimer.schedule(timeoutTask, timeoutMs);

		callback.onStarted();
		return true;
	}

	LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			if (!claimTimeout())
				return;
			callback.onLocation(loc);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(networkListener);
		}

		@Override
		public void onProviderDisabled(String str) {
		}

		@Override
		public void onProviderEnabled(String str) {
		}

		@Override
		public void onStatusChanged(String str, int i, Bundle bundle) {

		}
	};

	LocationListener networkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			if (!claimTimeout())
				return;
			callback.onLocation(loc);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(gpsListener);
		}

		@Override
		public void onProviderDisabled(String str) {
		}

		@Override
		public void onProviderEnabled(String str) {
		}

		@Override
		public void onStatusChanged(String str, int i, Bundle bundle) {

		}
	};

	/**
	 * Cancelling the timer also ends its thread, but a task already running keeps running; the
	 * listeners report only when they cancel the pending timeout task first.
	 */
	public void cancelTimeout() {
		if(timeoutTimer != null)
			timeoutTimer.cancel();
	}

	private boolean claimTimeout() {
		boolean pending = timeoutTask != null && timeoutTask.cancel();
		cancelTimeout();
		return pending;
	}

	class LocationTimeoutTask extends TimerTask {
		@Override
		public void run() {
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);

			Location netLoc = null, gpsLoc = null;
			if(gpsEnabled)
				gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if(networkEnabled)
				netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// if there are both values use the latest one
			if(gpsLoc != null && netLoc != null){
				// Equal times go to the network fix: with GPS at 1000 and network at 1000, netLoc
				// is reported.
				if(gpsLoc.getTime() > netLoc.getTime())
					callback.onLocation(gpsLoc);
				else
					callback.onLocation(netLoc);
				return;
			}

			if(gpsLoc != null){
				callback.onLocation(gpsLoc);
				return;
			}
			if(netLoc != null){
				callback.onLocation(netLoc);
				return;
			}

			callback.onLocation(null);
		}
	}
}
