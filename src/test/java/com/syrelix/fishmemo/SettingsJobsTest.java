/*
 * Robolectric tests that drive the settings screen the way a user would and then check what each
 * choice changes. Each test calls openSettings first, which builds a fresh MainActivity, stores it
 * in the shared activity field and returns the settings fragment. The test then taps a preference
 * row with click and, when that row opens a list dialog, picks an entry with choose. Afterwards it
 * reads the stored setting, a formatting helper or the screen or intent that was opened. Because
 * choose always acts on the most recent dialog, it must follow the click that opened that dialog.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.activity.TripTrackingActivity;
import com.syrelix.fishmemo.tasks.ChartData;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.weather.WeatherData;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set by openSettings. click reads it to turn a string resource into a preference key, so
     * click only works after openSettings has run, and each openSettings call replaces it with a
     * new activity.
     */
    private MainActivity activity;

    /**
     * The main looper is idled before the lookup so that the fragment transaction started by the
     * drawer selection has committed; without that, findFragmentById would not yet see the
     * settings fragment in the container.
     */
    private SettingsFragment openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationDrawerItemSelected(R.id.settings);
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the settings row whose key is the given string, as a tap on the list would. */
    private void click(SettingsFragment fragment, int keyRes) {
        // The fragment's root view is expected to be the ListView of preferences, so its adapter
        // items are the preference objects themselves.
        ListView list = (ListView) fragment.getView();
        ListAdapter adapter = list.getAdapter();
        String key = activity.getString(keyRes);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by preference key, not by the title shown. The key is the text of
            // the given string resource.
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                // A row view is built from the adapter so performItemClick runs the list's own
                // click handling. The looper is then idled so that any dialog or activity start
                // the preference posts has happened before the caller looks for it.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails at once when no row has the key, rather than letting a later dialog lookup fail
        // with a less clear error.
        throw new AssertionError("no setting " + key);
    }

    /**
     * Picks entry `which` in the latest dialog's list, passing the same number as both position
     * and id. If no AlertDialog is showing, this fails on the cast or with a null dialog.
     */
    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Picks entry 1 in all four unit dialogs. The expected values follow from common conversions:
     * 2 kg × 2.20462 ≈ 4.41 lb, 50 cm / 2.54 ≈ 19.685 in, and 10 m/s × 3.6 = 36 km/h. The
     * temperature label becomes the degree-Fahrenheit sign.
     */
    @Test
    public void unitsChangeHowValuesAreShown() {
        SettingsFragment settings = openSettings();
        click(settings, R.string.weight);
        choose(1);
        click(settings, R.string.length);
        choose(1);
        click(settings, R.string.temperature);
        choose(1);
        click(settings, R.string.wind_speed);
        choose(1);

        assertEquals("4.41 " + AppUtils.weightUnitLabel(), AppUtils.formatWeight(2f, true));
        assertEquals(19.685f, AppUtils.convertLength(50f), 0.001f);
        assertEquals(50f, AppUtils.convertLengthToStorage(19.685f), 0.01f);
        assertEquals(36f, WeatherData.toDisplaySpeed(10f), 0.01f);
        assertEquals(" \u2109", WeatherData.getTempUnit());
        // The weight row's summary becomes the chosen entry's label, which is item 1 of the
        // weight_units array.
        assertEquals(activity.getResources().getStringArray(R.array.weight_units)[1],
                settings.getPreferenceManager().findPreference(activity.getString(R.string.weight)).getSummary());
    }

    /**
     * Tracking speed is set to entry 1. The route's length is still shown in kilometres, while the
     * speed is shown in miles per hour.
     */
    @Test
    public void tripTrackingShowsRouteLengthAndSpeedInTheChosenUnits() throws Exception {
        MapsJobsTest.installPlayServices();
        // The ongoing log starts one hour ago. Its route already holds two points, so the
        // broadcast below adds a third.
        Places lake = FishingDataStore.createPlace("Lake", 61.50, 23.70, false, 12, "");
        FishingDataStore.createFishingLogWithId("ongoing", "Evening", 0, DateTime.now().minusHours(1).toString(), DateTime.now().minusHours(1).toString(), lake.uId, true, "", null);
        FishingLog log = FishingDataStore.getLog("ongoing");
        log.route = "[{\"lat\":61.50,\"lng\":23.70},{\"lat\":61.51,\"lng\":23.71}]";
        log.save();
        SettingsFragment settings = openSettings();
        click(settings, R.string.traveling_speed);
        choose(1);
        activity.onNavigationDrawerItemSelected(R.id.home_fragment);
        // idleUntil polls until the condition holds. Here it waits until the most recently created
        // map has at least one marker, and only then is the ongoing trip's map view tapped.
        MapsJobsTest.idleUntil(() -> CreatorImpl.lastMap() != null && !CreatorImpl.lastMap().markers.isEmpty());
        activity.findViewById(R.id.ongoing_fishing_map).performClick();
        ShadowLooper.idleMainLooper();
        // The tap starts TripTrackingActivity for a result. That intent is used to build the
        // tracking screen, so the screen sees the same extras it would on a device.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        TripTrackingActivity tracking = Robolectric.buildActivity(TripTrackingActivity.class, open).setup().get();
        TextView length = tracking.findViewById(R.id.trip_route_length), speed = tracking.findViewById(R.id.trip_speed);
        // Waits for the first route length text before the new location fix is sent.
        MapsJobsTest.idleUntil(() -> length.length() > 0);

        // a new fix lengthens the route; over the hour so far, km/h is km and mph is miles
        LocalBroadcastManager.getInstance(tracking).sendBroadcast(new Intent("receiverUpdateLocation").putExtra("updatedLatitude", 61.52).putExtra("updatedLongitude", 23.72));
        // The expected distance is the sum of two legs. The first is the stored leg, from the
        // first to the second point. The second is the new leg, from the second point to the
        // broadcast fix.
        double metres = ChartData.distanceMeters(new LatLng(61.50, 23.70), new LatLng(61.51, 23.71)) + ChartData.distanceMeters(new LatLng(61.51, 23.71), new LatLng(61.52, 23.72));
        DecimalFormat format = new DecimalFormat("#0.00");
        // The route length is formatted with the same "#0.00" pattern and the kilometre label.
        String expected = activity.getString(R.string.trips_route_length, format.format(metres / 1000), activity.getString(R.string.kilometers));
        MapsJobsTest.idleUntil(() -> expected.equals(length.getText().toString()));
        assertEquals(expected, length.getText().toString());
        // The limit of 3 on split keeps any further spaces inside shown[2], so shown[1] is the
        // number and shown[2] is the whole unit label.
        String[] shown = speed.getText().toString().split(" ", 3);
        assertEquals(activity.getString(R.string.miles_per_hour), shown[2]);
        // Since the trip began one hour ago, km/h equals the kilometres covered, and multiplying
        // by 0.621371 gives mph. The 0.01 tolerance absorbs the two-decimal rounding and the few
        // seconds past the hour.
        assertEquals(metres / 1000 * 0.621371, format.parse(shown[1]).doubleValue(), 0.01);
    }

    /**
     * Choosing entry 1 finishes the activity and starts a new MainActivity. The stored locale
     * becomes fr_FR (the argument is only the default), and the restarted activity resolves its
     * strings in French.
     */
    @Test
    public void languageRestartsTheAppInIt() {
        SettingsFragment settings = openSettings();
        click(settings, R.string.settings_language);
        choose(1);

        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("fr_FR", AppSettings.getInstance().getLocale("en_US"));
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Carnet de pêche", restarted.getString(R.string.fishing_log));
    }

    @Test
    public void mapTypeAndAutoStartTracking() {
        SettingsFragment settings = openSettings();
        click(settings, R.string.overflow_map_type);
        // The map type is stored as the index of the chosen entry, so entry 2 is saved as 2.
        choose(2);
        assertEquals(2, AppSettings.getInstance().getMapType());

        // The route tracking row opens no dialog. A single tap turns automatic tracking on.
        click(settings, R.string.route_tracking);
        assertTrue(AppSettings.getInstance().getAutoStartTracking(false));
        activity.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        // The fishing log's add button shows a confirm dialog. Its positive button starts a trip,
        // and that trip must have tracking enabled.
        activity.fab.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("a started trip tracks its route", FishingDataStore.getOngoingLog().trackingEnabled);
    }

    @Test
    public void photoStorageMovesThePhotos() throws Exception {
        // A small JPEG is written into the gallery folder. Choosing the app folder must move it:
        // the file appears under appPhotoDir and disappears from the gallery.
        File gallery = AppUtils.galleryDir;
        gallery.mkdirs();
        File photo = new File(gallery, "catch_1.jpg");
        // The stream is closed by try-with-resources before the move starts, so the whole file is
        // on disk.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        choosePhotoStorageInTheAppFolder();
        assertTrue(new File(AppUtils.appPhotoDir, "catch_1.jpg").exists());
        assertFalse(photo.exists());
        assertEquals(AppUtils.appPhotoDir, AppUtils.getPhotoDir());
    }

    /** Chooses the app folder as photo storage and waits until the move has saved the setting. */
    private void choosePhotoStorageInTheAppFolder() {
        SettingsFragment settings = openSettings();
        click(settings, R.string.photo_storage);
        choose(1);
        // idleUntil polls until photo storage reads 1, which is the point the method's own comment
        // describes as the end of the move.
        MapsJobsTest.idleUntil(() -> AppSettings.getInstance().getPhotoStorage() == 1);
        assertEquals(1, AppSettings.getInstance().getPhotoStorage());
    }

    /** A folder of the user's inside the photo folder is not moved, so it stays where it was. */
    @Test
    public void photoStorageKeepsAFolderItDoesNotMove() throws Exception {
        // The photo sits in a subfolder of the gallery. After the move it must still exist at its
        // old path.
        File kept = new File(AppUtils.galleryDir, "album/pike.jpg");
        kept.getParentFile().mkdirs();
        new FileOutputStream(kept).close();
        choosePhotoStorageInTheAppFolder();
        assertTrue(kept.exists());
    }

    @Test
    public void changeLogAboutAndRatePrompt() {
        SettingsFragment settings = openSettings();
        click(settings, R.string.settings_change_log);
        // Each screen row starts an activity. Here the intent is built into a real activity to
        // check that it fills: more than five change log entries, and a non-empty version text.
        Intent changeLog = shadowOf(activity).getNextStartedActivity();
        ChangeLogActivity log = Robolectric.buildActivity(ChangeLogActivity.class, changeLog).setup().get();
        ListView changes = log.findViewById(R.id.changes_list);
        assertTrue(changes.getAdapter().getCount() > 5);

        click(settings, R.string.settings_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) aboutScreen.findViewById(R.id.about_version)).getText().length() > 0);

        click(settings, R.string.settings_rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("remind later: four more", 7, AppSettings.getInstance().getRemindToRate(3));
        click(settings, R.string.settings_rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The neutral button stores -1. The last test relies on -1 to keep the prompt from opening
        // again.
        assertEquals(-1, AppSettings.getInstance().getRemindToRate(3));
        click(settings, R.string.settings_rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the store page link for the app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.syrelix.fishmemo", store.getDataString());
    }

    /**
     * Three past trips are created before any activity exists. Building MainActivity then opens
     * the rate prompt by itself, because three trips reach the default count of 3 that the
     * assertion message names.
     */
    @Test
    public void ratePromptOpensByItselfWhenTheTripsReachIt() {
        for (int i = 0; i < 3; i++) {
            FishingDataStore.createFishingLogWithId("t" + i, "Trip", 3, DateTime.now().minusDays(i + 1).toString(), DateTime.now().minusDays(i + 1).plusHours(2).toString(), "", false, "", null);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("three trips reach the default", ShadowDialog.getLatestDialog().isShowing());
        // Clears the dialog Robolectric remembers, so the null check below sees only dialogs
        // opened after this point.
        ShadowDialog.reset();

        SettingsFragment settings = openSettings();
        // openSettings builds another MainActivity, and no prompt opens because the app has
        // already reminded once.
        assertNull("not again while already reminded", ShadowDialog.getLatestDialog());
        click(settings, R.string.settings_rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(settings, R.string.settings_rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Taps remind later and then the neutral button. Per the last assertion's message, remind
        // later clears the reminded flag, yet no prompt opens on the next start.
        ShadowLooper.idleMainLooper();
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull("never after \"don't remind\" (remind later cleared alreadyReminded)", ShadowDialog.getLatestDialog());
    }
}
