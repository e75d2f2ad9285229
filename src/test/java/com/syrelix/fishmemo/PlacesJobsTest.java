/*
 * Robolectric tests for managing fishing places: browsing and sorting the list, adding, editing,
 * favouriting and deleting places, map spots of a place or a trip, picking a place in a dialog,
 * and nearby suggestions for an ongoing trip. Each test seeds FishingDataStore directly, starts
 * MainActivity through start(), drives the UI, and checks both the views and the stored records.
 * Background work is flushed with idle(). Screens and the service a test opens are recorded in the
 * static started list, and stopServer tears them down in reverse order. The weather and venue URLs
 * are set before each test, so only a test that starts LocalVenueServer reaches a listening
 * server.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.foursquare.LocalVenueServer;
import com.syrelix.fishmemo.dialogs.PlacesDialog;
import com.syrelix.fishmemo.dialogs.SpotDialog;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.models.Spot;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.venues.FoursquareVenueSearch;
import com.syrelix.fishmemo.venues.Venue;
import com.syrelix.fishmemo.weather.WeatherApi;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /**
     * Set only by the nearby-suggestions test; stays null otherwise, which stopServer checks
     * before stopping it.
     */
    private LocalVenueServer venueServer;

    /** No test reaches an outside address: the weather fetches of the Home screen go to a closed local port. */
    @Before
    public void noOutsideServers() throws Exception {
        MapsJobsTest.installPlayServices();   // the map host stand-in hands out the maps
        // Both searches get a base URL whose port was free a moment ago, so their requests are
        // refused instead of leaving the machine.
        WeatherApi.baseUrl = closedLocalUrl() + "/data/2.5";
        // The venue base ends in "?" so the search's query parameters follow it directly.
        FoursquareVenueSearch.baseUrl = closedLocalUrl() + "/v2/venues/search?";
    }

    private static String closedLocalUrl() throws java.io.IOException {
        // Port 0 lets the system pick a free port on the loopback address, and the backlog is 1;
        // closing the socket leaves that port with no listener.
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        socket.close();
        // getLocalPort still reports the chosen port after close, and that port becomes part of
        // the URL.
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @After
    public void stopServer() {
        // Stopped first, before the screens that might still be polling it are closed.
        if (venueServer != null) venueServer.stop();
        // Walks backwards so the last-started component, such as the service started after
        // MainActivity, is torn down first.
        for (int i = started.size() - 1; i >= 0; i--) {
            Object c = started.get(i);
            try {
                // Activities go through pause, stop and destroy in lifecycle order; anything else
                // in the list is a ServiceController and is only destroyed.
                if (c instanceof org.robolectric.android.controller.ActivityController) ((org.robolectric.android.controller.ActivityController<?>) c).pause().stop().destroy();
                else ((org.robolectric.android.controller.ServiceController<?>) c).destroy();
            } catch (RuntimeException ignored) { }
        }
        // The list is static, so without clearing it the next test would tear down these
        // controllers a second time.
        started.clear();
    }

    /** Runs the main looper until background AsyncTasks have delivered (they run on another thread). */
    private static void idle() {
        // Thirty rounds of draining the looper and sleeping 10 ms give a background task about 300
        // ms to post its result; the final drain delivers anything posted during the last sleep.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Screens and the service started by a test; closed after it, so their receivers and timers don't reach the next test. */
    private static final List<org.robolectric.android.controller.ComponentController<?, ?>> started = new ArrayList<>();

    /**
     * setup() runs create, start, resume and the first layout; the controller is recorded before
     * idling so teardown still happens if a later step throws.
     */
    private static MainActivity start() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Selecting the drawer item swaps PlacesFragment into R.id.container, and the cast assumes
     * that fragment is the one shown there once idle() has finished.
     */
    private static PlacesFragment openPlaces(MainActivity activity) {
        activity.onNavigationDrawerItemSelected(R.id.places);
        idle();
        return (PlacesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * RecyclerView creates child views only when it is laid out, so without this measure and
     * layout pass getChildCount() would be 0 and names() would read nothing.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only rows that fit in the 1000 by 4000 layout are read, and in screen order, which is the
     * adapter's current sort order.
     */
    private static List<String> names(RecyclerView list) {
        laidOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.place_name));
        return names;
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A trip at the place, starting daysAgo days back, with the given number of single catches. */
    private static void trip(String uid, Places place, int daysAgo, int catches) {
        // Each trip lasts two hours from a start daysAgo days back, so a trip made with daysAgo 8
        // gives the place a last fishing date 8 days ago.
        DateTime start = DateTime.now().minusDays(daysAgo);
        FishingDataStore.createFishingLogWithId(uid, "Trip " + uid, 3, start.toString(), start.plusHours(2).toString(), place.uId, false, "", null);
        for (int i = 0; i < catches; i++) {
            // Catch i is timed 10 + i minutes after the trip starts, and its uid is the trip uid
            // plus "f" plus i, so "a1" gets catches a1f0, a1f1 and a1f2.
            FishingDataStore.addFishCatch(uid + "f" + i, uid, "", 1f, 30, "", "", start.plusMinutes(10 + i).toString(), 1, 2, 10, "");
            FishingDataStore.updateFishCatch(uid + "f" + i, 1, "", 1f);
        }
    }

    /** Opens the PlacesActivity that the fragment asked for, as the system would, and checks its request. */
    private static PlacesActivity nextPlacesActivity(Activity from, int requestCode) {
        // getNextStartedActivityForResult removes the recorded start; tests that need the intent
        // later for receiveResult peek it first.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(PlacesActivity.class.getName(), intent.getComponent().getClassName());
        // The request code travels as an extra; in this file 14 is the editor opened for a new
        // place and 13 the editor opened from a list row.
        assertEquals(requestCode, intent.getIntExtra("requestCode", -1));
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();
        idle();
        return places;
    }

    // ---- PLACE-1: browse, sorts, visit counts ------------------------------------------------

    @Test
    public void browsePlacesSortedEachWayWithVisitCounts() {
        // Only Creek is created as a favourite; the other two differ in name case, so an
        // alphabetical order that ignored case would be caught.
        Places bridge = FishingDataStore.createPlace("Bridge", 61.50, 23.70, false, 12, "");
        Places alder = FishingDataStore.createPlace("alder lake", 61.60, 23.80, false, 12, "");
        Places creek = FishingDataStore.createPlace("Creek", 61.70, 23.90, true, 12, "");
        trip("b1", bridge, 10, 1);
        trip("b2", bridge, 9, 0);
        trip("b3", bridge, 8, 0);
        // Visits come out as Bridge 3, alder lake 1 and Creek 2 (the two planned trips), and
        // catches as alder lake 3, Bridge 1 and Creek 0.
        trip("a1", alder, 1, 3);
        // Both planned logs start in the future, so they add visits to Creek but no last fishing
        // date.
        FishingDataStore.createFishingLogWithId("planned2", "Planned", 0, DateTime.now().plusDays(3).toString(),
                DateTime.now().plusDays(3).toString(), creek.uId, false, "", null);
        FishingDataStore.createFishingLogWithId("planned", "Planned", 0, DateTime.now().plusDays(2).toString(),
                DateTime.now().plusDays(2).toString(), creek.uId, false, "", null);

        MainActivity activity = start();
        PlacesFragment places = openPlaces(activity);
        RecyclerView list = places.listFragment.getView().findViewById(R.id.places_list);
        // Default order: Creek as the only favourite, then "alder lake" before "Bridge" because
        // the name comparison ignores case.
        assertEquals("favourites first, then by name", List.of("Creek", "alder lake", "Bridge"), names(list));
        assertEquals(3, AppSettings.getInstance().getPlacesCount());

        View bridgeRow = list.getChildAt(2);
        assertEquals("3", text(bridgeRow, R.id.place_times_visited));
        assertEquals("1", text(bridgeRow, R.id.place_total_catches));
        // The newest past trip at Bridge is b3, made 8 days ago, so that date is the one shown.
        assertEquals(DateTime.now().minusDays(8).toString("YY MMM, dd"), text(bridgeRow, R.id.place_last_fishing_date));
        View creekRow = list.getChildAt(0);
        assertEquals("planned trips count as visits", "2", text(creekRow, R.id.place_times_visited));
        assertEquals("but has no past date", activity.getString(R.string.never), text(creekRow, R.id.place_last_fishing_date));
        assertEquals(View.VISIBLE, creekRow.findViewById(R.id.place_favorite).getVisibility());
        assertEquals(View.GONE, bridgeRow.findViewById(R.id.place_favorite).getVisibility());

        String[][] expected = {
                {"Creek", "alder lake", "Bridge"},   // 0 favourite
                {"alder lake", "Bridge", "Creek"},   // 1 name, case-insensitive
                {"Bridge", "Creek", "alder lake"},   // 2 visits, most first
                {"alder lake", "Bridge", "Creek"},   // 3 catches, most first
                {"alder lake", "Bridge", "Creek"},   // 4 last date, newest first, never last
        };
        // The loop starts away from the default order 0 so every click changes the list, and it
        // ends on 0 to check that the default order can be chosen again.
        for (int which : new int[]{1, 2, 3, 4, 0}) {
            shadowOf(activity).clickMenuItem(R.id.action_sort);
            idle();
            ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            shadowOf(options).performItemClick(which);
            idle();
            // Sort 2 traced: Bridge with 3 visits, Creek with 2, alder lake with 1. Sort 4: alder
            // lake 1 day ago, Bridge 8 days ago, Creek never.
            assertEquals("sort " + which, List.of(expected[which]), names(list));
            assertEquals(which, AppSettings.getInstance().getPlacesSort());
        }

        // the chosen sort is kept for the next visit
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // Choosing sort 2 goes through AppSettings, so the new MainActivity started below reads it
        // back.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        idle();
        MainActivity again = start();
        RecyclerView list2 = openPlaces(again).listFragment.getView().findViewById(R.id.places_list);
        assertEquals(List.of(expected[2]), names(list2));
    }

    // ---- PLACE-2/3/4: add, edit, favourite (PlacesActivity on the map host stand-in) -----------

    private static CreatorImpl.HostMap map() {
        // Returns whichever map was handed out last, which is the one of the PlacesActivity or
        // trip screen opened most recently.
        CreatorImpl.HostMap map = CreatorImpl.lastMap();
        assertNotNull("the map host handed out a map", map);
        return map;
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    public void addPlace() throws Exception {
        // Starts with an empty store, so the places screen opens the editor for a new place by
        // itself.
        MainActivity activity = start();
        PlacesFragment places = openPlaces(activity);
        // no places yet: the editor opens by itself
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        PlacesActivity editor = nextPlacesActivity(activity, 14);
        // A tap on the map sets the new place's position and shows the panel with the name and
        // notes fields.
        map().clickMap(new LatLng(61.51, 23.72));
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.place_panel).getVisibility());
        type(editor, R.id.place_name_edit, "Reed bay");
        type(editor, R.id.place_notes_edit, "pike in the reeds");
        editor.findViewById(R.id.place_save).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Places saved = FishingDataStore.getPlace(shadowOf(editor).getResultIntent().getStringExtra("placeUid"));
        assertEquals("Reed bay", saved.name);
        assertEquals(61.51, saved.lati, 1e-9);
        assertEquals(23.72, saved.longi, 1e-9);
        assertEquals("pike in the reeds", saved.getNotes());
        assertFalse(saved.favorite);

        // Handing the editor's result back to MainActivity is what makes the places list reload
        // and show the new row.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        assertEquals(List.of("Reed bay"), names(places.listFragment.getView().findViewById(R.id.places_list)));
    }

    /** Opens the editor on the list's row of the given name (request 13). */
    private static PlacesActivity editFromList(MainActivity activity, PlacesFragment places, String name) {
        // The name must be among the laid-out rows, because indexOf returns -1 otherwise and
        // getChildAt(-1) gives no view to click.
        RecyclerView list = laidOut(places.listFragment.getView().findViewById(R.id.places_list));
        int row = names(list).indexOf(name);
        list.getChildAt(row).performClick();
        return nextPlacesActivity(activity, 13);
    }

    @Test
    public void editPlace() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 12, "old");
        MainActivity activity = start();
        PlacesFragment places = openPlaces(activity);
        PlacesActivity editor = editFromList(activity, places, "Lake");
        assertEquals("old", ((TextView) editor.findViewById(R.id.place_notes_edit)).getText().toString());
        // The editor shows the stored position as a marker titled with the place's name.
        assertEquals("the place's marker", new LatLng(61.5, 23.7), map().marker("Lake").position);

        type(editor, R.id.place_name_edit, "Upper lake");
        type(editor, R.id.place_notes_edit, "new");
        map().clickMap(new LatLng(61.52, 23.71));   // the marker moves to the tap
        idle();
        editor.findViewById(R.id.place_save).performClick();
        idle();

        assertEquals(lake.uId, shadowOf(editor).getResultIntent().getStringExtra("placeUid"));
        Places saved = FishingDataStore.getPlace(lake.uId);
        assertEquals("Upper lake", saved.name);
        assertEquals("new", saved.getNotes());
        assertEquals(61.52, saved.lati, 1e-9);
        assertEquals(23.71, saved.longi, 1e-9);
        // A single stored place after Save shows that editing updated the record and did not
        // insert a second one.
        assertEquals(1, FishingDataStore.countPlaces());
    }

    /** Geocoder stand-in: every name is found at 61.55, 23.75. */
    @Implements(Geocoder.class)
    public static class FoundGeocoder {
        /**
         * As a Robolectric shadow, this method answers every Geocoder name lookup with one
         * address, whatever the name and max.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.US);
            a.setLatitude(61.55);
            a.setLongitude(23.75);
            return List.of(a);
        }
    }

    /** A search moves the existing place's marker, and Save stores the found position. */
    @Test
    @Config(shadows = FoundGeocoder.class)
    public void searchMovesPlace() throws Exception {
        // The search text differs from the stored name, so the only link between the search and
        // the saved position is the geocoder's answer.
        Places lake = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 12, "");
        MainActivity activity = start();
        PlacesActivity editor = editFromList(activity, openPlaces(activity), "Lake");
        TextView search = editor.findViewById(R.id.place_search);
        search.setText("Upper lake");
        // The search runs on the keyboard's search action, not on text changes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        editor.findViewById(R.id.place_save).performClick();
        idle();
        Places saved = FishingDataStore.getPlace(lake.uId);
        assertEquals(61.55, saved.lati, 1e-9);
        assertEquals(23.75, saved.longi, 1e-9);
    }

    @Test
    public void markPlaceFavourite() throws Exception {
        // Neither place is a favourite yet, so the list starts in plain name order.
        FishingDataStore.createPlace("Bridge", 61.5, 23.7, false, 12, "");
        Places creek = FishingDataStore.createPlace("Creek", 61.6, 23.8, false, 12, "");
        MainActivity activity = start();
        PlacesFragment places = openPlaces(activity);
        RecyclerView list = places.listFragment.getView().findViewById(R.id.places_list);
        assertEquals(List.of("Bridge", "Creek"), names(list));

        PlacesActivity editor = editFromList(activity, places, "Creek");
        ((android.widget.CheckBox) editor.findViewById(R.id.place_favorite_check)).setChecked(true);
        editor.findViewById(R.id.place_save).performClick();
        idle();
        assertTrue(FishingDataStore.getPlace(creek.uId).favorite);

        // No result is handed back to MainActivity here, so the list is reloaded by hand to pick
        // up the new favourite.
        places.refreshPages();
        idle();
        assertEquals("favourites come first", List.of("Creek", "Bridge"), names(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.place_favorite).getVisibility());
    }

    // ---- PLACE-7/8/9: spots of a place and of a trip ---------------------------------------------

    private static SpotDialog spotDialog(androidx.fragment.app.FragmentActivity a) {
        // The spot editor is a dialog fragment found by the tag "spotDialog" on the screen's
        // fragment manager.
        return (SpotDialog) a.getSupportFragmentManager().findFragmentByTag("spotDialog");
    }

    /** The add-spot overlay: the spot goes where the camera points. */
    private static void addSpotAtCamera(Activity a, int addButton, LatLng where) throws Exception {
        // The new spot takes the camera target, so the camera is moved to where the spot should be
        // before pressing add.
        map().camera = new com.google.android.gms.maps.model.CameraPosition(where, 14, 0, 0);
        a.findViewById(addButton).performClick();
        idle();
        // The Done button of the add-spot overlay is looked up from the window's decor view.
        a.getWindow().getDecorView().findViewById(R.id.done).performClick();
        idle();
    }

    /** Edits the spot whose info window is shown: title, note, icon 2 and colour 3, then Done. */
    private static void editShownSpot(androidx.fragment.app.FragmentActivity a, String title) throws Exception {
        // Clicking the shown info window opens the spot editor for that spot.
        map().clickInfoWindow();
        idle();
        SpotDialog dialog = spotDialog(a);
        assertNotNull(dialog);
        android.app.Dialog d = dialog.getDialog();
        ((TextView) d.findViewById(R.id.spot_title)).setText(title);
        ((TextView) d.findViewById(R.id.spot_notes)).setText("deep edge");
        // The third icon view and the fourth colour view are stored as icon 2 and colour 3, as
        // spotsOfAPlace checks.
        d.findViewById(R.id.spot_icon3).performClick();
        d.findViewById(R.id.spot_icon_color4).performClick();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void deleteShownSpot(androidx.fragment.app.FragmentActivity a) throws Exception {
        // The spot dialog's neutral button starts deletion, and the confirmation that follows is
        // accepted by clickPositive.
        map().clickInfoWindow();
        idle();
        ((AlertDialog) spotDialog(a).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        clickPositive();
    }

    @Test
    public void spotsOfAPlace() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 12, "");
        MainActivity activity = start();
        PlacesActivity editor = editFromList(activity, openPlaces(activity), "Lake");

        // The camera target 61.501, 23.702 becomes the spot's stored position.
        addSpotAtCamera(editor, R.id.place_add_spot, new LatLng(61.501, 23.702));
        List<Spot> spots = FishingDataStore.listSpotsForPlace(lake.uId);
        assertEquals(1, spots.size());
        assertEquals(61.501, spots.get(0).getLatitude(), 1e-9);

        editShownSpot(editor, "Drop-off");
        Spot edited = FishingDataStore.getSpot(spots.get(0).getUid());
        assertEquals("Drop-off", edited.getTitle());
        assertEquals("deep edge", edited.getNote());
        assertEquals(2, edited.getIcon());
        assertEquals(3, edited.getIconColor());
        // After Done the marker's title follows the new spot title.
        assertEquals("Drop-off", map().infoWindowMarker.title);

        // Dragging the marker saves the new position at once, with no dialog.
        map().dragMarker(map().marker("Drop-off"), new LatLng(61.502, 23.703));
        assertEquals("a dragged spot moves", 61.502, FishingDataStore.getSpot(edited.getUid()).getLatitude(), 1e-9);

        deleteShownSpot(editor);
        assertNull(FishingDataStore.getSpot(edited.getUid()));
        // Deleting a spot leaves its place in the store.
        assertEquals(1, FishingDataStore.countPlaces());
    }

    @Test
    public void spotsOfATrip() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 12, "");
        // No location fix is given, because this test needs only the ongoing trip and not nearby
        // suggestions.
        MainActivity main = startWithOngoingTrip(null);
        // The trip is linked to the lake by hand, so the visibility switch has a place to attach
        // the spot to.
        FishingDataStore.updateLogPlace(FishingDataStore.getOngoingLog().uId, lake.uId);
        String logUid = FishingDataStore.getOngoingLog().uId;
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The map card starts TripTrackingActivity for a result, and the recorded intent is used
        // to build that screen.
        root.findViewById(R.id.ongoing_fishing_map).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        com.syrelix.fishmemo.activity.TripTrackingActivity trip =
                Robolectric.buildActivity(com.syrelix.fishmemo.activity.TripTrackingActivity.class, intent).setup().get();
        idle();

        addSpotAtCamera(trip, R.id.trip_add_spot, new LatLng(61.502, 23.703));
        List<Spot> spots = FishingDataStore.listSpotsForLog(logUid);
        assertEquals(1, spots.size());
        // A spot added on the trip map belongs to the trip log only and has no place uid.
        assertNull("a trip spot shows only with its trip at first", spots.get(0).getPlaceUid());

        // the visibility switch links it to the trip's place; the first use explains it once
        map().clickInfoWindow();
        idle();
        android.app.Dialog d = spotDialog(trip).getDialog();
        d.findViewById(R.id.spot_visibility_switch).performClick();
        idle();
        // The first use of the visibility switch shows a help dialog; accepting it records that
        // the user has seen it.
        clickPositive();   // "got it" on the help
        assertTrue(AppSettings.getInstance().getUserLearnedSpotVisibility(false));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(lake.uId, FishingDataStore.getSpot(spots.get(0).getUid()).getPlaceUid());
        assertEquals(1, FishingDataStore.listSpotsForPlace(lake.uId).size());

        deleteShownSpot(trip);
        assertTrue(FishingDataStore.listSpotsForLog(logUid).isEmpty());
    }

    // ---- PLACE-5: delete, with its spots ---------------------------------------------------

    @Test
    public void deletePlaceRemovesItsSpotsAndUnlinksTripSpots() {
        Places lake = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 12, "");
        FishingDataStore.createPlace("Other", 61.6, 23.8, false, 12, "");
        trip("t1", lake, 2, 0);
        // One spot belongs to the place itself, and the other belongs to trip t1 and is linked to
        // the place afterwards.
        Spot placeSpot = FishingDataStore.createSpotForPlace(61.501, 23.701, lake.uId);
        Spot tripSpot = FishingDataStore.createSpot(61.502, 23.702, "t1");
        tripSpot.setPlaceUid(lake.uId);
        FishingDataStore.saveSpot(tripSpot);

        MainActivity activity = start();
        PlacesFragment places = openPlaces(activity);
        RecyclerView list = laidOut(places.listFragment.getView().findViewById(R.id.places_list));
        // In name order "Lake" comes before "Other", so row 0 is the lake.
        list.getChildAt(0).performClick();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        PlacesActivity editor = nextPlacesActivity(activity, 13);
        assertEquals("Lake", ((TextView) editor.findViewById(R.id.place_name_edit)).getText().toString());

        // The delete button asks for confirmation first; the editor finishes with RESULT_OK only
        // after clickPositive.
        editor.findViewById(R.id.place_delete).performClick();
        clickPositive();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        assertNull(FishingDataStore.getPlace(lake.uId));
        // Deleting the place removes spots created for it, while trip spots only lose their place
        // link.
        assertNull("the place's own spot goes", FishingDataStore.getSpot(placeSpot.getUid()));
        Spot kept = FishingDataStore.getSpot(tripSpot.getUid());
        assertNotNull("the trip's spot stays", kept);
        assertNull("but no longer shows at the place", kept.getPlaceUid());
        assertEquals("the trip keeps its (stale) place uid", lake.uId, FishingDataStore.getLog("t1").place);

        // Handing the result back to MainActivity reloads the list, which now holds only "Other".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        assertEquals(List.of("Other"), names(list));
    }

    // ---- PLACE-6: pick a place in the dialog ---------------------------------------------

    @Test
    public void pickPlaceInDialogForTrip() {
        FishingDataStore.createPlace("Bridge", 61.5, 23.7, false, 12, "");
        Places alder = FishingDataStore.createPlace("Alder", 61.6, 23.8, false, 12, "");
        MainActivity main = start();
        // The add action is on the fishing log screen's menu, so that screen is opened first.
        main.onNavigationDrawerItemSelected(R.id.fishing_log);
        idle();
        shadowOf(main).clickMenuItem(R.id.action_add_new_fishing);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // LogActivity is built from the recorded request intent, as the system would start it.
        LogActivity log = Robolectric.buildActivity(LogActivity.class, request).setup().get();
        idle();

        log.findViewById(R.id.new_log_place).performClick();
        idle();
        PlacesDialog dialog = log.fishInfoFragment.placesDialog;
        assertTrue(dialog.isShowing());
        RecyclerView rows = laidOut(dialog.getDialog().findViewById(R.id.new_log_place_dialog_list));
        assertEquals(2, rows.getAdapter().getItemCount());
        // The test does not depend on the dialog's row order; it picks the row by its text.
        int alderRow = text(rows.getChildAt(0), R.id.dialog_place_name).equals("Alder") ? 0 : 1;
        rows.getChildAt(alderRow).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("Alder", ((TextView) log.findViewById(R.id.new_log_place)).getText().toString());
        // The log is saved from the menu, and being the only log it is element 0 of listAllLogs.
        shadowOf(log).clickMenuItem(R.id.action_save_log);
        idle();
        assertEquals(alder.uId, FishingDataStore.listAllLogs().get(0).place);
    }

    /** Starts fishing from the Home card (a trip with no place yet); OngoingService is started as the system would. */
    private MainActivity startWithOngoingTrip(Location location) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Location permissions are granted so that the service can listen for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // OngoingService reads the Application into a static field once per class load; under
        // Robolectric every test has a new Application, so the fix is given where the service listens.
        LocationManager lm = (LocationManager) serviceContext().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled on the LocationManager the service uses, so simulated fixes
        // reach it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = start();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The start button asks for confirmation, which clickPositive accepts; that creates the
        // ongoing log and requests OngoingService.
        root.findViewById(R.id.button_start_stop_fishing).performClick();
        idle();
        clickPositive();
        assertNotNull(FishingDataStore.getOngoingLog());
        // Robolectric only records the service start, so the service is built and started here
        // from that intent, with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OngoingService.class.getName(), service.getComponent().getClassName());
        // The controller is added to started so stopServer destroys the service after the test.
        started.add(Robolectric.buildService(OngoingService.class, service).create().startCommand(0, 1));
        idle();
        if (location != null) {
            shadowOf(lm).simulateLocation(location);
            // Waits up to 300 idle() rounds, each about 310 ms, for the service to store the fix;
            // the loop stops as soon as lastLocation is set.
            for (int i = 0; i < 300 && OngoingService.instance.lastLocation == null; i++) idle();
        }
        return main;
    }

    private static Context serviceContext() {
        try {
            // Reads the service's private static appContext by reflection; if the field is
            // missing, the AssertionError fails the test.
            java.lang.reflect.Field field = OngoingService.class.getDeclaredField("appContext");
            field.setAccessible(true);
            return (Context) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix carries the current time rather than the default of zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void pickPlaceInDialogForOngoingTrip() {
        // The lake at 10.0, 10.0 is far from the fix, so it can only be chosen through the full
        // places dialog and not from nearby suggestions.
        Places lake = FishingDataStore.createPlace("Lake", 10.0, 10.0, false, 12, "");
        MainActivity main = startWithOngoingTrip(fix(61.5, 23.75));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The button that opens the full list is visible even when no nearby place is suggested.
        assertEquals(View.VISIBLE, root.findViewById(R.id.place_suggestions_show_list).getVisibility());

        root.findViewById(R.id.place_suggestions_show_list).performClick();
        idle();
        PlacesDialog dialog = (PlacesDialog) ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container))
                .getChildFragmentManager().findFragmentByTag("ongoingPlacesDialog");
        RecyclerView rows = laidOut(dialog.getDialog().findViewById(R.id.new_log_place_dialog_list));
        // Lake is the only saved place, so it is row 0 of the dialog.
        rows.getChildAt(0).performClick();
        idle();

        assertEquals(lake.uId, FishingDataStore.getOngoingLog().place);
        // Once the trip has a place, the warning text shows the place's name.
        assertEquals("Lake", text(root, R.id.ongoing_no_place_warning));
    }

    // ---- PLACE-10: nearby suggestions --------------------------------------------------------

    private static List<String> suggestionNames(View root) {
        // Reads the suggestion list of the Home card in the order it shows, after laying it out.
        RecyclerView list = laidOut(root.findViewById(R.id.place_suggestions_list));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.suggestion_name));
        return names;
    }

    @Test
    public void nearbySuggestionsForOngoingTripFromItsLocation() throws Exception {
        venueServer = LocalVenueServer.start();
        // This replaces the closed URL set in @Before, so this test is the only one whose venue
        // search gets answers.
        FoursquareVenueSearch.baseUrl = venueServer.baseUrl();
        Places saved = FishingDataStore.createPlace("Tammerkoski Rapids", 61.4991, 23.7611, false, 12, "");
        // The second place lies well beyond 10 km of the fix and must not be suggested.
        FishingDataStore.createPlace("Far away", 62.5, 25.0, false, 12, "");

        MainActivity main = startWithOngoingTrip(fix(61.4978, 23.7600));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // nearest first; the saved place stands in for the online venue of the same name; the
        // cafe (another category) and what lies beyond 10 km are not offered
        assertEquals(List.of("Tammerkoski Rapids", "Pyhajarvi Pier", "Nasijarvi Shore", "Kauppi Pond"), suggestionNames(root));
        // The first suggestion carries the saved place's uid, which shows that the saved record
        // replaced the online venue of the same name.
        assertEquals(saved.uId, OngoingService.instance.nearbyPlaces.get(0).getId());
        RecyclerView list = root.findViewById(R.id.place_suggestions_list);
        assertEquals("1.11 km", text(list.getChildAt(1), R.id.suggestion_distance));

        // Row 1 is an online venue; choosing it creates a new place from it and links that place
        // to the ongoing trip.
        list.getChildAt(1).performClick();
        idle();
        Places created = FishingDataStore.getPlace(FishingDataStore.getOngoingLog().place);
        assertEquals("Pyhajarvi Pier", created.name);
        assertEquals(61.4950, created.lati, 1e-9);
        // Three places: the two saved ones plus the one created from the venue.
        assertEquals(3, FishingDataStore.countPlaces());
        assertEquals("Pyhajarvi Pier", text(root, R.id.ongoing_no_place_warning));
    }

    /** The harmless mistake: the search without a network. Only the saved places nearby are offered. */
    @Test
    public void nearbySearchWithNoNetworkOffersOnlySavedPlaces() throws Exception {
        // @Before points the search at a local port where nothing listens
        assertNull(FoursquareVenueSearch.searchVenues(61.4978, 23.76, 0, ""));

        // At 61.50, 23.77 the saved place is close to the fix at 61.4978, 23.7600, so it is
        // suggested without the network.
        Places saved = FishingDataStore.createPlace("Home bay", 61.50, 23.77, false, 12, "");
        MainActivity main = startWithOngoingTrip(fix(61.4978, 23.7600));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(List.of("Home bay"), suggestionNames(root));

        RecyclerView list = root.findViewById(R.id.place_suggestions_list);
        list.getChildAt(0).performClick();
        idle();
        // The ongoing log points to the existing uid, and the count stays at 1.
        assertEquals("a saved place is reused, not copied", saved.uId, FishingDataStore.getOngoingLog().place);
        assertEquals(1, FishingDataStore.countPlaces());
    }

    /** With no saved place near and no network, the card asks to create or pick a place. */
    @Test
    public void nearbySearchWithNothingFoundOffersCreateOrPick() throws Exception {
        // No saved places exist and the venue search has no listener, so the suggestion list ends
        // up empty.
        MainActivity main = startWithOngoingTrip(fix(61.4978, 23.7600));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(0, OngoingService.instance.nearbyPlaces.size());
        assertEquals(main.getString(R.string.create_or_select_place), text(root, R.id.place_suggestions_message));
        // The create button opens the same new-place editor, with request 14, as the empty places
        // screen does.
        root.findViewById(R.id.place_suggestions_create).performClick();
        idle();
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlacesActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(14, add.getIntExtra("requestCode", -1));
    }
}
