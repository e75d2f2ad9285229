/*
 * Robolectric tests that walk the catch editor (FishActivity) and its neighbouring screens the way
 * a user would, then check what FishingDataStore holds and what the grids, tabs and texts show.
 * Each test seeds trips, catches or photos straight into FishingDataStore, builds MainActivity and
 * moves through the screens with the static helpers. Every screen change goes through start, which
 * takes the next intent the previous activity started for a result, checks its class and builds
 * that activity with the same intent. returnResult then delivers the finished screen's result back
 * through Robolectric. Picker dialogs are driven by setting wheel values and calling the owning
 * fragment's listener by hand. Gallery.paths and TextCanvas.lines are static lists that outlive a
 * single test, so the helpers or tests that use them clear them first.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.syrelix.fishmemo.adapter.CatchAdapter;
import com.syrelix.fishmemo.utils.AppSettings;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatchesJobsTest {

    // ---- helpers: the user's path through the screens ----

    static void idle() {
        // Runs several passes over the main looper instead of one, so work that posts further work
        // during a pass can also finish before the test goes on.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    static void layout(View v) {
        // RecyclerView binds no view holders until it is measured and laid out. The fixed 1080 by
        // 1920 pixel size gives the lists a screen-sized window to fill.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    static void clickRow(RecyclerView list, int position) {
        clickRow(list, position, 0);
    }

    static void clickRow(RecyclerView list, int position, int innerId) {
        layout(list);
        // The lookup finds only rows bound inside that 1920 pixel window. For a position that is
        // not bound, the holder is null and this line throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (innerId == 0 ? row : row.findViewById(innerId)).performClick();
        idle();
    }

    static void amount(FishActivity fish, int... digits) {
        // Gives one value per wheel, from left to right. For example, digits 0, 1, 2 make the
        // field show "12".
        pick(fish, R.id.fish_amount, new int[]{R.id.np_fish_amount_1, R.id.np_fish_amount_2, R.id.np_fish_amount_3}, digits);
    }

    static RecyclerView grid(Fragment f) {
        return f.getView().findViewById(R.id.catches_list);
    }

    static List<Fish> shown(RecyclerView grid) {
        // Reads the adapter's own list, so the order is the order the grid displays.
        return ((CatchAdapter) grid.getAdapter()).fishes;
    }

    /** A small JPEG written like a camera would, in a folder outside the app's photo folder. */
    static File photoFile(String name) throws Exception {
        // The photo goes into a "Camera" folder under the app's external files dir, apart from the
        // app's photo folder. A picked photo therefore has to be copied before the catch can use
        // it.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // The bitmap is 64 pixels wide, and shareCatchCardImage checks the shared card against
        // that width.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's gallery: MediaStore images with their file paths, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Holds the paths the provider reports. The list is static, so pickPhotos clears it before
         * each use.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and sort order, and always returns just the DATA path
            // and _ID columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            // Adds rows from last to first, with ids counted from 1 by list index. For paths [a,
            // b] the rows are (b, 2) and then (a, 1), so the last added photo comes first.
            for (int i = paths.size() - 1; i >= 0; i--) cursor.addRow(new Object[]{paths.get(i), i + 1});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Insert, delete and update change nothing, so the picker can only read.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A stored catch of the trip, opened from the catches section (request 16). */
    static FishActivity openCatch(MainActivity main, int position) {
        // Switches the drawer to the catches section and clicks the row's item_container. The
        // editor it opens was started for a result.
        RecyclerView grid = grid(section(main, R.id.catches));
        clickRow(grid, position, R.id.item_container);
        return start(main, FishActivity.class);
    }

    static Intent waitForChooser(Activity a) throws InterruptedException {
        // Polls for up to 1000 rounds of 10 ms, about ten seconds, because the chooser can appear
        // only after work off the main thread ends. Each getNextStartedActivity call consumes one
        // intent, so other intents started in the meantime are dropped. The method returns null on
        // timeout.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(a).getNextStartedActivity();
            // the storage permission request of the app's start is passed over
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) return next;
            Thread.sleep(10);
        }
        return null;
    }

    static Dialog latestDialog() {
        idle();
        // Idles first so that a dialog posted by the click has been shown before Robolectric
        // reports the latest one.
        return ShadowDialog.getLatestDialog();
    }

    static <T extends Activity> T start(Activity from, Class<T> type) {
        // Consumes the intent, so each started activity can be taken only once. An activity
        // started without a result leaves nothing here, and .intent throws.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building with the intent the app sent keeps its extras, such as the requestCode extra
        // that editCatchFromTripGrid checks. setup runs create, start and resume.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished activity's result back to the activity that started it. */
    static void returnResult(Activity from, Activity finished, int requestCode) {
        // A result is delivered only for a screen that has finished.
        assertTrue(finished.isFinishing());
        Intent startedWith = finished.getIntent();
        // Robolectric finds the request code by matching this intent against the ones 'from'
        // started for a result. That match works because start built the activity with that same
        // intent.
        shadowOf(from).receiveResult(startedWith, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static Fragment section(MainActivity main, int item) {
        // Calls the drawer's selection callback directly instead of tapping the drawer. The
        // section fragment then sits in R.id.container.
        main.onNavigationDrawerItemSelected(item);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A finished trip at a place, two hours long, three hours ago. */
    static String trip(boolean withPlace) {
        // The place at 60.5, 24.25 is the position that addStoredCatch also gives catches, and the
        // first test checks that latitude. Without a place, the trip gets an empty place uid.
        String placeUid = withPlace ? FishingDataStore.createPlace("Lake", 60.5, 24.25, false, 12, "").uId : "";
        // The trip runs from three hours ago to one hour ago, so catches stamped two hours ago
        // fall inside it.
        DateTime start = DateTime.now().minusHours(3);
        FishingDataStore.createFishingLogWithId("trip1", "Morning trip", 3, start.toString(), start.plusHours(2).toString(), placeUid, false, "", null);
        return "trip1";
    }

    /** MainActivity -> fishing log -> the trip's row -> LogActivity. */
    static LogActivity openTrip(MainActivity main) {
        Fragment log = section(main, R.id.fishing_log);
        RecyclerView list = log.getView().findViewById(R.id.fishing_log_list);
        // Lays the list out so its children exist, then takes the first child that contains
        // log_item_container. If none does, row stays null and the click throws.
        layout(list);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            row = list.getChildAt(i).findViewById(R.id.log_item_container);
        }
        row.performClick();
        idle();
        return start(main, LogActivity.class);
    }

    /** LogActivity menu "add fish" -> FishActivity (request 4). */
    static FishActivity addFish(LogActivity trip) {
        // The shadow's clickMenuItem delivers the item to the activity's options-menu handling, as
        // a tap on the menu would.
        shadowOf(trip).clickMenuItem(R.id.action_add_fish);
        idle();
        return start(trip, FishActivity.class);
    }

    static void pickRow(FishActivity fish, int field, int list, int position) {
        fish.findViewById(field).performClick();
        // The field's click opens a list dialog. The row is then clicked inside that dialog's
        // RecyclerView.
        Dialog dialog = latestDialog();
        clickRow((RecyclerView) dialog.findViewById(list), position);
    }

    /** Opens a picker dialog (weight, length, amount), turns its three wheels and presses done. */
    static void pick(FishActivity fish, int field, int[] pickers, int... values) {
        fish.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The listener is looked up among the editor's fragments, and the last match wins. If no
        // fragment implements it, the onValueChange call below throws.
        NumberPicker.OnValueChangeListener owner = null;
        for (Fragment f : fish.getSupportFragmentManager().getFragments()) {
            if (f instanceof NumberPicker.OnValueChangeListener) owner = (NumberPicker.OnValueChangeListener) f;
        }
        // Turns only as many wheels as ids are given. Passing one id, as
        // amountEndingInZeroReopensOnTheWheels does, leaves the other wheels at the values they
        // reopened with.
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = dialog.findViewById(pickers[i]);
            int old = picker.getValue();
            // NumberPicker.setValue does not call the change listener, so the listener is called
            // by hand next with the old and new values.
            picker.setValue(values[i]);
            // what the wheel reports when the user turns it
            owner.onValueChange(picker, old, values[i]);
        }
        // The positive button commits the wheel values to the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void weight(FishActivity fish, int field, int... values) {
        // Wheels are the main part and two fraction digits. Values 2, 5, 0 show "2.50" and store
        // 2.5 kg; 3, 0, 5 store 3.05; in pounds mode 3, 8, 0 show 3 pounds 8.0 ounces.
        pick(fish, field, new int[]{R.id.np_weight_main, R.id.np_weight_fraction1, R.id.np_weight_fraction2}, values);
    }

    static void length(FishActivity fish, int... values) {
        // Values 45, 5, 0 give a length of 45.5 in the current unit.
        pick(fish, R.id.fish_length, new int[]{R.id.np_length_main, R.id.np_length_fraction1, R.id.np_length_fraction2}, values);
    }

    static void save(FishActivity fish) {
        shadowOf(fish).clickMenuItem(R.id.action_save_fish);
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Fish onlyFish() {
        List<Fish> all = FishingDataStore.listRecentFish();
        // Fails unless the store holds exactly one recent catch, so the caller knows which one it
        // is checking.
        assertEquals(1, all.size());
        return all.get(0);
    }

    static String addStoredCatch(String uid, String logUid, String speciesUid, float kg, float cm, DateTime time) {
        // Writes the catch in two store calls. The position is the same 60.5, 24.25 as the place
        // that trip(true) creates.
        FishingDataStore.addFishCatch(uid, logUid, speciesUid, kg, cm, "", "", time.toString(), 60.5, 24.25, 12, "");
        FishingDataStore.updateFishCatch(uid, 1, null, 0);
        return uid;
    }

    // ---- jobs ----

    /** Species, bait, method, weight, length and notes are set in the editor; the trip place gives the location. */
    @Test
    public void addCatchToTripShowsInTripAndCatchesSection() {
        trip(true);
        MainActivity main = main();
        LogActivity trip = openTrip(main);
        FishActivity fish = addFish(trip);

        // Index 0 is the first species, bait and method in each dialog. The checks below compare
        // stored uids with the first entry of each store list.
        pickRow(fish, R.id.fish_species, R.id.species_list, 0);
        pickRow(fish, R.id.fish_bait, R.id.bait_list, 0);
        pickRow(fish, R.id.fish_method, R.id.method_list, 0);
        weight(fish, R.id.fish_weight, 2, 5, 0);
        length(fish, 45, 5, 0);
        ((EditText) fish.findViewById(R.id.fish_notes)).setText("on the drop-off");
        // The wheel values 2, 5, 0 are shown as "2.50" before saving.
        assertEquals("2.50", text(fish, R.id.fish_weight));
        save(fish);

        Fish stored = onlyFish();
        assertEquals(FishingDataStore.listSpecies().get(0).uId, stored.fishName);
        assertEquals(FishingDataStore.listBaits().get(0).uId, stored.bait);
        assertEquals(FishingDataStore.listMethods().get(0).uId, stored.method);
        assertEquals(2.5f, stored.weight, 0.001f);
        assertEquals(45.5f, stored.length, 0.001f);
        // Nothing was set on the map, so the latitude can only come from the trip's place at 60.5.
        assertEquals("the trip place's location", 60.5, stored.lati, 1e-9);
        assertEquals("on the drop-off", stored.notes);
        // The trip's stored catch count is raised on save, before any result reaches LogActivity.
        assertEquals(1, FishingDataStore.getLog("trip1").catches);

        // Once the result (request 4) is delivered, LogActivity's catches grid and the second
        // tab's "(1)" suffix show the new catch.
        returnResult(trip, fish, 4);
        RecyclerView tripGrid = trip.catchesFragment.getView().findViewById(R.id.catches_list);
        assertEquals(1, ((CatchAdapter) tripGrid.getAdapter()).fishes.size());
        assertTrue(((TabLayout) trip.findViewById(R.id.tab_layout)).getTabAt(1).getText().toString().endsWith("(1)"));

        // The catches section reads the same store and lists the catch as well.
        Fragment catches = section(main, R.id.catches);
        assertTrue(catches instanceof CatchesFragment);
        RecyclerView grid = catches.getView().findViewById(R.id.catches_list);
        assertEquals(1, ((CatchAdapter) grid.getAdapter()).fishes.size());
    }

    /** The harmless mistake: no location and no place on the trip; the editor says so and stays open. */
    @Test
    public void catchWithoutLocationOrTripPlaceIsRefused() {
        trip(false);
        LogActivity trip = openTrip(main());
        FishActivity fish = addFish(trip);
        // Saving with nothing set leaves the editor open, and nothing reaches the store or the
        // trip count.
        save(fish);
        assertFalse(fish.isFinishing());
        assertTrue(FishingDataStore.listRecentFish().isEmpty());
        assertEquals(0, FishingDataStore.getLog("trip1").catches);
    }

    /** Opened from the trip's catches grid, the weight changes and the stored row follows. */
    @Test
    public void editCatchFromTripGrid() {
        trip(true);
        MainActivity main = main();
        // Uses the second species, so the title shown below proves the stored species was loaded
        // rather than the first entry of the list.
        String species = FishingDataStore.listSpecies().get(1).uId;
        addStoredCatch("f1", "trip1", species, 1.2f, 40, DateTime.now().minusHours(2));
        LogActivity trip = openTrip(main);
        clickRow(grid(trip.catchesFragment), 0, R.id.item_container);
        FishActivity fish = start(trip, FishActivity.class);
        // An editor opened from a grid row carries requestCode 16, unlike the 4 used for a new
        // catch.
        assertEquals(16, fish.getIntent().getIntExtra("requestCode", 0));
        assertEquals(FishingDataStore.getSpeciesTitle(species), text(fish, R.id.fish_species));
        // A stored 40 cm is shown as "40.0".
        assertEquals("40.0", text(fish, R.id.fish_length));

        // Wheels 3, 0, 5 make 3.05 kg. The length, species and trip count are checked next to show
        // they stay as they were.
        weight(fish, R.id.fish_weight, 3, 0, 5);
        save(fish);
        assertEquals(3.05f, FishingDataStore.getFish("f1").weight, 0.001f);
        assertEquals(40f, FishingDataStore.getFish("f1").length, 0.001f);
        assertEquals(species, FishingDataStore.getFish("f1").fishName);
        // Editing an existing catch leaves the trip's count at 1.
        assertEquals(1, FishingDataStore.getLog("trip1").catches);
        returnResult(trip, fish, 16);
        // Once the result arrives, the trip's grid holds the new weight.
        assertEquals(3.05f, shown(grid(trip.catchesFragment)).get(0).weight, 0.001f);
    }

    /** A stored whole-number weight (2 kg) comes back on the picker's wheels, and done keeps it. */
    @Test
    public void wholeNumberWeightReopensOnTheWheels() {
        trip(true);
        MainActivity main = main();
        addStoredCatch("f1", "trip1", FishingDataStore.listSpecies().get(0).uId, 2f, 40, DateTime.now().minusHours(2));
        FishActivity fish = openCatch(main, 0);
        fish.findViewById(R.id.fish_weight).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // A stored 2 kg reopens with 2 on the main wheel.
        assertEquals(2, ((NumberPicker) dialog.findViewById(R.id.np_weight_main)).getValue());
        // Pressing done without turning a wheel must keep 2 kg, which the check after saving
        // confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save(fish);
        assertEquals(2f, FishingDataStore.getFish("f1").weight, 0.001f);
    }

    /** The catch is put on the editor's map by a tap and moved by dragging its marker; the camera's zoom is kept with it. */
    @Test
    public void catchPositionSetOnTheMap() throws Exception {
        MapsJobsTest.installPlayServices();
        trip(true);
        FishActivity fish = addFish(openTrip(main()));
        CreatorImpl.HostMap map = CreatorImpl.lastMap();
        ((SupportMapFragment) fish.getSupportFragmentManager().findFragmentById(R.id.fish_map))
                .getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.zoomTo(15)));
        idle();
        // The tap places the marker, and the drag then moves it. The location text shows the
        // dragged position with five decimals.
        map.clickMap(new LatLng(61.1, 25.2));
        map.dragMarker(map.markers.get(0), new LatLng(61.25, 25.5));
        assertEquals("61.25000, 25.50000", text(fish, R.id.fish_location));
        save(fish);
        Fish stored = onlyFish();
        assertEquals(61.25, stored.lati, 1e-9);
        assertEquals(25.5, stored.lng, 1e-9);
        // The zoom stored with the catch is the camera's 15, not the 12 that the trip's place was
        // created with.
        assertEquals(15f, stored.zoomLevel, 0.001f);
    }

    /** Delete from the editor's menu, confirmed; the catch leaves the trip and the catches section. */
    @Test
    public void deleteCatchFromCatchesSection() {
        trip(true);
        MainActivity main = main();
        addStoredCatch("f1", "trip1", FishingDataStore.listSpecies().get(0).uId, 1.2f, 40, DateTime.now().minusHours(2));
        FishActivity fish = openCatch(main, 0);
        shadowOf(fish).clickMenuItem(R.id.action_delete_fish);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fish.isFinishing());
        assertNull(FishingDataStore.getFish("f1"));
        assertEquals(0, FishingDataStore.getLog("trip1").catches);
        // After the result reaches MainActivity, the catches fragment in the container shows an
        // empty grid.
        returnResult(main, fish, 16);
        Fragment catches = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown(grid(catches)).isEmpty());
    }

    /** An amount of 10 reopens as 1-0 on the wheels, so turning the first wheel to 1 gives 110. */
    @Test
    public void amountEndingInZeroReopensOnTheWheels() {
        trip(true);
        FishActivity fish = addFish(openTrip(main()));
        // Wheels 0, 1, 0 show "10".
        amount(fish, 0, 1, 0);
        assertEquals("10", text(fish, R.id.fish_amount));
        // Only the first wheel is turned, to 1. The other two reopened as 1 and 0, so the amount
        // becomes "110".
        pick(fish, R.id.fish_amount, new int[]{R.id.np_fish_amount_1}, 1);
        assertEquals("110", text(fish, R.id.fish_amount));
    }

    /** Twelve fish as one catch, with an end time and the largest fish; the trip counts twelve. */
    @Test
    public void severalFishAsOneCatch() {
        trip(true);
        LogActivity trip = openTrip(main());
        FishActivity fish = addFish(trip);
        // The group fields stay hidden for a single fish and appear once the amount is above one.
        assertEquals(View.GONE, fish.findViewById(R.id.fish_group_layout).getVisibility());
        amount(fish, 0, 1, 2);
        assertEquals("12", text(fish, R.id.fish_amount));
        assertEquals(View.VISIBLE, fish.findViewById(R.id.fish_group_layout).getVisibility());
        // A total of 6 kg for the group, and 1.2 kg as the largest fish, set on its own weight
        // field.
        weight(fish, R.id.fish_weight, 6, 0, 0);
        weight(fish, R.id.fish_largest_weight, 1, 2, 0);

        fish.findViewById(R.id.fish_end_time).performClick();
        AlertDialog timeDialog = (AlertDialog) latestDialog();
        android.widget.TimePicker time = timeDialog.findViewById(R.id.time_picker);
        // Sets the end time to the current hour. The check below only needs the field to be
        // non-empty.
        time.setCurrentHour(DateTime.now().getHourOfDay());
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(text(fish, R.id.fish_end_time).isEmpty());
        save(fish);

        Fish stored = onlyFish();
        assertEquals(12, stored.getAmount());
        assertEquals(6f, stored.weight, 0.001f);
        assertEquals(1.2f, stored.getLargestWeight(), 0.001f);
        assertNotNull(stored.getEndTime());
        // The trip count sums the amounts, giving 12 for one stored row, and the tab title shows
        // "(12)".
        assertEquals(12, FishingDataStore.countCatchesInLog("trip1"));
        returnResult(trip, fish, 4);
        assertTrue(((TabLayout) trip.findViewById(R.id.tab_layout)).getTabAt(1).getText().toString().endsWith("(12)"));
    }

    /** The trip's stored weather of the catch's hour shows in the editor; another hour has none. */
    @Test
    public void weatherAtCatchTime() throws Exception {
        trip(true);
        // The catch is two hours ago at minute 40. The weather record is stamped minute 5 of the
        // same hour, so it matches by hour, not by exact time.
        DateTime caught = DateTime.now().minusHours(2).withMinuteOfHour(40);
        FishingDataStore.addWeatherRecord("trip1", caught.withMinuteOfHour(5).toString(),
                "{\"coord\":{\"lat\":60.5,\"lon\":24.25},\"sys\":{\"country\":\"FI\",\"sunrise\":1,\"sunset\":2},\"name\":\"Lake\","
                        + "\"weather\":[{\"id\":800,\"description\":\"clear sky\",\"main\":\"Clear\",\"icon\":\"01d\"}],"
                        + "\"main\":{\"humidity\":71,\"pressure\":1012.6,\"temp_max\":15,\"temp_min\":11,\"temp\":12.6},"
                        + "\"wind\":{\"speed\":3.4,\"deg\":90},\"rain\":{\"3h\":0.3},\"snow\":{\"3h\":0.4},"
                        + "\"clouds\":{\"all\":0},\"dt\":\"1\"}");
        MainActivity main = main();
        addStoredCatch("f1", "trip1", FishingDataStore.listSpecies().get(0).uId, 1, 30, caught);
        // The second catch is in the next hour, at minute 0, which has no weather record.
        addStoredCatch("f2", "trip1", FishingDataStore.listSpecies().get(0).uId, 1, 30, caught.plusHours(1).withMinuteOfHour(0));
        // the catches section lists the newest first
        FishActivity withWeather = openCatch(main, 1);
        String weather = waitForText(withWeather, "clear sky");
        // The stored temperature 12.6 shows as 13 and the pressure 1012.6 as 1013 hpa, so the
        // editor rounds these values.
        assertTrue(weather, weather.startsWith("clear sky, 13"));
        assertTrue(weather, weather.contains("1013 hpa") && weather.contains("71 %") && weather.contains("1 mm/h"));

        FishActivity noWeather = openCatch(main, 0);
        assertEquals(noWeather.getString(R.string.weather_data_not_available),
                waitForText(noWeather, noWeather.getString(R.string.weather_data_not_available)));
    }

    /**
     * Polls the weather text for up to 3000 rounds of 10 ms while the main looper runs. It returns
     * whatever was last read, so a failed assertion shows the actual text.
     */
    static String waitForText(Activity a, String expected) throws InterruptedException {
        String value = "";
        for (int i = 0; i < 3000 && !value.contains(expected); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            value = text(a, R.id.fish_weather);
        }
        return value;
    }

    /** All catches, sorted by each option of the sort menu; the choice is kept for the next visit. */
    @Test
    public void browseCatchesSortedEachWay() {
        trip(true);
        // The lower-case "bream" checks that the species sort ignores case.
        String zander = FishingDataStore.createSpecies("Zander", "").uId;
        String bream = FishingDataStore.createSpecies("bream", "").uId;
        DateTime t = DateTime.now().minusHours(3);
        // The times, weights and lengths are chosen so each sort option gives a different order.
        addStoredCatch("old-heavy", "trip1", zander, 5f, 30, t.plusMinutes(5));
        addStoredCatch("mid-long", "trip1", bream, 1f, 70, t.plusMinutes(30));
        addStoredCatch("new-light", "trip1", zander, 0.5f, 20, t.plusMinutes(50));
        MainActivity main = main();
        Fragment catches = section(main, R.id.catches);
        assertEquals(main.getString(R.string.catches), main.getTitle().toString());

        String[][] expected = {
                {"new-light", "mid-long", "old-heavy"},   // time, newest first
                {"mid-long", "new-light", "old-heavy"},   // species, case ignored: bream before Zander; equal ones keep their order
                {"old-heavy", "mid-long", "new-light"},   // weight, heaviest first
                {"mid-long", "old-heavy", "new-light"}};  // length, longest first
        // Each pass opens the sort dialog, clicks option 0 to 3 and compares the grid's uid order
        // with the expected row. It also checks that the chosen index is stored in AppSettings.
        for (int option = 0; option < 4; option++) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            idle();
            AlertDialog dialog = (AlertDialog) latestDialog();
            dialog.getListView().performItemClick(null, option, option);
            idle();
            List<String> order = new ArrayList<>();
            for (Fish f : shown(grid(catches))) order.add(f.uId);
            assertEquals("option " + option, Arrays.asList(expected[option]), order);
            assertEquals(option, AppSettings.getInstance().getCatchesSort());
        }
        // the weight... length order stays after leaving and coming back
        List<String> order = new ArrayList<>();
        // section rebuilds the catches fragment, so this order comes from the stored setting of
        // the last option.
        for (Fish f : shown(grid(section(main, R.id.catches)))) order.add(f.uId);
        assertEquals(Arrays.asList(expected[3]), order);
    }

    /** Photos picked from the gallery are copied to the photo folder and linked to the catch. */
    @Test
    public void pickPhotosForCatch() throws Exception {
        trip(true);
        LogActivity trip = openTrip(main());
        FishActivity fish = addFish(trip);
        pickPhotos(fish, "a.jpg", "b.jpg");

        // The photos are counted under the editor's catch uid before the catch is saved, and each
        // stored path exists in the app's photo folder.
        assertEquals(2, FishingDataStore.countPhotosForFish(fishUid(fish)));
        assertEquals(View.VISIBLE, fish.findViewById(R.id.fish_photo_pager).getVisibility());
        for (String path : com.syrelix.fishmemo.utils.AppUtils.getPhotoPaths(fishUid(fish))) {
            assertTrue(path, new File(path).exists());
        }
        pickRow(fish, R.id.fish_species, R.id.species_list, 0);
        save(fish);
        // After saving, the catch has a main photo.
        assertNotNull(onlyFish().mainPhoto);
    }

    /** The editor's "add photos" -> the gallery picker: the given camera photos are picked. */
    static void pickPhotos(FishActivity fish, String... names) throws Exception {
        // Fills the static gallery list with fresh camera files.
        Gallery.paths.clear();
        for (String name : names) Gallery.paths.add(photoFile(name).getPath());
        // Registers Gallery under the MediaStore authority, so the picker's image queries reach
        // it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        fish.findViewById(R.id.fish_add_photos).performClick();
        MultiplePhotoPickerActivity picker = start(fish, MultiplePhotoPickerActivity.class);
        android.widget.GridView photos = picker.findViewById(R.id.phone_image_grid);
        layout(photos);
        // The grid shows one cell per file. Clicking each cell selects it, and item_select
        // finishes the picker with its result (request 24).
        assertEquals(names.length, photos.getCount());
        for (int i = 0; i < names.length; i++) photos.getChildAt(i).performClick();
        idle();
        shadowOf(picker).clickMenuItem(R.id.item_select);
        returnResult(fish, picker, 24);
    }

    static String fishUid(FishActivity fish) throws Exception {
        // The catch uid lives in the editor's private presenter field, which is read through
        // reflection.
        java.lang.reflect.Field f = FishActivity.class.getDeclaredField("presenter");
        f.setAccessible(true);
        return ((com.syrelix.fishmemo.catchedit.CatchEditPresenter) f.get(fish)).getFishUid();
    }

    static String storedPhoto(String fishUid, String name) throws Exception {
        File dir = com.syrelix.fishmemo.utils.AppUtils.getPhotoDir();
        // AppUtils keeps the gallery folder of the first test run in this JVM; the FileProvider's
        // external root is pointed at that same storage, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(com.syrelix.fishmemo.utils.AppUtils.galleryDir.getParentFile().getParentFile().toPath());
        dir.mkdirs();
        File file = photoFile(name);
        File inDir = new File(dir, name);
        // renameTo moves the camera file into the photo folder. The store then records only the
        // file name for the catch.
        assertTrue(file.renameTo(inDir));
        FishingDataStore.addPhoto(fishUid, name);
        return inDir.getPath();
    }

    /** A catch's photo opens full screen from the editor; one is deleted, another shared. */
    @Test
    public void viewPhotosFullScreenDeleteAndShare() throws Exception {
        trip(true);
        MainActivity main = main();
        addStoredCatch("f1", "trip1", FishingDataStore.listSpecies().get(0).uId, 1.2f, 40, DateTime.now().minusHours(2));
        storedPhoto("f1", "p1.jpg");
        storedPhoto("f1", "p2.jpg");
        FishActivity fish = openCatch(main, 0);
        androidx.viewpager.widget.ViewPager pager = fish.findViewById(R.id.fish_photo_pager);
        // The whole window is laid out so the photo pager has page views to click.
        layout(fish.getWindow().getDecorView());
        pager.getChildAt(0).performClick();
        idle();
        PhotoViewActivity view = start(fish, PhotoViewActivity.class);
        androidx.viewpager.widget.ViewPager photos = view.findViewById(R.id.pager);
        assertEquals(2, photos.getAdapter().getCount());

        shadowOf(view).clickMenuItem(R.id.action_delete_photo);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, FishingDataStore.countPhotosForFish("f1"));
        assertEquals("p2.jpg", FishingDataStore.getFish("f1").mainPhoto);
        assertEquals(1, photos.getAdapter().getCount());
        assertFalse(view.isFinishing());

        shadowOf(view).clickMenuItem(R.id.action_share_photo);
        // Sharing starts a chooser for a result that wraps an ACTION_SEND intent. The photo's
        // stream Uri comes from the app's FileProvider and ends in p2.jpg.
        Intent chooser = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syrelix.fishmemo.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("p2.jpg"));

        // Home finishes the viewer. Its result (request 25) leaves the editor's pager with one
        // photo.
        shadowOf(view).clickMenuItem(android.R.id.home);
        returnResult(fish, view, 25);
        assertEquals(1, pager.getAdapter().getCount());
    }

    /** Legacy graphics paint no pixels, so this canvas keeps the text drawn on it. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * The list is static across tests, so shareCatchCardImage clears it before sharing.
         */
        static final List<String> lines = new ArrayList<>();

        @Implementation
        protected void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            // Records only the text between start and end, one entry per call.
            lines.add(text.subSequence(start, end).toString());
        }
    }

    /** A catch card, the photo with the summary lines drawn on it before it is written, is offered to other apps. */
    @Test
    @Config(shadows = TextCanvas.class)
    public void shareCatchCardImage() throws Exception {
        trip(true);
        MainActivity main = main();
        String species = FishingDataStore.listSpecies().get(0).uId;
        addStoredCatch("f1", "trip1", species, 5.6f, 40, DateTime.now().minusHours(2));
        storedPhoto("f1", "p1.jpg");
        FishActivity fish = openCatch(main, 0);
        TextCanvas.lines.clear();
        shadowOf(fish).clickMenuItem(R.id.action_share_fish);
        // the summary is drawn on the main thread, which hasn't run yet: no card is written before it
        Thread.sleep(500);
        assertEquals(0, fish.getCacheDir().list((dir, name) -> name.endsWith(".png")).length);
        // The chooser wait also idles the main looper, which lets the summary drawing and the card
        // write go ahead.
        Intent chooser = waitForChooser(fish);
        assertNotNull(chooser);
        assertTrue(TextCanvas.lines.toString(), TextCanvas.lines.containsAll(Arrays.asList(
                "Species: " + FishingDataStore.getSpeciesTitle(species), "Weight: 5.6 Kilograms", "Place: Lake")));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syrelix.fishmemo.fileProvider", uri.getAuthority());
        // The card file is the Uri's last segment in the cache dir. Its decoded width equals the
        // 64 pixel test photo.
        File card = new File(fish.getCacheDir(), uri.getLastPathSegment());
        assertTrue(card.length() > 0);
        Bitmap drawn = android.graphics.BitmapFactory.decodeFile(card.getPath());
        assertEquals(64, drawn.getWidth());
    }

    /** Lengths are typed in the user's unit and stored in centimetres (inches and metres here). */
    @Test
    public void lengthInInchesOrMetresIsStoredInCentimetres() {
        trip(true);
        // Length unit 1, inches in this test: wheels 10, 0, 0 store 10 × 2.54 = 25.4 cm.
        AppSettings.getInstance().setLengthUnit(1);
        LogActivity trip = openTrip(main());
        FishActivity fish = addFish(trip);
        length(fish, 10, 0, 0);
        save(fish);
        assertEquals(25.4f, onlyFish().length, 0.01f);

        // With unit 2, metres, the stored 25.4 cm reopens as "0.254". Wheels 0, 5, 5 then store
        // 0.55 m, which is 55 cm.
        AppSettings.getInstance().setLengthUnit(2);
        FishActivity again = openCatch(main(), 0);
        assertEquals("0.254", text(again, R.id.fish_length));
        length(again, 0, 5, 5);
        save(again);
        assertEquals(55f, onlyFish().length, 0.01f);
    }

    /** Pounds and ounces are combined (16 oz a pound) and stored in kilograms. */
    @Test
    public void poundsAndOuncesAreStoredInKilograms() {
        trip(true);
        // Weight unit 2, pounds and ounces: wheels 3, 8, 0 mean 3 lb 8 oz, which is 3.5 lb and
        // stored as 3.5 × 0.453592 kg.
        AppSettings.getInstance().setWeightUnit(2);
        LogActivity trip = openTrip(main());
        FishActivity fish = addFish(trip);
        weight(fish, R.id.fish_weight, 3, 8, 0);
        assertEquals("3 " + fish.getString(R.string.pounds) + " 8.0 " + fish.getString(R.string.ounces), text(fish, R.id.fish_weight));
        save(fish);
        assertEquals(3.5f * 0.453592f, onlyFish().weight, 0.001f);
    }

    /** A stored 3 lb 4.05 oz reopens on the weight picker, and done keeps it (not 4.5 oz). */
    @Test
    public void poundsAndOuncesWithLeadingZeroFractionSurviveThePicker() {
        trip(true);
        AppSettings.getInstance().setWeightUnit(2);
        MainActivity main = main();
        // 3.253125 lb is 3 lb plus 0.253125 × 16 = 4.05 oz, converted to kilograms by the same
        // factor.
        float kg = 3.253125f * 0.453592f;
        addStoredCatch("f1", "trip1", FishingDataStore.listSpecies().get(0).uId, kg, 40, DateTime.now().minusHours(2));
        FishActivity fish = openCatch(main, 0);
        assertEquals("3 " + fish.getString(R.string.pounds) + " 4.05 " + fish.getString(R.string.ounces), text(fish, R.id.fish_weight));
        fish.findViewById(R.id.fish_weight).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3 " + fish.getString(R.string.pounds) + " 4.05 " + fish.getString(R.string.ounces), text(fish, R.id.fish_weight));
        save(fish);
        // The tolerance of 0.0002 kg allows for float rounding across the conversions.
        assertEquals(kg, FishingDataStore.getFish("f1").weight, 0.0002f);
    }

    /**
     * A catch on the ongoing trip, added from Home's ongoing card: "saved" is shown there, the
     * ongoing notification is brought up to date and, as the trip has no weather this hour, a
     * weather fetch is set for now.
     */
    @Test
    public void catchOnOngoingTripFromHomeUpdatesNotificationAndFetchesWeather() {
        String placeUid = FishingDataStore.createPlace("Lake", 60.5, 24.25, false, 12, "").uId;
        DateTime start = DateTime.now().minusMinutes(30);
        // Unlike trip(), the log is created with true, has its start and end at the same moment 30
        // minutes ago, and gets the uid "now".
        FishingDataStore.createFishingLogWithId("now", "Evening", 3, start.toString(), start.toString(), placeUid, true, "", null);
        MainActivity main = main();
        // The Home screen's ongoing card starts the editor directly.
        main.findViewById(R.id.ongoing_add_fish).performClick();
        idle();
        FishActivity fish = start(main, FishActivity.class);
        android.app.AlarmManager alarms = (android.app.AlarmManager) fish.getSystemService(android.content.Context.ALARM_SERVICE);
        pickRow(fish, R.id.fish_species, R.id.species_list, 0);
        // whatever the start of the trip set is cleared, so only the save can set it again
        WeatherUpdateAlarm.cancelAlarm(fish);
        // Confirms that no alarm is pending before the save.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        save(fish);

        assertEquals(fish.getString(R.string.saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, FishingDataStore.getLog("now").catches);
        android.app.NotificationManager notifications = (android.app.NotificationManager) fish.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // After the save, a notification with id 2 exists.
        assertNotNull(shadowOf(notifications).getNotification(2));
        boolean weatherNow = false;
        // Scans every scheduled alarm for one whose PendingIntent targets WeatherUpdateAlarm.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            weatherNow |= shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(WeatherUpdateAlarm.class.getName());
        }
        assertTrue(weatherNow);
    }
}
