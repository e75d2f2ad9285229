/*
 * The launcher: a toolbar, the navigation drawer, a tab strip and a floating action button around
 * one section fragment at a time (home, fishing log, catches, places, statistics, weather
 * forecast, settings). The sections use the public fields and methods below. On first start it
 * seeds the species, baits and methods, and it runs the automatic backup when its interval has
 * passed. Without premium an ad banner is shown under the sections. The rate prompt opens by
 * itself once the number of trips reaches the remindToRate setting.
 */
package com.syrelix.fishmemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.syrelix.fishmemo.activity.BackupAndRestoreActivity;
import com.syrelix.fishmemo.activity.UpgradeActivity;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.dialogs.RateDialog;
import com.syrelix.fishmemo.tasks.BackupTask;
import com.syrelix.fishmemo.utils.AppSettings;

import org.joda.time.DateTime;

import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, PlaceDataFragment.DataCallbacks {

    /** Days between automatic backups, by the abInterval setting: daily, weekly, monthly. */
    private static final int[] BACKUP_INTERVAL_DAYS = {1, 7, 30};

    public FloatingActionButton fab;
    public TabLayout tabLayout;
    public AdView adView;
    public boolean adLoaded;
    public AdHost adListener;
    public HomeFragment homeFragment;
    public WeatherFragment forecastFragment;
    public PlaceDataFragment taskFragment;
    public boolean weatherRefreshing;
    private NavigationDrawerFragment navigationDrawerFragment;
    private int selectedIndex;
    private int pendingTitleId;

    /** A section that reacts to the ad banner and to a restored purchase. */
    public interface AdHost {
        void onAdLoaded();

        void onPurchaseHistoryRestored();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab = findViewById(R.id.fab);
        tabLayout = findViewById(R.id.tab_layout);
        adView = findViewById(R.id.ad_view);
        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        if (pendingTitleId != 0) updateTitleForMenu(pendingTitleId);

        FishingDataStore.seedSpecies(this);
        FishingDataStore.seedBaits(this);
        FishingDataStore.seedMethods(this);
        startAutoBackupIfDue();

        if (!MyApp.getInstance().isPremium()) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            });
            adView.loadAd();
        } else {
            adView.setVisibility(View.GONE);
        }

        if (savedInstanceState == null) {
            openSection(R.id.home_fragment);
            showRatePromptIfDue();
        }
    }

    /**
     * remindToRate counts trips (3 by default, moved on by "remind later"; -1 is never again).
     * alreadyReminded keeps the prompt from opening again until "remind later" clears it.
     */
    private void showRatePromptIfDue() {
        AppSettings settings = AppSettings.getInstance();
        int remindAt = settings.getRemindToRate(3);
        if (remindAt != -1 && !settings.getAlreadyReminded(false) && FishingDataStore.countLogs() >= remindAt) {
            settings.setAlreadyReminded(true);
            rateApp();
        }
    }

    private void startAutoBackupIfDue() {
        AppSettings settings = AppSettings.getInstance();
        long interval = TimeUnit.DAYS.toMillis(BACKUP_INTERVAL_DAYS[settings.getAbInterval()]);
        if (settings.isAutoBackups() && DateTime.now().getMillis() - settings.getLastAutoBackup() >= interval) {
            new BackupTask().execute();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (position == R.id.upgrade_to_premium) {
            startActivityForResult(new Intent(this, UpgradeActivity.class), 769);
        } else {
            openSection(position);
        }
    }

    @Override
    public void onNavigationDrawerClosed(View drawerView) {
    }

    /** Shows the section of the given drawer item id. */
    public void openSection(int id) {
        Fragment fragment;
        if (id == R.id.fishing_log) {
            fragment = FishingLogFragment.newInstance();
        } else if (id == R.id.catches) {
            fragment = CatchesFragment.newInstance();
        } else if (id == R.id.places) {
            fragment = PlacesFragment.newInstance();
        } else if (id == R.id.statistics) {
            fragment = StatisticsFragment.newInstance();
        } else if (id == R.id.weather_forecast) {
            fragment = forecastFragment = WeatherFragment.newInstance();
        } else if (id == R.id.settings) {
            fragment = SettingsFragment.newInstance();
        } else {
            fragment = HomeFragment.newInstance();
        }
        navigationDrawerFragment.setCheckedNavigationItem(id);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void navigateTo(int id) {
        openSection(id);
    }

    /** Sets the toolbar title to the drawer item's title. */
    public void updateTitleForMenu(int id) {
        // A section restored after a recreation attaches inside super.onCreate, before the drawer
        // is found; onCreate sets its title then.
        if (navigationDrawerFragment == null) { pendingTitleId = id; return; }
        setTitle(navigationDrawerFragment.navigationView.getMenu().findItem(id).getTitle());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Fetches the forecast of the place in a retained fragment; onDataLoaded follows. */
    public void refreshWeather(Places place) {
        taskFragment = PlaceDataFragment.newInstance(place.uId, place.lati, place.longi);
        getSupportFragmentManager().beginTransaction().add(taskFragment, "taskFragment").commit();
    }

    @Override
    public void onLoadStarted() {
        weatherRefreshing = true;
        if (forecastFragment != null) {
            forecastFragment.setLoading(true);
        }
    }

    @Override
    public void onDataLoaded() {
        weatherRefreshing = false;
        getSupportFragmentManager().beginTransaction().remove(taskFragment).commit();
        taskFragment = null;
        if (forecastFragment != null) {
            forecastFragment.setLoading(false);
            forecastFragment.resetViews();
        }
    }

    @Override
    public void onLocationPermissionGranted() {
        if (homeFragment != null) homeFragment.onPermissionGranted();
    }

    @Override
    public void onLocationPermissionDenied2() {
        if (homeFragment != null) homeFragment.onPermissionDenied();
    }

    public void rateApp() {
        new RateDialog(this).show();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.action_backup_restore) {
            startActivity(new Intent(this, BackupAndRestoreActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 769 && MyApp.getInstance().isPremium()) {
            adView.setVisibility(View.GONE);
            if (adListener != null) {
                adListener.onPurchaseHistoryRestored();
            }
        }
    }
}
