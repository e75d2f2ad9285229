/*
 * Drives the app's map screens end to end under Robolectric. Each test seeds places, trips,
 * catches and spots through FishingDataStore, then opens a screen. It waits until the latest
 * HostMap holds the expected markers, checks markers, polylines, camera and settings, and replays
 * taps through the host's click methods. device() runs before every test: it installs signed Play
 * services packages so the maps library loads its host, and clears the maps recorded by earlier
 * tests. idleUntil connects the steps, because maps and markers arrive through posted and
 * background work.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.CreatorImpl.HostMap;
import com.google.android.gms.maps.internal.CreatorImpl.HostMarker;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.activity.CatchesMapActivity;
import com.syrelix.fishmemo.activity.TripTrackingActivity;
import com.syrelix.fishmemo.tasks.ChartData;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map jobs, each from MainActivity, on the map host stand-in
 * (stubs/com/google/android/gms/maps/internal/CreatorImpl): its HostMap keeps what the real map
 * would draw, and its click methods do what a user's taps do.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsJobsTest {

    @Before
    public void device() {
        // Runs before every test, so each one starts with Play services present and no maps left
        // from an earlier test.
        installPlayServices();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; the looper idle
        // then runs work those callbacks posted, such as the first fragment transaction.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the places section and taps its map tab; returns the map once the places' markers are on it. */
    private static HostMap openPlacesMap(MainActivity activity, int places) {
        activity.onNavigationDrawerItemSelected(R.id.places);
        ShadowLooper.idleMainLooper();
        // Tab index 1 is the map tab; selecting it is what creates a new map in the host.
        activity.tabLayout.getTabAt(1).select();
        // Waits for an exact marker count, so a map that is still loading its places is not
        // returned half-filled.
        idleUntil(() -> CreatorImpl.lastMap() != null && CreatorImpl.lastMap().markers.size() == places);
        return CreatorImpl.lastMap();
    }

    private static String text(View root, int id) {
        // The view must be a TextView; any other type fails here with a ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- MAP-1: all places on the map, open one -------------------------------------------------

    @Test
    public void placesMapShowsAllPlacesAndOpensOne() throws Exception {
        FishingDataStore.createPlace("Bridge", 61.50, 23.70, false, 12, "");
        // Only Creek is created with the flag true, and it is the place later expected in green.
        Places creek = FishingDataStore.createPlace("Creek", 61.70, 23.90, true, 12, "");
        // One trip logged at Creek is why its info window reads one visit.
        FishingDataStore.createFishingLogWithId("t1", "Trip", 3, DateTime.now().minusDays(1).toString(), DateTime.now().toString(), creek.uId, false, "", null);
        FishingDataStore.addFishCatch("f1", "t1", "", 1f, 30, "", "", DateTime.now().toString(), 61.7, 23.9, 10, "");
        // The catch is updated after being added, and the info window is then expected to read 2
        // catches for Creek.
        FishingDataStore.updateFishCatch("f1", 2, "", 1f);
        MainActivity activity = start();
        HostMap map = openPlacesMap(activity, 2);

        assertEquals(2, map.markers.size());
        // The host records the marker icon as the hue float passed to BitmapDescriptorFactory, so
        // a hue compares directly here.
        assertEquals(Float.valueOf(BitmapDescriptorFactory.HUE_GREEN), map.marker("Creek").icon);
        assertEquals(61.70, map.marker("Creek").position.latitude, 1e-9);

        // Tapping the marker is expected to do three things: centre the camera on it, fill the
        // info window and enable the edit menu item used below.
        map.clickMarker(map.marker("Creek"));
        ShadowLooper.idleMainLooper();
        assertEquals("the camera centres on the tapped place", 61.70, map.camera.target.latitude, 1e-9);
        assertEquals("Creek", text(map.infoWindow, R.id.existing_place_name));
        assertEquals("1", text(map.infoWindow, R.id.place_visits));
        assertEquals("2", text(map.infoWindow, R.id.place_catches));

        shadowOf(activity).clickMenuItem(R.id.action_edit_place);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlacesActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the place's uId under the "logUId" extra key.
        assertEquals(creek.uId, edit.getStringExtra("logUId"));

        // a tap on the map away from the markers drops the selection and the edit controls
        map.clickMap(new LatLng(61.0, 23.0));
        // The point (61.0, 23.0) is far from both markers, so the host treats it as a plain map
        // tap.
        ShadowLooper.idleMainLooper();
        PlacesFragment places = (PlacesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(!places.mapFragment.hasSelection);
        assertEquals(View.GONE, places.mapFragment.getView().findViewById(R.id.btn_center_marker).getVisibility());
        // Clearing the selection also returns the places section to page 0.
        assertEquals(0, places.pageIndex);
    }

    // ---- MAP-2: change the map type -------------------------------------------------------------

    @Test
    public void mapTypeDialogSetsTheMapTypeAndRemembersIt() throws Exception {
        FishingDataStore.createPlace("Bridge", 61.50, 23.70, false, 12, "");
        MainActivity activity = start();
        HostMap map = openPlacesMap(activity, 1);

        shadowOf(activity).clickMenuItem(R.id.action_map_type);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicks list item 1 in the map type dialog.
        shadowOf(dialog.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        // The setting stores the list position (1), not the GoogleMap constant, because
        // MAP_TYPE_SATELLITE is 2; the map code must translate one to the other.
        assertEquals("the list index is stored", 1, AppSettings.getInstance().getMapType());
        assertTrue(!dialog.isShowing());

        // Leaving the places section and coming back: the new map gets the stored type.
        activity.onNavigationDrawerItemSelected(R.id.home_fragment);
        ShadowLooper.idleMainLooper();
        HostMap again = openPlacesMap(activity, 1);
        // Navigating away and back builds a new map object, so its satellite type can only have
        // come from the stored setting.
        assertTrue(again != map);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, again.mapType);
    }

    // ---- MAP-3: catches on a map, clustered -----------------------------------------------------

    @Test
    public void catchesMapShowsCatchesClustered() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 12, "");
        FishingDataStore.createFishingLogWithId("t1", "Trip", 3, DateTime.now().minusDays(1).toString(), DateTime.now().toString(), lake.uId, false, "", null);
        String now = DateTime.now().toString();
        // Catches a and b are 0.0001 degrees apart in each axis, close enough to be expected in
        // one cluster.
        FishingDataStore.addFishCatch("a", "t1", "Perch", 1f, 30, "", "", now, 61.5000, 23.7000, 10, "");
        FishingDataStore.addFishCatch("b", "t1", "Pike", 1f, 30, "", "", now, 61.5001, 23.7001, 10, "");
        // Zander at (40, 10) is far from the others and should appear as a marker of its own.
        FishingDataStore.addFishCatch("c", "t1", "Zander", 1f, 30, "", "", now, 40.0, 10.0, 10, "");
        // The catch at (0, 0) counts as having no position and is left off the map, so 4 catches
        // give 2 markers.
        FishingDataStore.addFishCatch("d", "t1", "Trout", 1f, 30, "", "", now, 0, 0, 10, "");
        MainActivity activity = start();
        activity.onNavigationDrawerItemSelected(R.id.catches);
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.action_open_catches_map);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatchesMapActivity.class.getName(), intent.getComponent().getClassName());
        // The catches map is built from the very intent MainActivity started, so whatever extras
        // it carries reach the activity.
        CatchesMapActivity catches = Robolectric.buildActivity(CatchesMapActivity.class, intent).setup().get();
        idleUntil(() -> CreatorImpl.lastMap() != null && CreatorImpl.lastMap().markers.size() == 2);

        HostMap map = CreatorImpl.lastMap();
        assertEquals("the two close catches are one cluster, the far one alone, the one without a position left out",
                2, map.markers.size());
        // Clustered markers are drawn as Bitmap icons, unlike the hue floats on the places map.
        for (HostMarker m : map.markers) assertTrue(m.icon instanceof Bitmap);
    }

    // ---- MAP-4 / TRIP-15: the trip map preview --------------------------------------------------

    @Test
    public void tripPreviewShowsRouteCatchesPlaceAndSpots() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 61.50, 23.70, false, 12, "");
        FishingDataStore.createFishingLogWithId("t1", "Morning", 3, DateTime.now().minusDays(1).toString(), DateTime.now().minusDays(1).plusHours(2).toString(), lake.uId, false, "", null);
        FishingLog log = FishingDataStore.getLog("t1");
        // The route is a JSON array of lat/lng objects; its three points should become one
        // three-point polyline.
        log.route = "[{\"lat\":61.50,\"lng\":23.70},{\"lat\":61.51,\"lng\":23.71},{\"lat\":61.52,\"lng\":23.72}]";
        log.save();
        FishingDataStore.addFishCatch("f1", "t1", "Perch", 1f, 30, "", "", DateTime.now().minusDays(1).plusMinutes(20).toString(), 61.51, 23.71, 10, "");
        FishingDataStore.createSpot(61.505, 23.705, "t1");
        // One spot belongs to the trip and one to the place, and both are expected as markers
        // alongside the place and the catch.
        FishingDataStore.createSpotForPlace(61.49, 23.69, lake.uId);

        MainActivity main = start();
        main.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.fishing_log_list);
        // Robolectric creates no view holders until the list is measured and laid out: width
        // exactly 1080 px, height at most 4000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(firstRow(list)).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        LogActivity trip = Robolectric.buildActivity(LogActivity.class, open).setup().get();
        // Waits for at least 4 markers rather than exactly 4, then asserts the exact count below.
        idleUntil(() -> CreatorImpl.lastMap() != null && CreatorImpl.lastMap().markers.size() >= 4);

        HostMap map = CreatorImpl.lastMap();
        assertEquals(1, map.polylines.size());
        assertEquals(3, map.polylines.get(0).points.size());
        assertNotNull("place marker", map.marker("Lake"));
        int catches = 0;
        // The catch marker is recognised by its drawable resource id, which the host keeps as an
        // Integer icon.
        for (HostMarker m : map.markers) if (Integer.valueOf(R.drawable.ic_catch_marker_orange_36dp).equals(m.icon)) catches++;
        assertEquals(1, catches);
        assertEquals("place, catch, trip spot and place spot", 4, map.markers.size());
        // The trip preview is a static map, with scrolling turned off in its UI settings.
        assertEquals(Boolean.FALSE, map.uiSettings.get("ScrollGesturesEnabled"));
        // The content spans latitudes 61.49 to 61.52, so the fitted camera centre lands near
        // 61.505, within 0.02 of 61.51.
        assertEquals("the camera fits the content", 61.51, map.camera.target.latitude, 0.02);
    }

    /**
     * Finds the first adapter position whose laid-out row is a trip row, either holding
     * R.id.log_item_container or being that view itself.
     */
    private static int firstRow(RecyclerView list) {
        // Positions with no bound holder are skipped; only rows inside the laid-out height have
        // one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.findViewHolderForAdapterPosition(i) != null && list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.log_item_container) != null
                    || list.findViewHolderForAdapterPosition(i) != null && list.findViewHolderForAdapterPosition(i).itemView.getId() == R.id.log_item_container) return i;
        // Falls back to position 0 when no trip row is found, and the click then goes to whatever
        // row sits there.
        return 0;
    }

    // ---- MAP-5 / TRIP-16: the trip-tracking screen ---------------------------------------------

    @Test
    public void tripTrackingShowsLiveRouteAddsSpotAndNavigatesToIt() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 61.50, 23.70, false, 12, "");
        DateTime now = DateTime.now();
        // The trip is created with the flag true and the same start and end time; this log is the
        // one the home screen shows as ongoing.
        FishingDataStore.createFishingLogWithId("ongoing", "Evening", 0, now.minusMinutes(60).toString(), now.minusMinutes(60).toString(), lake.uId, true, "", null);
        FishingLog log = FishingDataStore.getLog("ongoing");
        log.route = "[{\"lat\":61.50,\"lng\":23.70},{\"lat\":61.51,\"lng\":23.71}]";
        log.save();

        MainActivity main = start();
        // The home screen's mini map must hold its marker before the ongoing card is clicked.
        idleUntil(() -> CreatorImpl.lastMap() != null && !CreatorImpl.lastMap().markers.isEmpty());
        main.findViewById(R.id.ongoing_fishing_map).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TripTrackingActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request was started from a fragment, and FragmentActivity puts the fragment's index
        // in the upper 16 bits of the request code, so masking with 0xffff gets 987 back.
        assertEquals("request 987 (sent through the Home fragment)", 987, request.requestCode & 0xffff);
        TripTrackingActivity tracking = Robolectric.buildActivity(TripTrackingActivity.class, request.intent).setup().get();
        // The tracking screen's map becomes the latest one; it is ready once the saved route is
        // drawn as one polyline.
        idleUntil(() -> CreatorImpl.lastMap().polylines.size() == 1);
        HostMap map = CreatorImpl.lastMap();
        assertEquals(2, map.polylines.get(0).points.size());

        // live route: OngoingService broadcasts each new fix
        Intent fix = new Intent("receiverUpdateLocation").putExtra("updatedLatitude", 61.52).putExtra("updatedLongitude", 23.72);
        // Each fix is sent as a local broadcast with the action "receiverUpdateLocation" and two
        // double extras.
        LocalBroadcastManager.getInstance(tracking).sendBroadcast(fix);
        ShadowLooper.idleMainLooper();
        // The fix is appended to the existing polyline, so the two saved points become three.
        assertEquals(3, map.polylines.get(0).points.size());

        // add a spot at the camera centre
        int before = map.markers.size();
        tracking.findViewById(R.id.trip_add_spot).performClick();
        ShadowLooper.idleMainLooper();
        // The spot takes the camera target at the time the add-spot mode opens, so the test reads
        // the centre before pressing done.
        LatLng centre = map.camera.target;
        tracking.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, FishingDataStore.listSpotsForLog("ongoing").size());
        // The saved spot's latitude matches that camera centre.
        assertEquals(centre.latitude, FishingDataStore.listSpotsForLog("ongoing").get(0).getLatitude(), 1e-9);
        assertEquals(before + 1, map.markers.size());

        // open the spot and navigate to it: a line from the last fix and the distance
        HostMarker spot = map.markers.get(map.markers.size() - 1);
        // The new spot is taken as the last marker, since each added marker is appended to the
        // host's list.
        map.clickMarker(spot);
        ShadowLooper.idleMainLooper();
        // The info window click opens a dialog whose optional button starts navigation.
        map.clickInfoWindow();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.optional_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.trip_navigation_bar).getVisibility());
        // Navigation measures from the last broadcast fix (61.52, 23.72) to the spot, not from the
        // route's start.
        double metres = ChartData.distanceMeters(new LatLng(61.52, 23.72), centre);
        // The expected label shows the converted distance with two decimals, then a space and the
        // unit label; for example 1234.5 m shown in km would read "1.23 km".
        assertEquals(new java.text.DecimalFormat("#0.00").format(AppUtils.convertDistance(metres)) + " " + AppUtils.distanceUnitLabel(),
                ((TextView) tracking.findViewById(R.id.trip_distance)).getText().toString());
        assertEquals("the line to the spot", 2, map.polylines.size());
    }

    // ---- MAP-6: the ongoing card's mini map -----------------------------------------------------

    @Test
    public void ongoingCardMiniMapShowsTheTripsPlace() {
        Places lake = FishingDataStore.createPlace("Lake", 61.50, 23.70, false, 12, "");
        DateTime now = DateTime.now();
        FishingDataStore.createFishingLogWithId("ongoing", "Evening", 0, now.minusMinutes(60).toString(), now.minusMinutes(60).toString(), lake.uId, true, "", null);
        MainActivity main = start();
        idleUntil(() -> CreatorImpl.lastMap() != null && !CreatorImpl.lastMap().markers.isEmpty());
        HostMap map = CreatorImpl.lastMap();
        // The mini map holds only the trip's place marker, and the camera is centred on it.
        assertEquals(1, map.markers.size());
        assertEquals(61.50, map.markers.get(0).position.latitude, 1e-9);
        assertEquals(61.50, map.camera.target.latitude, 1e-9);
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_ongoing).getVisibility());
    }

    // ---- device set-up ----

    /**
     * Test device set-up for the map jobs: puts Google Play services (and the Play Store, which the
     * availability check also wants) into Robolectric's package manager, signed with the Google key
     * the play-services-basement library checks against, so the real maps library goes on to load
     * its host (stubs/.../maps/internal/CreatorImpl, the stand-in) instead of showing
     * "won't run without Google Play services". The certificate is read from the library itself.
     */
    static void installPlayServices() {
        try {
            // Reads the first certificate from the Play services library's own static certificate
            // array, so the installed packages carry a signature that library accepts.
            Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            certs.setAccessible(true);
            Object cert = ((Object[]) certs.get(null))[0];
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            // The certificate's raw bytes become the one Android Signature used for both packages.
            Signature google = new Signature((byte[]) bytes.invoke(cert));
            // The availability check looks at both the Play services package and the Play Store
            // package, so each is installed with the same signature and enabled.
            for (String pkg : new String[]{"com.google.android.gms", "com.android.vending"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                info.versionCode = 19_000_000;
                info.signatures = new Signature[]{google};
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = pkg;
                info.applicationInfo.enabled = true;
                // Adds the package to Robolectric's shadow package manager, so package lookups
                // during the test find it.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
        } catch (ReflectiveOperationException e) {
            // A reflective failure ends the set-up with an AssertionError, so the test fails
            // before any map is opened.
            throw new AssertionError(e);
        }
        // Drops maps recorded by earlier tests, since the host keeps them in a static collection.
        CreatorImpl.maps.clear();
    }

    /** Runs the main looper (and waits for background work such as AsyncTasks) until the condition holds. */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        // At most 3000 rounds of 10 ms sleep, about 30 seconds. The sleep lets background threads
        // finish and post their results.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            // An interrupt during the wait fails the test at once.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // One last idle runs even when the condition never held, so a timeout is not reported
        // here; the assertions that follow fail instead.
        ShadowLooper.idleMainLooper();
    }
}
