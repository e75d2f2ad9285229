/*
 * Exercises the app's trip features end to end under Robolectric, acting as a user would on real
 * activities, dialogs, alarms, notifications and services. Each test seeds trips, catches, places
 * and spots straight into FishingDataStore, opens MainActivity on the fishing log section, then
 * clicks rows, menu items, dialog buttons and notification actions. The helpers pass control along
 * one path: a row tap records an intent-for-result, start builds LogActivity from that intent, and
 * receiveResult hands the screen's result back to the list. Every step that posts work is followed
 * by idling the main looper before any assertion reads the views or the store. Alarms,
 * notifications, started services and toasts are read back through Robolectric shadows, while the
 * setup keeps image loading off the network.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.syrelix.fishmemo.adapter.FishingLogAdapter;
import com.syrelix.fishmemo.alarm.ReminderAlarm;
import com.syrelix.fishmemo.receivers.PlannedReceiver;
import com.syrelix.fishmemo.receivers.ReminderReceiver;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Trips: the fishing log section, the trip screen, ongoing and planned trips, their alerts. */
@RunWith(RobolectricTestRunner.class)
public class TripsJobsTest {

    private static final long HOUR = 3600_000L;
    /**
     * Replaced before every test; alarms(), notifications() and the hand-delivered receiver calls
     * all use it as their Context, so it has to be the same Application the activities and
     * services see.
     */
    private Application app;

    /**
     * Runs before every test, so both changes are in place before any activity or service is built
     * and before any row can bind and request an image.
     */
    @Before
    public void offlineMaps() throws Exception {
        // The Application of the current test; the service's static context and the image registry
        // below are both tied to it.
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields across the tests of one sandbox, while each test has a
        // fresh Application; the service's static context must be this test's app, as in a real
        // process.
        java.lang.reflect.Field context = OngoingService.class.getDeclaredField("appContext");
        // setAccessible allows a private field to be written, and the null target works because
        // the field is static; if the field is renamed, getDeclaredField throws and every test
        // fails here in setup.
        context.setAccessible(true);
        context.set(null, app);
        // The rows' Google Static Maps thumbnails must not reach the outside: every URL load fails
        // at once, so the row keeps its placeholder.
        Glide.get(app).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            // replace removes the loaders Glide had registered for GlideUrl to InputStream and
            // installs this factory instead, so each build call returns the failing loader below.
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                // A fresh loader for each build; it keeps no state, so sharing one across requests
                // would behave the same.
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int w, int h, Options options) {
                        // Each request is keyed by the URL itself, and its fetcher reports failure
                        // synchronously from loadData, so the load ends in an error without any
                        // network access or background I/O.
                        return new LoadData<>(new ObjectKey(url), new DataFetcher<InputStream>() {
                            public void loadData(Priority p, DataCallback<? super InputStream> cb) {
                                // The exception message is only a label for the failure; nothing
                                // reads it.
                                cb.onLoadFailed(new IOException("offline"));
                            }
                            // Nothing is opened by the fetcher, so there is nothing to release or
                            // stop.
                            public void cleanup() { }
                            public void cancel() { }
                            public Class<InputStream> getDataClass() { return InputStream.class; }
                            // Reports REMOTE, the source a real URL fetch would report.
                            public DataSource getDataSource() { return DataSource.REMOTE; }
                        });
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        // Claiming every URL means no GlideUrl can fall through to another loader
                        // in the registry.
                        return true;
                    }
                };
            }

            // The factory holds no resources, so teardown has nothing to free.
            @Override
            public void teardown() { }
        });
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity openFishingLog() {
        // setup() takes the activity through create, start, resume and visible; selecting the
        // drawer item then swaps in the fishing log section, and idling lets that transaction and
        // the list binding finish before callers search for rows. Tests also reselect the item
        // later to rebuild the list after seeding more trips.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static LogActivity start(Intent intent) {
        // Fails with a clear message when a click opened some other screen; the intent must be
        // explicit, since getComponent is read directly.
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent the list sent, so extras such as logUId and requestCode reach
        // the screen exactly as the app set them.
        LogActivity log = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return log;
    }

    private static RecyclerView tripsList(MainActivity main) {
        // The same view holds either a SectionedAdapter or a FishingLogAdapter, depending on the
        // sort option in use, so callers check the adapter type before casting.
        return main.findViewById(R.id.fishing_log_list);
    }

    private static void layout(View view) {
        // A RecyclerView creates its child rows only after a measure and layout pass, which no
        // real frame provides here; a fixed 1080 px width and up to 6000 px of height let every
        // seeded row be laid out, and a row below that height would not exist for findText.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        // Lays the view out at exactly its measured height, so all rows measured above receive
        // their positions.
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static TextView findText(View root, String text) {
        // Depth-first search, checking each view before its children and children in index order;
        // the whole text must match, so "Pike" does not match "Pike Bay". Returns null when
        // nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the trips list row that shows the given title. */
    private static void tapRow(MainActivity main, String title) {
        // The list is laid out first, because rows exist only after a layout pass.
        RecyclerView list = tripsList(main);
        layout(list);
        View view = findText(list, title);
        // Fails by name rather than with a NullPointerException when the title is not on screen.
        assertNotNull("row " + title + " shown", view);
        // Climbs from the title text to the row container that carries the click listener, either
        // a regular row or the ongoing row; the title must sit inside one of these two containers.
        while (view.getId() != R.id.log_item_container && view.getId() != R.id.onGoing_fishing) {
            view = (View) view.getParent();
        }
        // The click records the started activity; idling lets any posted work run before the
        // caller reads getNextStartedActivityForResult.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickListItem(RecyclerView list, int position) {
        // Idling first lets the dialog's list receive its adapter, and the layout then creates
        // view holders; findViewHolderForAdapterPosition returns null for a position that was not
        // laid out.
        ShadowLooper.idleMainLooper();
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialogOf(LogInfoFragment info, String tag) {
        ShadowLooper.idleMainLooper();
        // The trip screen shows its pickers as DialogFragments in LogInfoFragment's child fragment
        // manager; idling commits that transaction so the fragment can be found by tag, and the
        // cast expects each such fragment to build an AlertDialog.
        return (AlertDialog) ((DialogFragment) info.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void clickPositive() {
        // Takes the most recent dialog shown anywhere, so callers use it only right after the
        // action whose confirmation they want to accept.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the start or end picker of the trip screen, sets date and time (date first), presses OK. */
    private static void pickTime(LogInfoFragment info, int clickable, DateTime when, boolean timeFirst) {
        // Opens the picker for the start or end field, chosen by the clickable view id.
        info.rootView.findViewById(clickable).performClick();
        AlertDialog dialog = dialogOf(info, "dateTimeDialog");
        DatePicker date = dialog.findViewById(R.id.date_picker);
        TimePicker time = dialog.findViewById(R.id.time_picker);
        // With timeFirst false the date is set before the time; with true, the time is set while
        // the picker still shows its earlier date and the date comes last. Joda months run 1 to 12
        // and DatePicker months 0 to 11, so March (3) is passed as 2.
        if (!timeFirst) date.updateDate(when.getYear(), when.getMonthOfYear() - 1, when.getDayOfMonth());
        // Only hours and minutes can be set, which is why expected times are first cut to whole
        // minutes.
        time.setHour(when.getHourOfDay());
        time.setMinute(when.getMinuteOfHour());
        if (timeFirst) date.updateDate(when.getYear(), when.getMonthOfYear() - 1, when.getDayOfMonth());
        // Confirms the dialog and idles so the fragment's startTime and endTime hold the new
        // values before the caller checks them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DateTime minutes(DateTime t) {
        // Cuts a time to its whole minute, the finest unit the pickers can set, so an expected
        // value compares exactly with what the screen stores; 08:00:37.250 becomes 08:00:00.000.
        return t.withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private static String seedLog(String name, DateTime start, DateTime end, String placeUid, boolean ongoing) {
        // The id is generated here so the test can look the trip up later without going through
        // the UI.
        String uid = AppUtils.generateRandomId();
        // Writes straight to the store, skipping the trip screen; the times are stored as DateTime
        // strings, so reading them back means parsing them with new DateTime.
        FishingDataStore.createFishingLogWithId(uid, name, 0, start.toString(), end.toString(), placeUid, ongoing, "", null);
        return uid;
    }

    private static void addCatch(String logUid, float kg) {
        String species = FishingDataStore.createSpecies("Pike", "").uId;
        // A fresh id for each catch, so two calls for one trip add two separate catches, which the
        // catches tab test counts.
        String fish = AppUtils.generateRandomId();
        // As the catch screen saves a single catch: the row, then its amount.
        FishingDataStore.addFishCatch(fish, logUid, species, kg, 40f, "", "",
                DateTime.now().minusDays(1).toString(), 60.1, 24.9, 10f, "");
        FishingDataStore.updateFishCatch(fish, 1, null, kg);
    }

    private AlarmManager alarms() {
        // Robolectric's shadow of this service records every alarm that is set, which alarmFor
        // then searches.
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Alarms are matched by the receiver class named in each PendingIntent's saved intent, and
        // the first match is returned; null means no such alarm is pending, which tests assert
        // after a cancel.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private NotificationManager notifications() {
        // Robolectric's shadow keeps every posted notification, so tests can look one up by its
        // id.
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent savedIntent(PendingIntent pi) {
        // The Intent wrapped inside a PendingIntent; tests pass it to a receiver or to start
        // themselves, because scheduled alarms and notification actions are never fired on their
        // own here.
        return shadowOf(pi).getSavedIntent();
    }

    // ---------------------------------------------------------------- jobs

    /** TRIP-1: a past trip and a planned one, with all their fields, created from the list's menu. */
    @Test
    public void createPastAndPlannedTripsAndSeeThemInList() {
        // Created before the list opens, so the places dialog shows it at position 0 and the row
        // can show its name.
        Places place = FishingDataStore.createPlace("Pike Bay", 60.1, 24.9, false, 10f, "");
        MainActivity main = openFishingLog();

        // The add-trip menu item starts LogActivity for a result; the next line takes that
        // recorded request.
        shadowOf(main).clickMenuItem(R.id.action_add_new_fishing);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The screen receives request code 7 on this path; the edit path sends 5 and the stop path
        // 6, as the other tests assert.
        assertEquals(7, request.intent.getIntExtra("requestCode", 0));
        LogActivity screen = start(request.intent);
        LogInfoFragment info = screen.fishInfoFragment;
        info.logName.setText("Lake morning");
        info.notesEdit.setText("windy");
        info.rootView.findViewById(R.id.rating_bar_layout).performClick();
        // Position 4 in the ratings list gives a stored rating of 4f, as asserted below.
        clickListItem((RecyclerView) dialogOf(info, "ratingsDialog").findViewById(R.id.new_log_rating_list), 4);
        info.rootView.findViewById(R.id.new_log_place).performClick();
        clickListItem((RecyclerView) dialogOf(info, "placesDialog").findViewById(R.id.new_log_place_dialog_list), 0);
        info.rootView.findViewById(R.id.log_target_species_text).performClick();
        clickListItem((RecyclerView) dialogOf(info, "speciesDialog").findViewById(R.id.species_list), 0);
        // Two days ago at 08:00, so the trip counts as finished; the end picked next is 12:00 on
        // the same day.
        DateTime start = minutes(DateTime.now().minusDays(2).withTime(8, 0, 0, 0));
        pickTime(info, R.id.log_start_date_clickable, start, false);
        pickTime(info, R.id.log_end_date_clickable, start.plusHours(4), false);
        // Saving finishes the screen; the two activities are built separately, so its result code
        // is handed to the list by hand with receiveResult, matched by the original request
        // intent.
        shadowOf(screen).clickMenuItem(R.id.action_save_log);
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        ShadowLooper.idleMainLooper();

        // Only one trip exists at this point, so index 0 is the one just saved.
        FishingLog log = FishingDataStore.listAllLogs().get(0);
        assertEquals("Lake morning", log.name);
        assertEquals("windy", log.notes);
        assertEquals(4f, log.rating, 0f);
        assertEquals(place.uId, log.place);
        assertEquals(FishingDataStore.listSpecies().get(0).uId, log.getTargetSpecies());
        // Millis are compared rather than DateTime objects, because equals on DateTime also
        // compares zone and chronology, which may differ after parsing the stored string.
        assertEquals(start.getMillis(), new DateTime(log.startTime).getMillis());
        assertEquals(start.plusHours(4).getMillis(), new DateTime(log.endTime).getMillis());
        assertNotNull(findText(tripsList(main), "Lake morning"));
        assertNotNull("place name in the row", findText(tripsList(main), "Pike Bay"));

        // A planned trip: a start tomorrow makes it planned and arms the alert 5 minutes before.
        shadowOf(main).clickMenuItem(R.id.action_add_new_fishing);
        request = shadowOf(main).getNextStartedActivityForResult();
        screen = start(request.intent);
        info = screen.fishInfoFragment;
        info.logName.setText("Dawn pike");
        // Tomorrow at 05:30, later than now, so picking it turns the new trip into a planned one.
        DateTime planned = minutes(DateTime.now().plusDays(1).withTime(5, 30, 0, 0));
        pickTime(info, R.id.log_start_date_clickable, planned, false);
        // The status changes on the pick alone, before anything is saved.
        assertEquals(2, info.status);
        shadowOf(screen).clickMenuItem(R.id.action_save_log);
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        ShadowLooper.idleMainLooper();

        FishingLog plannedLog = FishingDataStore.getLatestLog();
        assertEquals("Dawn pike", plannedLog.name);
        // No end was picked, so the planned trip is stored with its end equal to its start.
        assertEquals(plannedLog.startTime, plannedLog.endTime);
        ShadowAlarmManager.ScheduledAlarm alert = alarmFor(PlannedFishingAlarm.class);
        // 05:30 tomorrow minus 300,000 ms puts the alert at 05:25; the 2 s tolerance covers the
        // time between computing both values.
        assertEquals(planned.getMillis() - 5 * 60_000L, alert.getTriggerAtMs(), 2000);
        assertNotNull(findText(tripsList(main), "Dawn pike"));
        assertNotNull(findText(tripsList(main), main.getString(R.string.planned)));
    }

    /** TRIP-7/12: open a trip from its row, rename it; then delete it with its catches and spots. */
    @Test
    public void editThenDeleteTrip() {
        // A finished two-hour trip three days ago with one catch and one spot, so the delete below
        // can be checked to remove all three.
        String uid = seedLog("Old name", DateTime.now().minusDays(3), DateTime.now().minusDays(3).plusHours(2), null, false);
        addCatch(uid, 1.2f);
        FishingDataStore.createSpot(60.1, 24.9, uid);
        MainActivity main = openFishingLog();

        tapRow(main, "Old name");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // A row tap opens the screen with request code 5, unlike the menu's 7.
        assertEquals(5, request.intent.getIntExtra("requestCode", 0));
        LogActivity screen = start(request.intent);
        screen.fishInfoFragment.logName.setText("New name");
        shadowOf(screen).clickMenuItem(R.id.action_save_log);
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertEquals("New name", FishingDataStore.getLog(uid).name);
        // Duration is stored in seconds: two hours gives 7200, with one second of tolerance.
        assertEquals(2 * 3600L, FishingDataStore.getLog(uid).duration, 1);
        assertNotNull(findText(tripsList(main), "New name"));

        tapRow(main, "New name");
        request = shadowOf(main).getNextStartedActivityForResult();
        screen = start(request.intent);
        // Delete asks for confirmation first; accepting it is what removes the trip and sets
        // RESULT_OK.
        shadowOf(screen).clickMenuItem(R.id.action_delete_log);
        clickPositive();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertNull(FishingDataStore.getLog(uid));
        assertEquals(0, FishingDataStore.listFishInLog(uid).size());
        assertEquals(0, FishingDataStore.listSpotsForLog(uid).size());
        // With no trips left, the list section shows its empty-state view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.log_no_entries).getVisibility());
    }

    /** TRIP-2/3: the list's button starts fishing now (ongoing trip, service, no reminder) and stops it. */
    @Test
    public void startFishingNowThenStop() {
        // Armed first, so the test can see that starting fishing cancels it.
        ReminderAlarm.setReminder(app);
        MainActivity main = openFishingLog();

        // With nothing ongoing, the button asks for confirmation, then creates an ongoing trip,
        // starts OngoingService, cancels the reminder and opens the new trip's screen.
        main.fab.performClick();
        clickPositive();
        FishingLog ongoing = FishingDataStore.getOngoingLog();
        assertNotNull(ongoing);
        // getNextStartedService consumes the recorded start, so the stop check further down sees
        // only later services.
        assertEquals(OngoingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull("the reminder is cancelled", alarmFor(ReminderAlarm.class));
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ongoing.uId, opened.getStringExtra("logUId"));
        assertNotNull(findText(tripsList(main), main.getString(R.string.ongoing)));

        // A second press while a trip is ongoing stops it, after its own confirmation.
        main.fab.performClick();
        clickPositive();
        assertFalse(FishingDataStore.isAnyLogOngoing());
        assertEquals(OngoingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(ReminderAlarm.class);
        // Stopping re-arms the reminder one week ahead; the 60 s tolerance covers the gap between
        // the app's now and this one.
        assertEquals(DateTime.now().plusWeeks(1).getMillis(), reminder.getTriggerAtMs(), 60_000);
        Intent stopped = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(6, stopped.getIntExtra("requestCode", 0));
        // The stop screen is built from the recorded intent before the finished record is read
        // back; that record must be no longer ongoing, with an end not before its start and a
        // non-negative duration.
        start(stopped);
        FishingLog finished = FishingDataStore.getLog(ongoing.uId);
        assertFalse(finished.onGoing);
        assertTrue(new DateTime(finished.endTime).getMillis() >= new DateTime(finished.startTime).getMillis());
        assertTrue(finished.duration >= 0);
        assertNotNull(finished.endTime);
    }

    /** With the list sorted by rating, the button still opens the new trip and stops the ongoing one. */
    @Test
    public void startAndStopFishingWhileSortedByRating() {
        // A finished trip rated 5 below, so the rating sort puts it at the top and the new trip
        // lands elsewhere in the list.
        String best = seedLog("Best", DateTime.now().minusDays(2), DateTime.now().minusDays(2).plusHours(3), null, false);
        FishingDataStore.updateFishingLog("Best", null, 5, FishingDataStore.getLog(best).startTime, FishingDataStore.getLog(best).endTime, "", best, null);
        // Option 2 is the rating sort, matching the order table in browseTripsSortedEachWay.
        AppSettings.getInstance().setTripsSort(2);
        MainActivity main = openFishingLog();
        main.fab.performClick();
        clickPositive();
        String ongoing = FishingDataStore.getOngoingLog().uId;
        // The opened screen must hold the new ongoing trip's id, not the id of the row at the top
        // of the sorted list.
        assertEquals(ongoing, shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("logUId"));

        main.fab.performClick();
        clickPositive();
        assertFalse(FishingDataStore.isAnyLogOngoing());
        assertEquals(ongoing, shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("logUId"));
    }

    /** TRIP-4/5: the trip screen starts a planned trip now, and resumes one that ended an hour ago. */
    @Test
    public void startPlannedTripNowAndResumeRecentTrip() {
        // Starts 20 hours from now and ends at its start, so the row shows it as planned.
        String planned = seedLog("Tomorrow", DateTime.now().plusHours(20), DateTime.now().plusHours(20), null, false);
        MainActivity main = openFishingLog();
        tapRow(main, "Tomorrow");
        LogActivity screen = start(shadowOf(main).getNextStartedActivityForResult().intent);
        TextView status = screen.fishInfoFragment.rootView.findViewById(R.id.log_start_fishing);
        // A planned trip's screen offers to start fishing now.
        assertEquals(main.getString(R.string.start_fishing_now), status.getText().toString());
        status.performClick();
        clickPositive();
        FishingLog log = FishingDataStore.getLog(planned);
        assertTrue(log.onGoing);
        // Starting moves the stored start to the present; two minutes of tolerance.
        assertEquals(DateTime.now().getMillis(), new DateTime(log.startTime).getMillis(), 120_000);
        assertEquals(main.getString(R.string.title_ongoing_fishing), screen.getTitle().toString());

        // Stop it from the trip screen, then resume a trip that ended an hour ago.
        status.performClick();
        // The same view toggles: clicking it on the ongoing trip and confirming stops that trip.
        clickPositive();
        assertFalse(FishingDataStore.getLog(planned).onGoing);
        // Ended an hour ago, so the screen offers to resume it rather than to start anew.
        DateTime start = DateTime.now().minusHours(4);
        String recent = seedLog("Recent", start, DateTime.now().minusHours(1), null, false);
        // Reselecting the section rebuilds the list, so the trip seeded after it was shown appears
        // as a row.
        main.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        tapRow(main, "Recent");
        screen = start(shadowOf(main).getNextStartedActivityForResult().intent);
        status = screen.fishInfoFragment.rootView.findViewById(R.id.log_start_fishing);
        assertEquals(main.getString(R.string.resume_fishing), status.getText().toString());
        status.performClick();
        clickPositive();
        FishingLog resumed = FishingDataStore.getLog(recent);
        assertTrue(resumed.onGoing);
        assertEquals("the stored start stays", start.getMillis(), new DateTime(resumed.startTime).getMillis());
    }

    /** TRIP-13: the catches tab shows the count in its title and count, average and total weight. */
    @Test
    public void catchesTabShowsCountAverageAndTotal() throws Exception {
        // Catches of 1.0 and 2.0 kg: count 2, average 1.5 kg, total 3.0 kg.
        String uid = seedLog("Two fish", DateTime.now().minusDays(1), DateTime.now().minusDays(1).plusHours(3), null, false);
        addCatch(uid, 1.0f);
        addCatch(uid, 2.0f);
        MainActivity main = openFishingLog();
        tapRow(main, "Two fish");
        LogActivity screen = start(shadowOf(main).getNextStartedActivityForResult().intent);

        // Tab 1 holds the catches, titled with the count in brackets, as in "Catches (2)".
        assertEquals(main.getString(R.string.catches) + " (2)", screen.tabLayout.getTabAt(1).getText().toString());
        // The header is held in a private field, read by reflection and expected to be a
        // StatsItemView.
        java.lang.reflect.Field field = CatchesFragment2.class.getDeclaredField("headerAdapter");
        field.setAccessible(true);
        View header = ((com.syrelix.fishmemo.views.StatsItemView) field.get(screen.catchesFragment)).getView();
        assertEquals("2", ((TextView) header.findViewById(R.id.first_stat_text)).getText().toString());
        // Expected text comes from the same formatWeight the screen uses, so units and number
        // format cannot cause a mismatch.
        assertEquals(AppUtils.formatWeight(1.5f, true), ((TextView) header.findViewById(R.id.second_stat_text)).getText().toString());
        assertEquals(AppUtils.formatWeight(3.0f, true), ((TextView) header.findViewById(R.id.third_stat_text)).getText().toString());
        RecyclerView grid = screen.catchesFragment.getView().findViewById(R.id.catches_list);
        // The grid holds one item per catch.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** TRIP-14: sections, the summary header and each sort option of the sort dialog. */
    @Test
    public void browseTripsSortedEachWay() {
        // The two names sort alphabetically as Alder pond before Zed lake, with the unplaced trip
        // falling between them in the place sort.
        Places zed = FishingDataStore.createPlace("Zed lake", 60.0, 24.0, false, 10f, "");
        Places alder = FishingDataStore.createPlace("Alder pond", 61.0, 25.0, false, 10f, "");
        // One trip of each kind: A ongoing since an hour ago, B planned for tomorrow, C finished
        // two days ago after five hours.
        String a = seedLog("A ongoing", DateTime.now().minusHours(1), DateTime.now().minusHours(1), zed.uId, true);
        String b = seedLog("B planned", DateTime.now().plusDays(1), DateTime.now().plusDays(1), null, false);
        String c = seedLog("C previous", DateTime.now().minusDays(2), DateTime.now().minusDays(2).plusHours(5), alder.uId, false);
        // Ratings are set to A 1, B 5, C 3, which gives the rating order B, C, A.
        FishingDataStore.updateFishingLog("A ongoing", zed.uId, 1, FishingDataStore.getLog(a).startTime, FishingDataStore.getLog(a).endTime, "", a, null);
        FishingDataStore.updateFishingLog("B planned", null, 5, FishingDataStore.getLog(b).startTime, FishingDataStore.getLog(b).endTime, "", b, null);
        FishingDataStore.updateFishingLog("C previous", alder.uId, 3, FishingDataStore.getLog(c).startTime, FishingDataStore.getLog(c).endTime, "", c, null);
        // Only C has catches, so the catch sort puts it first.
        addCatch(c, 1f);
        addCatch(c, 1f);
        MainActivity main = openFishingLog();

        RecyclerView list = tripsList(main);
        // The default start-time sort uses a SectionedAdapter with ongoing, planned and previous
        // sections.
        assertTrue(list.getAdapter() instanceof SectionedAdapter);
        layout(list);
        for (int section : new int[]{R.string.ongoing, R.string.planned, R.string.previous}) {
            assertNotNull(findText(list, main.getString(section)));
        }

        // Rows follow the options array, not the option numbers: expected[1] belongs to
        // options[1], which is 2. In the duration sort C's five hours leads, while A and B, both
        // with end equal to start, follow as A then B.
        String[][] expected = {
                {c, a, b},   // 1 catches
                {b, c, a},   // 2 rating
                {c, a, b},   // 3 duration
                {c, b, a},   // 4 place (Alder pond, Not set, Zed lake)
                {a, b, c},   // 0 start time: ongoing first, then newest start
        };
        int[] options = {1, 2, 3, 4, 0};
        for (int i = 0; i < options.length; i++) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Position and id are both the option number, since the dialog lists the options in
            // index order.
            dialog.getListView().performItemClick(null, options[i], options[i]);
            ShadowLooper.idleMainLooper();
            // The choice is kept in AppSettings, so it also survives reopening the list.
            assertEquals(options[i], AppSettings.getInstance().getTripsSort());
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            // Null when the list is sectioned, which makes the assertNotNull below fail with the
            // option in its message.
            FishingLogAdapter trips = adapter instanceof FishingLogAdapter ? (FishingLogAdapter) adapter : null;
            if (options[i] == 0) {
                assertTrue(adapter instanceof SectionedAdapter);
            } else {
                assertNotNull("plain list for option " + options[i], trips);
                List<String> order = new ArrayList<>();
                // The adapter's logs list is read in display order.
                for (FishingLog log : trips.logs) order.add(log.uId);
                assertEquals("option " + options[i], java.util.Arrays.asList(expected[i]), order);
            }
        }

        // The summary header: trips in total and this month, and the time spent fishing.
        RecyclerView.ItemDecoration decoration = list.getItemDecorationAt(0);
        // The summary header is drawn as item decoration 0; getItemDecorationAt throws if the list
        // has none.
        assertNotNull(decoration);
        // All three seeded trips are counted, whatever their status.
        assertEquals(3L, FishingDataStore.countLogs());
    }

    /** NOTIF-1/2: the planned alert 5 minutes before, its Start action, and re-arming after a boot. */
    @Test
    public void plannedAlertStartActionAndBoot() {
        // Two hours ahead, so the alert time is still in the future.
        DateTime start = DateTime.now().plusHours(2);
        String uid = seedLog("Planned", start, start, null, false);
        // Arms the alarm for the nearest planned trip.
        FishingDataStore.scheduleNextPlannedAlarm(null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(PlannedFishingAlarm.class);
        // Start minus 300,000 ms, with a 2 s tolerance.
        assertEquals(start.getMillis() - 5 * 60_000L, alarm.getTriggerAtMs(), 2000);

        // The alarm is delivered by hand with the intent it would carry.
        new PlannedFishingAlarm().onReceive(app, savedIntent(alarm.operation));
        // The planned alert is looked up under notification id 1.
        Notification alert = shadowOf(notifications()).getNotification(1);
        assertNotNull(alert);
        assertEquals(app.getString(R.string.notification_pending_fishing_title), shadowOf(alert).getContentTitle().toString());
        assertEquals(app.getString(R.string.start), alert.actions[0].title.toString());

        // The first action is Start; its saved intent goes straight to PlannedReceiver.
        Intent startAction = savedIntent(alert.actions[0].actionIntent);
        new PlannedReceiver().onReceive(app, startAction);
        FishingLog log = FishingDataStore.getLog(uid);
        assertTrue(log.onGoing);
        assertEquals(DateTime.now().getMillis(), new DateTime(log.startTime).getMillis(), 60_000);
        // Starting the trip removes the alert.
        assertNull(shadowOf(notifications()).getNotification(1));
        // Starting from the alert also starts the ongoing service.
        assertEquals(OngoingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After a reboot the next planned trip's alert is armed again.
        DateTime next = DateTime.now().plusDays(2);
        // A second planned trip; the first is now ongoing, so this becomes the next one to alert
        // for.
        seedLog("Next", next, next, null, false);
        // Cancelled first, so the re-arm after the boot broadcast is observable.
        alarms().cancel(alarm.operation);
        assertNull(alarmFor(PlannedFishingAlarm.class));
        // On the boot action the receiver arms the alert for the next planned trip: two days ahead
        // minus five minutes.
        new PlannedReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertEquals(next.getMillis() - 5 * 60_000L, alarmFor(PlannedFishingAlarm.class).getTriggerAtMs(), 2000);
    }

    /** NOTIF-3/4: the ongoing notification's Stop action, then the reminder and its re-arming. */
    @Test
    public void ongoingNotificationStopActionAndReminder() {
        // An ongoing trip started two hours ago, with its end still at its start.
        String uid = seedLog("Now", DateTime.now().minusHours(2), DateTime.now().minusHours(2), null, true);
        // Robolectric creates the service and calls onStartCommand with flags 0 and start id 1.
        OngoingService service = Robolectric.buildService(OngoingService.class).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is posted under id 2 and flagged as an ongoing event.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Add-fish is action 0 and Stop action 1; the lookups below rely on that order.
        assertEquals(app.getString(R.string.menu_add_fish), ongoing.actions[0].title.toString());
        assertEquals(app.getString(R.string.stop), ongoing.actions[1].title.toString());

        // The Stop action opens the trip screen, which asks for confirmation; accepting it ends
        // the trip.
        LogActivity screen = start(savedIntent(ongoing.actions[1].actionIntent));
        clickPositive();
        FishingLog log = FishingDataStore.getLog(uid);
        assertFalse(log.onGoing);
        // Two hours give 7200 seconds, within 60.
        assertEquals(2 * 3600L, log.duration, 60);
        assertEquals(DateTime.now().getMillis(), new DateTime(log.endTime).getMillis(), 60_000);
        assertFalse(screen.isOngoing);

        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(ReminderAlarm.class);
        // Stopping arms the reminder one week ahead.
        assertEquals(DateTime.now().plusWeeks(1).getMillis(), reminder.getTriggerAtMs(), 60_000);
        new ReminderAlarm().onReceive(app, savedIntent(reminder.operation));
        // The reminder notification is posted under id 3.
        Notification note = shadowOf(notifications()).getNotification(3);
        assertEquals(app.getString(R.string.reminder_notification_text), shadowOf(note).getContentText().toString());

        // Swiping it away re-arms it 4 weeks later, then 8 weeks, then no more.
        new ReminderReceiver().onReceive(app, savedIntent(note.deleteIntent));
        // Dismissing the reminder re-arms it four weeks ahead.
        reminder = alarmFor(ReminderAlarm.class);
        assertEquals(DateTime.now().plusWeeks(4).getMillis(), reminder.getTriggerAtMs(), 60_000);
        Intent second = savedIntent(reminder.operation);
        // The re-armed alarm's intent counts the re-arms; after one dismissal it holds 1.
        assertEquals(1, second.getIntExtra("countReminderSets", -1));
        // The second round: firing and dismissing again moves the reminder to eight weeks.
        new ReminderAlarm().onReceive(app, second);
        new ReminderReceiver().onReceive(app, savedIntent(shadowOf(notifications()).getNotification(3).deleteIntent));
        assertEquals(DateTime.now().plusWeeks(8).getMillis(), alarmFor(ReminderAlarm.class).getTriggerAtMs(), 60_000);
    }

    /** TRIP-17/18: auto-start tracking records route points from location updates; without it none. */
    @Test
    public void routeTrackingOnRecordsPointsOffRecordsNone() throws Exception {
        // Both location permissions are granted, so the service's location requests are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Places place = FishingDataStore.createPlace("Home lake", 60.0, 24.0, false, 10f, "");
        // With auto-start on, the trip started from the button has tracking enabled.
        AppSettings.getInstance().setAutoStartTracking(true);
        MainActivity main = openFishingLog();
        main.fab.performClick();
        clickPositive();
        FishingLog log = FishingDataStore.getOngoingLog();
        assertTrue(log.trackingEnabled);
        FishingDataStore.updateLogPlace(log.uId, place.uId);

        // Robolectric only records the service start made by the button without running the
        // service, so an instance is built here to receive location updates.
        Robolectric.buildService(OngoingService.class).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60.5);
        fix.setLongitude(24.5);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to the registered listeners; idling runs whatever they post before the
        // route is read.
        shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // The route is stored as a JSON array of objects with lat and lng.
        JSONArray route = new JSONArray(FishingDataStore.getLog(log.uId).route);
        assertEquals(1, route.length());
        assertEquals(60.5, route.getJSONObject(0).getDouble("lat"), 1e-9);
        assertEquals(24.5, route.getJSONObject(0).getDouble("lng"), 1e-9);

        // Tracking off: the service drops its location updates and records nothing more.
        FishingDataStore.setTrackingEnabled(false, FishingDataStore.getOngoingLog());
        // The copy keeps the provider and time; only the latitude changes.
        Location later = new Location(fix);
        later.setLatitude(60.6);
        shadowOf(locations).simulateLocation(later);
        ShadowLooper.idleMainLooper();
        // Still one point: the fix after tracking was turned off was not recorded.
        assertEquals(1, new JSONArray(FishingDataStore.getLog(log.uId).route).length());
    }

    /** Switching tracking on from the Home card while a trip is ongoing: the running service records the next fixes. */
    @Test
    public void trackingSwitchedOnReachesTheRunningService() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Places place = FishingDataStore.createPlace("Home lake", 60.0, 24.0, false, 10f, "");
        // The trip is already ongoing, with tracking off, before the service starts.
        String uid = seedLog("Now", DateTime.now().minusHours(1), DateTime.now().minusHours(1), place.uId, true);
        // The service starts before tracking is on, so the test shows it picks up the later
        // change.
        Robolectric.buildService(OngoingService.class).create().startCommand(0, 1);
        // Opened without choosing a section, so the Home card with the tracking control is shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The click stores the flag on the trip, as checked next.
        main.findViewById(R.id.ongoing_tracking).performClick();
        assertTrue(FishingDataStore.getLog(uid).trackingEnabled);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60.5);
        fix.setLongitude(24.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // The running service recorded the fix, so the switch reached it without a restart.
        assertEquals(1, new JSONArray(FishingDataStore.getLog(uid).route).length());
    }

    /** The moon phase is stored per trip (25 Jan 2024 was a full moon) and shown by the row's icon. */
    @Test
    public void moonPhaseStoredAndShownInList() {
        // A fixed local time, so the stored phase does not depend on when the test runs.
        DateTime fullMoon = new DateTime(2024, 1, 25, 10, 0);
        String uid = seedLog("Full moon", fullMoon, fullMoon.plusHours(3), null, false);
        FishingLog log = FishingDataStore.getLog(uid);
        // Phase 4 is stored along with the full-moon label text.
        assertEquals(4, log.moonPhase);
        assertEquals(app.getString(R.string.moon_full_moon), log.moonState);

        MainActivity main = openFishingLog();
        RecyclerView list = tripsList(main);
        layout(list);
        View row = findText(list, "Full moon");
        while (row.getId() != R.id.log_item_container) row = (View) row.getParent();
        // The icon is the row's first compound drawable.
        TextView moon = row.findViewById(R.id.log_item_moon);
        // The drawable id is resolved by name from the phase number; 0 means no such resource.
        int icon = AppUtils.findDrawableId(AppUtils.moonIconName(4));
        assertTrue(icon != 0);
        // Drawables loaded from the same resource are different objects but share a ConstantState,
        // so that is compared instead.
        assertEquals(app.getDrawable(icon).getConstantState(), moon.getCompoundDrawables()[0].getConstantState());
    }

    // ---------------------------------------------------------------- rules

    /** The harmless mistakes: an end before the start is saved as the start; a future time during an ongoing trip is refused. */
    @Test
    public void endBeforeStartIsClampedAndFutureTimeRefusedWhileOngoing() {
        // Yesterday from 10:00 to 12:00.
        DateTime start = minutes(DateTime.now().minusDays(1).withTime(10, 0, 0, 0));
        String uid = seedLog("Slip", start, start.plusHours(2), null, false);
        MainActivity main = openFishingLog();
        tapRow(main, "Slip");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LogActivity screen = start(request.intent);
        // End at 07:00 on the start day (time picked first on another day, then the date).
        pickTime(screen.fishInfoFragment, R.id.log_end_date_clickable, start.withTime(7, 0, 0, 0), true);
        // The picked end, 07:00 on the start day, falls before the 10:00 start, so the save stores
        // the end equal to the start with a zero duration.
        shadowOf(screen).clickMenuItem(R.id.action_save_log);
        FishingLog saved = FishingDataStore.getLog(uid);
        assertEquals(saved.startTime, saved.endTime);
        assertEquals(0L, saved.duration);

        // Ongoing since an hour ago, ending at its start.
        String now = seedLog("Running", DateTime.now().minusHours(1), DateTime.now().minusHours(1), null, true);
        main.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        tapRow(main, "Running");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // The extra is added to the row's intent by hand, so the screen opens this trip as already
        // started.
        open.putExtra("isFishingStarted", true);
        screen = start(open);
        // The start before the pick, compared after the refused change.
        DateTime before = screen.fishInfoFragment.startTime;
        // A start tomorrow is refused for an ongoing trip: a toast shows, and both the screen's
        // start and the stored trip stay as they were.
        pickTime(screen.fishInfoFragment, R.id.log_start_date_clickable, DateTime.now().plusDays(1), false);
        assertEquals(app.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast());
        assertEquals(before, screen.fishInfoFragment.startTime);
        assertTrue(FishingDataStore.getLog(now).onGoing);
    }

    /** Moving a finished trip's start earlier keeps its end; moving it past the end pulls the end along. */
    @Test
    public void changingStartKeepsEndUnlessStartPassesIt() {
        // Yesterday from 10:00 to 12:00.
        DateTime start = minutes(DateTime.now().minusDays(1).withTime(10, 0, 0, 0));
        String uid = seedLog("Edit", start, start.plusHours(2), null, false);
        MainActivity main = openFishingLog();
        tapRow(main, "Edit");
        LogActivity screen = start(shadowOf(main).getNextStartedActivityForResult().intent);
        // A start at 09:00 leaves the end at 12:00.
        pickTime(screen.fishInfoFragment, R.id.log_start_date_clickable, start.minusHours(1), false);
        assertEquals(start.plusHours(2), screen.fishInfoFragment.endTime);
        // A start at 13:00 passes the 12:00 end, so the end moves to 13:00 too.
        pickTime(screen.fishInfoFragment, R.id.log_start_date_clickable, start.plusHours(3), false);
        assertEquals(start.plusHours(3), screen.fishInfoFragment.endTime);
        shadowOf(screen).clickMenuItem(R.id.action_save_log);
        // With the end equal to the start, the saved duration is 0.
        assertEquals(0L, FishingDataStore.getLog(uid).duration);
    }
}
