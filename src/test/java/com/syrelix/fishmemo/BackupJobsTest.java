/*
 * End-to-end tests of backups under Robolectric, each driving the app through its screens:
 * MainActivity, then the settings section, then its menu, then BackupAndRestoreActivity built from
 * the intent the menu starts. The helpers find rows in the two backup lists by their backup_name
 * text, tap rows and overflow popups, confirm the restore dialog, and look for snackbar texts in
 * the window's views. Backups are written to the FishMemo_backups folder of external storage.
 * Background work is awaited with waitFor, which fails the test when its condition never holds.
 * Several tests seed a trip with one photographed catch, write a backup, delete the data, restore
 * it, and then check that the trip, the catch and the photo count came back.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syrelix.fishmemo.activity.BackupAndRestoreActivity;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    private MainActivity main;

    @Before
    public void grantStorage() {
        // Each test starts with storage readable and writable and mounted. StatFs reports 100000
        // free and available blocks, so free-space checks pass unless a test registers other
        // numbers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    // ---- helpers ----

    private static File backupDir() {
        // The folder that BackupUtils.listBackups reads, so files created here show in the storage
        // tab.
        return new File(Environment.getExternalStorageDirectory(), "FishMemo_backups");
    }

    private static void waitFor(BooleanSupplier condition) {
        MapsJobsTest.idleUntil(condition);
        // Checks the condition again after idling, so a wait that gives up fails with "timed out"
        // instead of letting the test go on.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the app with the automatic backup just done, so only the job under test writes backups. */
    private MainActivity start() {
        // Marks the automatic backup as done just now, so it cannot write an Auto_FishMemo_Backup_
        // file of its own. The tests check for those same names.
        AppSettings.getInstance().setLastAutoBackup(DateTime.now().getMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private void openSettings() {
        main.onNavigationDrawerItemSelected(R.id.settings);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the settings row with the given key, as SettingsJobsTest does. */
    private void clickSetting(int keyRes) {
        // The settings section is a ListView of android.preference rows, so the row is found by
        // its preference key. It is clicked through the list so the preference's own click
        // handling runs.
        SettingsFragment fragment = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) fragment.getView();
        String key = main.getString(keyRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A key with no row fails loudly instead of the click being skipped in silence.
        throw new AssertionError("no setting " + key);
    }

    /** Picks an item of the toolbar's options menu (the settings section's menu). */
    private void menu(int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Checked first because performIdentifierAction on a missing item does nothing, and the
        // test would go on without the action.
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** MainActivity -> Settings -> menu "Backup and restore". */
    private BackupAndRestoreActivity openBackups() {
        openSettings();
        menu(R.id.action_backup_restore);
        // Robolectric records started activities without launching them, so the screen is built
        // here from the same intent, extras included.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupAndRestoreActivity.class.getName(), intent.getComponent().getClassName());
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // A RecyclerView gets no layout pass in these tests on its own. Measuring and laying it
        // out at 480 by 1600 px creates the view holders that findViewHolderForAdapterPosition
        // returns. Rows that fall below 1600 px would have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static List<String> names(Activity screen, int id) {
        RecyclerView list = list(screen, id);
        List<String> names = new ArrayList<>();
        // A hidden list, as when the empty view is shown, counts as having no names.
        if (list.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.backup_name)).getText().toString());
        }
        return names;
    }

    private static View row(Activity screen, int listId, String name) {
        RecyclerView list = list(screen, listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.backup_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a row and confirms the restore dialog. */
    private static void restore(Activity screen, int listId, String name) {
        row(screen, listId, name).performClick();
        ShadowLooper.idleMainLooper();
        // Checking the title against restore_data makes the test fail if the tap opened some other
        // dialog. The positive button then starts the restore.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.restore_data),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of a row's overflow popup. */
    private static void overflow(Activity screen, String name, int position) {
        row(screen, R.id.sd_card_file_list, name).findViewById(R.id.backup_overflow).performClick();
        ShadowLooper.idleMainLooper();
        // The popup is the latest popup window of the whole application. Its list is searched for
        // in the content view, since the list may sit inside other views. Position 0 is delete and
        // 1 is upload, as the tests use them.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        items.performItemClick(null, position, items.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search of the view tree; returns the first ListView found, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean snackbarShows(Activity screen, int text) {
        return findText(screen.getWindow().getDecorView(), screen.getString(text));
    }

    private static boolean findText(View view, String text) {
        // Only the snackbar's own text view is compared, so the same string shown elsewhere on
        // screen does not count.
        if (view instanceof TextView && view.getId() == com.google.android.material.R.id.snackbar_text) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A finished trip with one catch that has a photo in the gallery folder. */
    private static File tripWithPhotographedCatch() throws Exception {
        // The trip started three hours ago and lasted two, and the catch falls one hour in. The
        // photo is a real 4 by 4 JPEG, so its file is not empty and can be packed into a zip.
        DateTime start = DateTime.now().minusHours(3);
        FishingDataStore.createFishingLogWithId("trip1", "Morning trip", 3, start.toString(), start.plusHours(2).toString(), "", false, "", null);
        FishingDataStore.addFishCatch("f1", "trip1", "Pike", 2f, 60f, "", "", start.plusHours(1).toString(), 60.5, 24.25, 12, "");
        FishingDataStore.updateFishCatch("f1", 1, null, 0);
        AppUtils.ensureGalleryDir();
        File photo = new File(AppUtils.galleryDir, "catch_f1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only the file name is stored. Zip backups carry the file under the gallery folder.
        FishingDataStore.addPhoto("f1", photo.getName());
        return photo;
    }

    /** Removes the trip, its catch and the photo, as if the data were lost. */
    private static void loseData(File photo) {
        // The catch row is deleted before its trip, and the photo rows before the file.
        FishingDataStore.getFish("f1").delete();
        FishingDataStore.getLog("trip1").delete();
        FishingDataStore.deletePhotosForFish("f1");
        photo.delete();
        // Proves the data is really gone, so assertDataBack can only pass through a restore.
        assertEquals(0, FishingDataStore.countLogs());
    }

    private static void assertDataBack() {
        assertEquals("Morning trip", FishingDataStore.getLog("trip1").name);
        // Weight is a float, so it is compared with a 0.001 tolerance.
        assertEquals(2f, FishingDataStore.getFish("f1").weight, 0.001f);
        assertEquals(1, FishingDataStore.countPhotosForFish("f1"));
    }

    private static List<String> zipEntries(File zip) throws Exception {
        List<String> entries = new ArrayList<>();
        // Reads entry names only; the contents are not checked.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.add(e.getName());
        }
        return entries;
    }

    private static void backUpNow(BackupAndRestoreActivity screen, final String name) throws Exception {
        // Clearing the toasts makes the wait need the toast of this backup, not one left from
        // before. Both the file and the toast must appear before the test goes on.
        ShadowToast.reset();
        screen.findViewById(R.id.backup_now_button).performClick();
        waitFor(() -> new File(backupDir(), name).exists() && ShadowToast.getTextOfLatestToast() != null);
        ShadowLooper.idleMainLooper();
    }

    // ---- jobs ----

    /** "Backup now" writes the database alone, or with "Include photos" a zip of database and photos; the list shows it. */
    @Test
    public void backupNowWithAndWithoutPhotos() throws Exception {
        tripWithPhotographedCatch();
        start();
        BackupAndRestoreActivity screen = openBackups();
        // No backups exist yet, since start() suppressed the automatic one.
        assertTrue(names(screen, R.id.sd_card_file_list).isEmpty());

        backUpNow(screen, "Auto_FishMemo_Backup_.db");
        assertEquals(main.getString(R.string.auto_backup_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(names(screen, R.id.sd_card_file_list).contains("Auto_FishMemo_Backup_.db"));

        // The screen is closed and reopened after the setting changes, so the new screen lists
        // both files.
        screen.finish();
        clickSetting(R.string.include_photos);
        assertTrue(AppSettings.getInstance().getAbIncludePhotos(false));
        screen = openBackups();
        backUpNow(screen, "Auto_FishMemo_Backup_.zip");
        List<String> entries = zipEntries(new File(backupDir(), "Auto_FishMemo_Backup_.zip"));
        // The zip holds the database under its own name and the photo under a FishMemo folder.
        assertTrue(entries.toString(), entries.contains("Fishmemo_db.db"));
        assertTrue(entries.toString(), entries.contains("FishMemo/catch_f1.jpg"));
        // The earlier .db and the new .zip differ only in extension, so both stay and both are
        // listed.
        assertEquals(2, names(screen, R.id.sd_card_file_list).size());
    }

    /** On start, the automatic backup runs once its interval (here weekly) has passed, and records when. */
    @Test
    public void automaticBackupWhenItsIntervalHasPassed() throws Exception {
        // Interval 1 is weekly here, and the last backup was eight days ago, so it is due.
        AppSettings.getInstance().setAbInterval(1);
        AppSettings.getInstance().setLastAutoBackup(DateTime.now().minusDays(8).getMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored time must be within 60000 ms of now, which proves the run recorded when it
        // happened.
        waitFor(() -> new File(backupDir(), "Auto_FishMemo_Backup_.db").exists()
                && DateTime.now().getMillis() - AppSettings.getInstance().getLastAutoBackup() < 60000);
        assertEquals(main.getString(R.string.auto_backup_successful), ShadowToast.getTextOfLatestToast());
    }

    /** The storage tab lists .db and .zip backups, newest first; other files are left out. */
    @Test
    public void listsTheStorageBackupsNewestFirst() throws Exception {
        backupDir().mkdirs();
        String[] files = {"old.db", "newest.zip", "notes.txt", "middle.db"};
        // Ages are in days. notes.txt is the newest file, but it is still left out, which shows
        // the extension filter and not the sorting drops it.
        long[] ages = {3, 1, 0, 2};
        for (int i = 0; i < files.length; i++) {
            File f = new File(backupDir(), files[i]);
            new FileOutputStream(f).close();
            f.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ages[i]));
        }
        start();
        BackupAndRestoreActivity screen = openBackups();
        assertEquals(java.util.Arrays.asList("newest.zip", "middle.db", "old.db"), names(screen, R.id.sd_card_file_list));
        ViewPager pager = screen.findViewById(R.id.backup_pager);
        // Page 0 of the pager is the storage tab.
        assertEquals(main.getString(R.string.storage_backups), pager.getAdapter().getPageTitle(0));
    }

    /** Tapping a .db backup and confirming brings the trip and its catch back. */
    @Test
    public void restoreDatabaseBackup() throws Exception {
        File photo = tripWithPhotographedCatch();
        start();
        BackupAndRestoreActivity screen = openBackups();
        backUpNow(screen, "Auto_FishMemo_Backup_.db");
        loseData(photo);

        // A .db restore needs no wait: the snackbar is already shown once restore() has idled the
        // looper.
        restore(screen, R.id.sd_card_file_list, "Auto_FishMemo_Backup_.db");
        assertTrue(snackbarShows(screen, R.string.restore_successful));
        assertDataBack();
        // A successful restore sets RESULT_OK on the screen. A failed one leaves the result intent
        // null, as the rule tests check.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A zip backup brings back the trip, the catch and the photo file. */
    @Test
    public void restoreZipBackupWithPhotos() throws Exception {
        File photo = tripWithPhotographedCatch();
        AppSettings.getInstance().setAbIncludePhotos(true);
        start();
        BackupAndRestoreActivity screen = openBackups();
        backUpNow(screen, "Auto_FishMemo_Backup_.zip");
        loseData(photo);

        restore(screen, R.id.sd_card_file_list, "Auto_FishMemo_Backup_.zip");
        // A zip restore runs in FileRestoreTask off the main thread, so the snackbar is awaited.
        waitFor(() -> snackbarShows(screen, R.string.restore_successful));
        assertDataBack();
        // The zip's photo folder is unpacked under DCIM, where the gallery folder lives.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                AppUtils.galleryDir.getName() + "/catch_f1.jpg").exists());
    }

    /**
     * A fresh install has no photo folder yet: the switch to the app folder, a backup with photos
     * and the next photo of a catch, copied into the app folder, all work.
     */
    @Test
    public void photosOnAFreshInstall() throws Exception {
        // AppUtils keeps the folders of the run's first app, which earlier tests may have made
        for (File dir : new File[]{AppUtils.galleryDir, AppUtils.appPhotoDir}) {
            // Files are deleted before their folder, because File.delete fails on a folder that
            // still has files in it.
            if (dir.exists()) for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
        AppSettings.getInstance().setAbIncludePhotos(true);
        CatchesJobsTest.trip(true);
        start();
        openSettings();
        // The photo storage setting opens a list dialog. Item 1 is the app folder, and the setting
        // is awaited until it reads 1.
        clickSetting(R.string.photo_storage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> AppSettings.getInstance().getPhotoStorage() == 1);

        BackupAndRestoreActivity screen = openBackups();
        backUpNow(screen, "Auto_FishMemo_Backup_.zip");
        assertEquals(main.getString(R.string.auto_backup_successful), ShadowToast.getTextOfLatestToast());
        screen.finish();

        // The catch's new photo has to land in the app folder and be a non-empty copy.
        FishActivity fish = CatchesJobsTest.addFish(CatchesJobsTest.openTrip(main));
        CatchesJobsTest.pickPhotos(fish, "a.jpg");
        String photo = AppUtils.getPhotoPaths(CatchesJobsTest.fishUid(fish)).get(0);
        assertEquals(AppUtils.appPhotoDir.getPath(), new File(photo).getParent());
        assertTrue(photo, new File(photo).length() > 0);
    }

    /** The overflow menu's delete removes the backup file and its row. */
    @Test
    public void deleteABackup() throws Exception {
        backupDir().mkdirs();
        File backup = new File(backupDir(), "FishMemo_old.db");
        new FileOutputStream(backup).close();
        start();
        BackupAndRestoreActivity screen = openBackups();

        // Overflow position 0 is delete.
        overflow(screen, "FishMemo_old.db", 0);
        assertFalse(backup.exists());
        assertTrue(snackbarShows(screen, R.string.deleted));
        assertTrue(names(screen, R.id.sd_card_file_list).isEmpty());
        // Once the last row is gone, the empty view replaces the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_files_found_view).getVisibility());
    }

    /** Settings menu "Link Google account" starts the sign-in; a signed-in result stores the account's e-mail, a cancelled one nothing. */
    @Test
    public void linkAGoogleAccount() throws Exception {
        start();
        openSettings();
        menu(R.id.action_link_account);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent signIn = started.intent;
        assertTrue(signIn.toString(), signIn.toString().contains("SignIn"));
        // Keeps the low 16 bits, where the request code 111 sits when the upper bits carry a
        // fragment index.
        assertEquals(111, started.requestCode & 0xffff);

        // A cancelled result with no data must leave the linked account unset.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNull("a cancelled sign-in links nothing", AppSettings.getInstance().getGoogleDriveUser(null));

        menu(R.id.action_link_account);
        signIn = shadowOf(main).getNextStartedActivityForResult().intent;

        // The result carries a signed-in account built from JSON by GoogleSignInAccount.zaa. The
        // test expects that account's e-mail to be stored as the Drive user.
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(
                "{\"email\":\"angler@example.com\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x1\"}"));
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals("angler@example.com", AppSettings.getInstance().getGoogleDriveUser(null));
    }

    /** Overflow "upload" sends a backup to Drive; the Drive tab then lists it. */
    @Test
    public void uploadABackupAndListTheDriveBackups() throws Exception {
        tripWithPhotographedCatch();
        start();
        BackupAndRestoreActivity screen = openBackups();
        ViewPager pager = screen.findViewById(R.id.backup_pager);
        // Page 1 is the Drive tab. With no uploads yet, it shows the no_backup_files_found status
        // and an empty list.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(names(screen, R.id.drive_file_list).isEmpty());
        assertEquals(main.getString(R.string.no_backup_files_found),
                ((TextView) screen.findViewById(R.id.drive_status_text)).getText().toString());

        backUpNow(screen, "Auto_FishMemo_Backup_.db");
        // Overflow position 1 is upload. The success toast is awaited first, then the Drive list's
        // refresh.
        overflow(screen, "Auto_FishMemo_Backup_.db", 1);
        waitFor(() -> main.getString(R.string.upload_successful).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> names(screen, R.id.drive_file_list).contains("Auto_FishMemo_Backup_.db"));
    }

    /** A Drive backup restores the trip and its catch. */
    @Test
    public void restoreADriveBackup() throws Exception {
        File photo = tripWithPhotographedCatch();
        start();
        BackupAndRestoreActivity screen = openBackups();
        backUpNow(screen, "Auto_FishMemo_Backup_.db");
        // Uploads through the activity's method directly, instead of through the overflow popup.
        screen.uploadBackupFile(new File(backupDir(), "Auto_FishMemo_Backup_.db"));
        ((ViewPager) screen.findViewById(R.id.backup_pager)).setCurrentItem(1);
        // Waiting for exactly one entry makes sure the restore below picks the only upload.
        waitFor(() -> names(screen, R.id.drive_file_list).size() == 1);
        loseData(photo);

        restore(screen, R.id.drive_file_list, "Auto_FishMemo_Backup_.db");
        waitFor(() -> snackbarShows(screen, R.string.restore_successful));
        assertDataBack();
    }

    // ---- rules ----

    /** No automatic backup before the interval has passed, nor when automatic backups are off. */
    @Test
    public void automaticBackupWaitsForItsIntervalAndSetting() throws Exception {
        AppSettings.getInstance().setAbInterval(1);
        // Six days is less than the weekly interval, so this launch must not back up.
        AppSettings.getInstance().setLastAutoBackup(DateTime.now().minusDays(6).getMillis());
        Robolectric.buildActivity(MainActivity.class).setup();
        AppSettings.getInstance().setAbInterval(0);
        // Automatic backups are turned off, and the second launch must not back up either.
        AppSettings.getInstance().setAutoBackups(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives any background backup time to write before the folder is checked, so a late write
        // is not missed.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(backupDir(), "Auto_FishMemo_Backup_.db").exists());
    }

    /** A zip restore is cancelled when the storage lacks room for it; the data stays as it was. */
    @Test
    public void zipRestoreNeedsFreeSpace() throws Exception {
        File photo = tripWithPhotographedCatch();
        AppSettings.getInstance().setAbIncludePhotos(true);
        start();
        BackupAndRestoreActivity screen = openBackups();
        backUpNow(screen, "Auto_FishMemo_Backup_.zip");
        loseData(photo);
        // Zero free and available blocks make the free-space check fail, so FileRestoreTask
        // cancels before unpacking.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);

        restore(screen, R.id.sd_card_file_list, "Auto_FishMemo_Backup_.zip");
        waitFor(() -> snackbarShows(screen, R.string.not_enough_space));
        // The trip stays deleted, and no result is set, because the restore never ran.
        assertNull(FishingDataStore.getLog("trip1"));
        assertNull(shadowOf(screen).getResultIntent());
    }

    /** Harmless mistake: restoring a Drive file that is not a backup says so and leaves the data as it was. */
    @Test
    public void restoringAFileThatIsNotABackup() throws Exception {
        tripWithPhotographedCatch();
        start();
        BackupAndRestoreActivity screen = openBackups();
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a backup".getBytes());
        }
        // The file is uploaded as if it were a backup. Its title ends in neither .zip nor .db, so
        // DriveRestoreTask reports it as an invalid backup.
        screen.uploadBackupFile(notes);
        ((ViewPager) screen.findViewById(R.id.backup_pager)).setCurrentItem(1);
        waitFor(() -> names(screen, R.id.drive_file_list).contains("notes.txt"));

        restore(screen, R.id.drive_file_list, "notes.txt");
        waitFor(() -> snackbarShows(screen, R.string.file_not_ready));
        // The trip is unchanged and no result is set, so nothing was restored.
        assertEquals("Morning trip", FishingDataStore.getLog("trip1").name);
        assertNull(shadowOf(screen).getResultIntent());
    }
}
