/*
 * Robolectric tests for the species, bait and method pickers. Each test opens them from a catch's
 * FishActivity, or from a trip's target species, and checks the add, edit, delete and statistics
 * screens they lead to. The seed method fills the store with one trip, one species, two baits, two
 * methods, three pike catches and one weather record, and keeps them in fields. Kind holds
 * everything that differs between the three pickers, so the same helpers, such as addFromDialog,
 * rename, delete and editFromDialog, run each job once per kind. A typical path is openCatch, then
 * openDialog, then row, then nextScreen to build the started screen, then backToHost to deliver
 * its result.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Species, baits and methods: picked, added, edited and deleted from their dialogs on a
 * catch (MainActivity -> Catches -> a catch -> FishActivity) or a trip's target species, and their
 * statistics screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeciesJobsTest {

    /** What differs between the three kinds: the catch field, the dialog's ids, the screen. */
    enum Kind {
        /**
         * 18, 20 and 22 are the request codes for adding an entry. Editing uses the next number
         * (19, 21 or 23), as editFromDialog checks through nextScreen.
         */
        SPECIES(R.id.fish_species, R.id.species_list, R.id.dialog_species_name, R.id.dialog_species_times_used,
                R.id.dialog_species_edit, SpeciesActivity.class, R.id.species_title, R.id.species_notes,
                R.id.action_save_species, R.id.action_delete_species, 18),
        BAIT(R.id.fish_bait, R.id.bait_list, R.id.dialog_bait_name, R.id.dialog_bait_times_used,
                R.id.dialog_bait_edit, BaitActivity.class, R.id.bait_title, R.id.bait_notes,
                R.id.action_save_bait, R.id.action_delete_bait, 20),
        METHOD(R.id.fish_method, R.id.method_list, R.id.dialog_method_name, R.id.dialog_method_times_used,
                R.id.dialog_method_edit, MethodActivity.class, R.id.method_title, R.id.method_notes,
                R.id.action_save_method, R.id.action_delete_method, 22);

        /**
         * field is the view on the catch screen that opens the dialog. list, rowName, rowCount and
         * rowEdit are ids inside the dialog and its rows. title, notes, save and delete belong to
         * the kind's own screen.
         */
        final int field, list, rowName, rowCount, rowEdit, title, notes, save, delete, addCode;
        final Class<? extends Activity> screen;

        /**
         * The constructor's parameter order differs from the field order in the declaration:
         * screen comes sixth here, after rowEdit.
         */
        Kind(int field, int list, int rowName, int rowCount, int rowEdit, Class<? extends Activity> screen,
             int title, int notes, int save, int delete, int addCode) {
            this.field = field; this.list = list; this.rowName = rowName; this.rowCount = rowCount;
            this.rowEdit = rowEdit; this.screen = screen; this.title = title; this.notes = notes;
            this.save = save; this.delete = delete; this.addCode = addCode;
        }
    }

    /**
     * Set once per test by seed. fishUid is the first seeded catch, the one openCatch searches the
     * Catches grid for.
     */
    private MainActivity main;
    private Places lake;
    private FishingLog trip;
    private Species pike;
    private Bait spoon, worm;
    private Method trolling, jigging;
    private String fishUid;

    /** A trip at a lake with three Pike entries (one a group of 3) and weather in the 7 o'clock hour. */
    @Before
    public void seed() {
        // MainActivity is built before the data is seeded. Screens that read the data are built
        // later, during the tests.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        lake = FishingDataStore.createPlace("Home Lake", 60.1, 24.9, false, 10f, "");
        // The trip runs from May 10 to June 1, so all three catches below fall inside it.
        trip = FishingDataStore.createFishingLog("Spring trip", 3f, "2024-05-10T06:00:00.000", "2024-06-01T20:00:00.000",
                lake.uId, false, "", null);
        pike = FishingDataStore.createSpecies("Lake pike", "");
        spoon = FishingDataStore.createBait("Red spoon", "");
        worm = FishingDataStore.createBait("Dew worm", "");
        trolling = FishingDataStore.createMethod("Deep trolling", "");
        jigging = FishingDataStore.createMethod("Fast jigging", "");
        // Fish counts by entry amount: pike 1+1+3 = 5; the spoon and trolling entries 1+1 = 2; the
        // worm and jigging entry 3. The two single fish at 07:15 and 07:40 share the 7 o'clock
        // hour with the weather record at 07:05.
        fishUid = addCatch(pike.uId, 2.5f, 60f, spoon.uId, trolling.uId, "2024-05-10T07:15:00.000", 1, 0f);
        addCatch(pike.uId, 1.0f, 70f, spoon.uId, trolling.uId, "2024-05-10T07:40:00.000", 1, 0f);
        addCatch(pike.uId, 6.0f, 90f, worm.uId, jigging.uId, "2024-06-01T18:00:00.000", 3, 0f);
        // The record's values produce the expected weather statistics: 1012.4 is shown as "1012
        // hpa", 90 degrees as "E", 80 as "80 %", 15.2 as a temperature starting "15 " and 4.1 as a
        // wind speed starting "4 ".
        FishingDataStore.addWeatherRecord(trip.uId, "2024-05-10T07:05:00.000", weatherJson(1012.4f, 80, 15.2f, 4.1f, 90));
    }

    /**
     * The catch is stored in two steps. addFishCatch writes the entry, then updateFishCatch sets
     * its amount and largest weight. A largest of 0 means no single fish of a group was weighed.
     */
    private String addCatch(String species, float kg, float cm, String bait, String method, String time, int amount, float largest) {
        String uid = com.syrelix.fishmemo.utils.AppUtils.generateRandomId();
        FishingDataStore.addFishCatch(uid, trip.uId, species, kg, cm, bait, method, time, 60.1, 24.9, 10f, "");
        FishingDataStore.updateFishCatch(uid, amount, null, largest);
        return uid;
    }

    /**
     * Builds a weather JSON document from the given values. The other fields, such as the
     * coordinates, the place name and a clear-sky condition, are fixed.
     */
    private static String weatherJson(float pressure, int humidity, float temp, float wind, int deg) {
        return "{\"coord\":{\"lat\":60.1,\"lon\":24.9},\"sys\":{\"country\":\"FI\",\"sunrise\":1,\"sunset\":2},\"name\":\"Lake\","
                + "\"weather\":[{\"id\":800,\"description\":\"clear sky\",\"main\":\"Clear\",\"icon\":\"01d\"}],"
                + "\"main\":{\"humidity\":" + humidity + ",\"pressure\":" + pressure + ",\"temp_max\":" + temp
                + ",\"temp_min\":" + temp + ",\"temp\":" + temp + "},\"wind\":{\"speed\":" + wind + ",\"deg\":" + deg + "},"
                + "\"clouds\":{\"all\":0},\"dt\":\"1\"}";
    }

    // ---------------------------------------------------------------- navigation helpers

    /** Drawer -> Catches -> taps the seeded catch -> the FishActivity it starts. */
    private FishActivity openCatch() {
        main.onNavigationDrawerItemSelected(R.id.catches);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = main.findViewById(R.id.catches_list);
        // The grid is scrolled to each position so its holder gets bound. A position whose holder
        // or item container is still missing is skipped.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            View item = holder == null ? null : holder.itemView.findViewById(R.id.item_container);
            if (item == null) continue;
            item.performClick();
            // Every tap starts a FishActivity. Intents for other catches are taken from the
            // started-activity queue and ignored, and only the one whose fishUid extra matches is
            // built.
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent != null && fishUid.equals(intent.getStringExtra("fishUid"))) {
                FishActivity fish = Robolectric.buildActivity(FishActivity.class, intent).setup().get();
                ShadowLooper.idleMainLooper();
                return fish;
            }
        }
        // Reached only when no position in the grid opened the seeded catch.
        throw new AssertionError("the catch is not in the Catches grid");
    }

    /** Taps the catch field of the kind; returns its dialog's list. */
    private static RecyclerView openDialog(FishActivity fish, Kind kind) {
        fish.findViewById(kind.field).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is taken to be the latest one shown, and it must be visible. Its list is laid
        // out before it is returned, because row scans laid-out children only.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(kind.list);
        layout(list);
        return list;
    }

    /**
     * Measures the root at exactly 1080 wide and up to 1920 high, then lays it out at its measured
     * height. A RecyclerView creates child rows only during layout, so without this getChildCount
     * would be 0.
     */
    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
    }

    /** The dialog row whose name is the title. */
    private static View row(RecyclerView list, Kind kind, String title) {
        // Compares the title with each child's name text. It returns null when no child matches,
        // and rows beyond the laid-out height are never seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(kind.rowName)).getText().toString())) return child;
        }
        return null;
    }

    /** The screen the activity started, built as the system would, with its request code. */
    private static Activity nextScreen(Activity from, Kind kind, int requestCode) {
        // Takes the next activity started for a result and checks its target class and request
        // code before building it from that intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(kind.screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        Activity screen = Robolectric.buildActivity(kind.screen, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Hands the finished screen's result back to the activity that started it. */
    private static void backToHost(Activity host, Activity screen) {
        assertTrue(screen.isFinishing());
        // receiveResult matches the screen's intent with the host's pending request, then delivers
        // the screen's result code and data to the host's result callback.
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the background stats have filled the given view. */
    private static String await(Activity screen, int viewId) throws InterruptedException {
        TextView view = screen.findViewById(viewId);
        // Up to 3000 rounds of idling and a 10 ms sleep, about 30 seconds in all. If the text is
        // still empty after that, the empty text is returned.
        for (int i = 0; i < 3000 && view.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return view.getText().toString();
    }

    /** Waits until every statistic the screen shows has arrived (each is sent once). */
    private static void awaitStats(Activity screen) throws InterruptedException {
        // Only cards that exist and are shown are awaited. Hidden cards would never get text and
        // would each use up the full wait.
        for (int id : STATS) {
            View card = screen.findViewById(id);
            if (card != null && card.isShown()) await(screen, id);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static final int[] STATS = {R.id.tb_stats_largest_catch, R.id.tb_stats_longest_catch,
            R.id.tb_stats_best_place, R.id.tb_stats_best_hour, R.id.tb_stats_best_species, R.id.tb_stats_best_bait,
            R.id.tb_stats_best_method, R.id.tb_stats_best_pressure};

    // ---------------------------------------------------------------- jobs: pick

    /** SBM-1/6/11: each dialog lists its entries with their catch counts, filters, and a tap picks one. */
    @Test
    public void pickSpeciesBaitAndMethodOnACatch() {
        // The species row shows 5, the sum of the pike entries' amounts 1+1+3.
        FishActivity fish = openCatch();
        RecyclerView species = openDialog(fish, Kind.SPECIES);
        assertEquals("5", ((TextView) row(species, Kind.SPECIES, "Lake pike").findViewById(Kind.SPECIES.rowCount)).getText().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_field)).setText("LAKE P");
        // The list is laid out again after the search text changes, so its children match the
        // filtered adapter. "LAKE P" still finds "Lake pike", so the filter does not depend on
        // letter case.
        layout(species);
        assertEquals(1, species.getAdapter().getItemCount());
        row(species, Kind.SPECIES, "Lake pike").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lake pike", text(fish, R.id.fish_species));

        RecyclerView baits = openDialog(fish, Kind.BAIT);
        // Dew worm and Fast jigging each show 3, the amount of the single grouped entry that uses
        // them.
        assertEquals("3", ((TextView) row(baits, Kind.BAIT, "Dew worm").findViewById(Kind.BAIT.rowCount)).getText().toString());
        row(baits, Kind.BAIT, "Dew worm").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Dew worm", text(fish, R.id.fish_bait));

        RecyclerView methods = openDialog(fish, Kind.METHOD);
        assertEquals("3", ((TextView) row(methods, Kind.METHOD, "Fast jigging").findViewById(Kind.METHOD.rowCount)).getText().toString());
        row(methods, Kind.METHOD, "Fast jigging").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Fast jigging", text(fish, R.id.fish_method));
    }

    /** SBM-1 from a trip: the info tab's target species opens the species dialog and a tap sets it. */
    @Test
    public void pickTargetSpeciesOfATrip() {
        main.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        // The menu's add item starts LogActivity. That intent is used to build the new trip's
        // screen.
        shadowOf(main).clickMenuItem(R.id.action_add_new_fishing);
        LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        log.findViewById(R.id.log_target_species_text).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.species_list);
        layout(list);
        row(list, Kind.SPECIES, "Lake pike").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lake pike", text(log, R.id.log_target_species_text));

        log.findViewById(R.id.log_target_species_text).performClick();
        ShadowLooper.idleMainLooper();
        // The species dialog's optional button starts SpeciesActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.optional_button).performClick();
        Intent add = shadowOf(log).getNextStartedActivityForResult().intent;
        SpeciesActivity screen = Robolectric.buildActivity(SpeciesActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.species_title)).setText("Grayling");
        shadowOf(screen).clickMenuItem(R.id.action_save_species);
        // The result is delivered with RESULT_OK and the saved screen's result data. The new
        // species name must then appear as the trip's target species.
        shadowOf(log).receiveResult(add, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("a species added from a trip becomes its target", "Grayling", text(log, R.id.log_target_species_text));
    }

    // ---------------------------------------------------------------- jobs: add

    private void addFromDialog(Kind kind, String title) {
        FishActivity fish = openCatch();
        openDialog(fish, kind);
        // The optional button opens the kind's screen with its add request code. The delete action
        // is hidden because the entry does not exist yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.optional_button).performClick();
        Activity screen = nextScreen(fish, kind, kind.addCode);
        assertFalse("nothing to delete yet", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(kind.delete).isVisible());
        ((EditText) screen.findViewById(kind.title)).setText(title);
        ((EditText) screen.findViewById(kind.notes)).setText("new one");
        shadowOf(screen).clickMenuItem(kind.save);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The save result carries the new entry's uid in the "logUId" extra.
        String uid = shadowOf(screen).getResultIntent().getStringExtra("logUId");
        backToHost(fish, screen);
        assertEquals("the new entry becomes the catch's choice", title, text(fish, kind.field));
        assertNotNull(uid);
    }

    /** SBM-2: the species dialog's add button -> SpeciesActivity(18) -> saved and picked. */
    @Test
    public void addSpeciesFromTheDialog() {
        addFromDialog(Kind.SPECIES, "Zander");
        // The newest species is taken to be the last one listSpecies returns.
        Species zander = FishingDataStore.listSpecies().get(FishingDataStore.listSpecies().size() - 1);
        assertEquals("Zander", zander.title);
        assertEquals("new one", zander.notes);
    }

    /** SBM-7 */
    @Test
    public void addBaitFromTheDialog() {
        addFromDialog(Kind.BAIT, "Jerkbait");
        boolean found = false;
        // The loop is true if any bait has both the new title and the notes "new one".
        for (Bait b : FishingDataStore.listBaits()) found |= b.title.equals("Jerkbait") && "new one".equals(b.notes);
        assertTrue(found);
    }

    /** SBM-12 */
    @Test
    public void addMethodFromTheDialog() {
        addFromDialog(Kind.METHOD, "Fly fishing");
        boolean found = false;
        for (Method m : FishingDataStore.listMethods()) found |= m.title.equals("Fly fishing") && "new one".equals(m.notes);
        assertTrue(found);
    }

    // ---------------------------------------------------------------- jobs: edit and delete

    /** Dialog row's edit button -> the kind's screen in edit mode (requestCode add+1). */
    private Activity editFromDialog(FishActivity fish, Kind kind, String title) {
        RecyclerView list = openDialog(fish, kind);
        // The row's edit button opens the kind's screen with request code addCode + 1. The screen
        // shows the entry's title and offers delete.
        row(list, kind, title).findViewById(kind.rowEdit).performClick();
        Activity screen = nextScreen(fish, kind, kind.addCode + 1);
        assertEquals(title, text(screen, kind.title));
        assertTrue(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(kind.delete).isVisible());
        return screen;
    }

    private void rename(Kind kind, String from, String to) throws InterruptedException {
        FishActivity fish = openCatch();
        Activity screen = editFromDialog(fish, kind, from);
        // The background statistics are awaited before the title is changed and saved.
        awaitStats(screen);
        ((EditText) screen.findViewById(kind.title)).setText(to);
        shadowOf(screen).clickMenuItem(kind.save);
        backToHost(fish, screen);
        // The latest dialog is still the kind's dialog that editFromDialog opened on the catch.
        // After the result comes back, it must list the new name.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(kind.list);
        layout(list);
        assertNotNull("the open dialog reloads", row(list, kind, to));
    }

    /** SBM-3 */
    @Test
    public void editSpeciesFromTheDialog() throws InterruptedException {
        rename(Kind.SPECIES, "Lake pike", "Big lake pike");
        assertEquals("Big lake pike", FishingDataStore.getSpecies(pike.uId).title);
    }

    /** SBM-8 */
    @Test
    public void editBaitFromTheDialog() throws InterruptedException {
        rename(Kind.BAIT, "Red spoon", "Big red spoon");
        assertEquals("Big red spoon", FishingDataStore.getBait(spoon.uId).title);
    }

    /** SBM-13 */
    @Test
    public void editMethodFromTheDialog() throws InterruptedException {
        rename(Kind.METHOD, "Deep trolling", "Slow deep trolling");
        assertEquals("Slow deep trolling", FishingDataStore.getMethod(trolling.uId).title);
    }

    private void delete(Kind kind, String title) throws InterruptedException {
        FishActivity fish = openCatch();
        Activity screen = editFromDialog(fish, kind, title);
        awaitStats(screen);
        // Delete asks for confirmation first. Only the confirm dialog's positive button removes
        // the entry and sets RESULT_OK.
        shadowOf(screen).clickMenuItem(kind.delete);
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        backToHost(fish, screen);
    }

    /** SBM-4: no cascade, the catches keep the dead uid. */
    @Test
    public void deleteSpecies() throws InterruptedException {
        delete(Kind.SPECIES, "Lake pike");
        assertNull(FishingDataStore.getSpecies(pike.uId));
        // The catch still holds the deleted species' uid in fishName.
        assertEquals(pike.uId, FishingDataStore.getFish(fishUid).fishName);
    }

    /** SBM-9 */
    @Test
    public void deleteBait() throws InterruptedException {
        delete(Kind.BAIT, "Red spoon");
        assertNull(FishingDataStore.getBait(spoon.uId));
    }

    /** SBM-14 */
    @Test
    public void deleteMethod() throws InterruptedException {
        delete(Kind.METHOD, "Deep trolling");
        assertNull(FishingDataStore.getMethod(trolling.uId));
    }

    // ---------------------------------------------------------------- jobs: statistics

    /** The stats every screen shares; the two other kinds' leaders are checked by the caller. */
    private void assertSharedStats(Activity screen, int catches, String largest, String longest, boolean weather) {
        // The count label is the catches string followed by the number of entries in parentheses.
        // Entries are counted here, not fish.
        assertEquals(screen.getString(R.string.catches) + "(" + catches + ")", text(screen, R.id.cluster_catches_count));
        assertEquals(largest, text(screen, R.id.tb_stats_largest_catch));
        assertEquals(longest, text(screen, R.id.tb_stats_longest_catch));
        assertEquals("Home Lake", text(screen, R.id.tb_stats_best_place));
        // The best hour is 7, and the pattern accepts either the 24-hour form "7:00" or the
        // 12-hour form "7 AM".
        assertTrue(text(screen, R.id.tb_stats_best_hour), text(screen, R.id.tb_stats_best_hour).matches("7(:00| AM)"));
        if (weather) {
            assertEquals("1012 hpa", text(screen, R.id.tb_stats_best_pressure));
            assertTrue(text(screen, R.id.tb_stats_best_wind_speed).startsWith("4 "));
            assertEquals("E", text(screen, R.id.tb_stats_best_wind_direction));
            assertEquals("80 %", text(screen, R.id.tb_stats_best_humidity));
            assertTrue(text(screen, R.id.tb_stats_best_temperature).startsWith("15 "));
        }
    }

    /** Taps the first catch row of a statistics screen: FishActivity(16) for that catch. */
    private static void openCatchFromStats(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.cluster_list);
        layout(list);
        // Taps the first row of the statistics list. It must start FishActivity with request code
        // 16 and show Lake pike, the only seeded species.
        list.getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FishActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(16, started.requestCode);
        FishActivity fish = Robolectric.buildActivity(FishActivity.class, started.intent).setup().get();
        assertEquals("Lake pike", text(fish, R.id.fish_species));
    }

    /** SBM-5 */
    @Test
    public void speciesStatisticsAndOpenACatch() throws InterruptedException {
        FishActivity fish = openCatch();
        Activity screen = editFromDialog(fish, Kind.SPECIES, "Lake pike");
        awaitStats(screen);
        // The three pike entries give the count of 3. The largest is 2.5 kg, because the 6 kg
        // group of 3 counts as 6 / 3 = 2 kg. The longest is 70 cm, because the group's 90 cm does
        // not count.
        assertSharedStats(screen, 3, com.syrelix.fishmemo.utils.AppUtils.formatWeight(2.5f, true),
                com.syrelix.fishmemo.utils.AppUtils.convertLength(70f) + " " + com.syrelix.fishmemo.utils.AppUtils.lengthUnitName(), true);
        assertEquals("Red spoon", text(screen, R.id.tb_stats_best_bait));
        assertEquals("Deep trolling", text(screen, R.id.tb_stats_best_method));
        openCatchFromStats(screen);
    }

    /** SBM-10 */
    @Test
    public void baitStatisticsAndOpenACatch() throws InterruptedException {
        FishActivity fish = openCatch();
        Activity screen = editFromDialog(fish, Kind.BAIT, "Red spoon");
        awaitStats(screen);
        // Red spoon is used by the two single fish, 2.5 kg and 60 cm, and 1.0 kg and 70 cm. That
        // gives 2 entries, 2.5 kg largest and 70 cm longest.
        assertSharedStats(screen, 2, com.syrelix.fishmemo.utils.AppUtils.formatWeight(2.5f, true),
                com.syrelix.fishmemo.utils.AppUtils.convertLength(70f) + " " + com.syrelix.fishmemo.utils.AppUtils.lengthUnitName(), true);
        assertEquals("Lake pike", text(screen, R.id.tb_stats_best_species));
        assertEquals("Deep trolling", text(screen, R.id.tb_stats_best_method));
        openCatchFromStats(screen);
    }

    /** SBM-15 */
    @Test
    public void methodStatisticsAndOpenACatch() throws InterruptedException {
        FishActivity fish = openCatch();
        Activity screen = editFromDialog(fish, Kind.METHOD, "Deep trolling");
        awaitStats(screen);
        // Deep trolling has the same two entries as Red spoon, so the numbers match the bait test.
        assertSharedStats(screen, 2, com.syrelix.fishmemo.utils.AppUtils.formatWeight(2.5f, true),
                com.syrelix.fishmemo.utils.AppUtils.convertLength(70f) + " " + com.syrelix.fishmemo.utils.AppUtils.lengthUnitName(), true);
        assertEquals("Lake pike", text(screen, R.id.tb_stats_best_species));
        assertEquals("Red spoon", text(screen, R.id.tb_stats_best_bait));
        openCatchFromStats(screen);
    }

    // ---------------------------------------------------------------- rules

    /** The harmless mistake: an empty title is refused on all three screens, with a snackbar. */
    @Test
    public void emptyTitleIsRefusedAndNothingIsSaved() {
        FishActivity fish = openCatch();
        // For each kind in turn, the add screen is opened and saved with no title. The screen must
        // stay open and the combined count of species, baits and methods must not change.
        for (Kind kind : Kind.values()) {
            openDialog(fish, kind);
            ShadowDialog.getLatestDialog().findViewById(R.id.optional_button).performClick();
            Activity screen = nextScreen(fish, kind, kind.addCode);
            // Counted after the screen has opened, so only the save itself could change the total.
            int before = FishingDataStore.listSpecies().size() + FishingDataStore.listBaits().size() + FishingDataStore.listMethods().size();
            shadowOf(screen).clickMenuItem(kind.save);
            ShadowLooper.idleMainLooper();
            assertFalse(kind.name(), screen.isFinishing());
            assertEquals(before, FishingDataStore.listSpecies().size() + FishingDataStore.listBaits().size() + FishingDataStore.listMethods().size());
            TextView snack = screen.findViewById(com.google.android.material.R.id.snackbar_text);
            assertNotNull(kind.name(), snack);
            assertEquals(screen.getString(R.string.title_field_empty), snack.getText().toString());
            // The kind's dialog on the catch is dismissed before the next kind opens its own.
            ShadowDialog.getLatestDialog().dismiss();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Groups count by their largest fish when it was weighed (4.5 of 24 kg / 4), else by their
     * average (15 kg / 3 = 5); a group's length never counts.
     */
    @Test
    public void groupedCatchUsesAverageWeightAndSkipsLength() throws InterruptedException {
        // With these two groups added, Dew worm has three grouped entries: 6 / 3 = 2 kg, 15 / 3 =
        // 5 kg, and a weighed largest of 4.5 kg. The largest is therefore 5, and there is no
        // single fish to give a longest catch.
        addCatch(pike.uId, 15f, 120f, worm.uId, null, "2024-06-01T19:00:00.000", 3, 0f);
        addCatch(pike.uId, 24f, 130f, worm.uId, null, "2024-06-01T19:30:00.000", 4, 4.5f);
        FishActivity fish = openCatch();
        Activity screen = editFromDialog(fish, Kind.BAIT, "Dew worm");
        awaitStats(screen);
        assertEquals(com.syrelix.fishmemo.utils.AppUtils.formatWeight(5f, true), text(screen, R.id.tb_stats_largest_catch));
        assertEquals(screen.getString(R.string.no_data), text(screen, R.id.tb_stats_longest_catch));
        // The worm catches fall at 18:00, 19:00 and 19:30 on June 1. The only weather record is
        // for May 10 at 07:05, so pressure shows the line string.
        assertEquals("no weather in those hours", screen.getString(R.string.line),
                text(screen, R.id.tb_stats_best_pressure));
    }

    /** An entry without catches shows the empty state in every statistic and no catch list. */
    @Test
    public void entryWithoutCatchesShowsNoData() throws InterruptedException {
        // The new method has no catches. Six statistics show no_data, humidity shows the line
        // string and the catch list below is hidden.
        FishingDataStore.createMethod("Ice angling", "");
        FishActivity fish = openCatch();
        Activity screen = editFromDialog(fish, Kind.METHOD, "Ice angling");
        awaitStats(screen);
        String noData = screen.getString(R.string.no_data);
        for (int id : new int[]{R.id.tb_stats_largest_catch, R.id.tb_stats_longest_catch, R.id.tb_stats_best_place,
                R.id.tb_stats_best_hour, R.id.tb_stats_best_species, R.id.tb_stats_best_bait}) {
            assertEquals(noData, text(screen, id));
        }
        assertEquals(screen.getString(R.string.line), text(screen, R.id.tb_stats_best_humidity));
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_fish_info_layout).getVisibility());
    }
}
