/*
 * Application object that stores itself in a static field when constructed and sets up app-wide
 * services once per process. onCreate disables write-ahead logging on the handle from getDatabase().getDB() and
 * restarts the ongoing-log service if a log is still running. It then starts crash reporting,
 * initialises Joda time, aligns its default zone, and creates the settings, billing, permission
 * and analytics objects. Joda time is initialised before its default zone is adjusted.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.BillingManager;
import com.syrelix.fishmemo.utils.PermissionHelper;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class MyApp extends com.orm.SugarApp {

  /**
   * Set in the constructor, so it is already available before onCreate runs.
   */
  private static MyApp instance = null;
  private Tracker tracker;

  public BillingManager billingManager;
  public PermissionHelper permissionHelper;

  private boolean initialized;

  public MyApp() {
    this.initialized = true;
    instance = this;
  }

  // Aligns Joda's default zone with the device's current offset when they differ
  public static void syncTimeZoneWithDevice() {
    DateTime dateTime = new DateTime();
    Calendar cal = Calendar.getInstance();
    long msFromEpochGmt = dateTime.getMillis();
    int offsetFromUTC =
        cal.getTimeZone().getOffset(msFromEpochGmt);
    int offsetInActivePeriod = DateTimeZone.getDefault().getOffset(dateTime.getMillis());
    if (offsetFromUTC != offsetInActivePeriod) {
      // The millisecond offset is split into hours and minutes, e.g. 19800000 ms gives 5 hours 30
      // minutes and a fixed +05:30 zone. A fixed-offset zone has no daylight saving rules, so a
      // later change in the device's offset needs this method to run again.
      Period period = new Period(offsetFromUTC);

      DateTimeZone.setDefault(
          DateTimeZone.forOffsetHoursMinutes(period.getHours(), period.getMinutes()));
    }
  }

  public static MyApp getInstance() {
    return instance;
  }

  public void setReady(boolean ready) {
    initialized = ready;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex has to be installed here, before any code from secondary dex files is loaded.
    MultiDex.install(this);
  }

  public com.orm.Database getRepository() {
    return getDatabase();
  }

  public SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(instance);
  }

  public boolean isEnabled() {
    return true;
  }

  public boolean isPremium() {
    return billingManager.isPremium();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    getDatabase().getDB().disableWriteAheadLogging();
    // Any failure while checking for an ongoing log or starting the service is printed and
    // ignored, so app startup carries on.
    try {
      if (FishingDataStore.isAnyLogOngoing() && OngoingService.instance == null)
        OngoingService.startService();
    } catch (Exception e) {

      e.printStackTrace();
    }
    Fabric.with(this, new Crashlytics());

    JodaTimeAndroid.init(this);
    // Must come after JodaTimeAndroid.init, which prepares the time zone data this call relies on.
    syncTimeZoneWithDevice();
    new AppSettings();

    billingManager = new BillingManager(this);
    permissionHelper = new PermissionHelper(this);

    tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
    tracker.enableExceptionReporting(true);
    tracker.enableAdvertisingIdCollection(true);
    tracker.enableAutoActivityTracking(true);
  }
}
