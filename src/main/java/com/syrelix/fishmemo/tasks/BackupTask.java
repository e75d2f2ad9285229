/*
 * Runs one automatic backup off the main thread and reports the outcome on it. A settings flag
 * picks between two paths. One zips the database together with the photo folder and first requires
 * mounted external storage; the other copies the database file alone. Either path returns the
 * written file or null. onPostExecute turns that into a toast and, only on success, records the
 * current time as the last automatic backup.
 */
package com.syrelix.fishmemo.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.ZipHelper;

import java.io.File;

import org.joda.time.DateTime;

public class BackupTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        File target;
        if (AppSettings.getInstance().getAbIncludePhotos(false)) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return false;
            }
            target = backupAsZip();
        } else {
            target = backupToExternal();
        }
        boolean result = target != null;
        return result;
    }

    // database only, without photos
    private File backupToExternal() {
        // Any exception from storage access or the copy is printed and ends in null, which counts
        // as a failed run.
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                // Both backup kinds go into this same folder on external storage, which is created
                // on first use.
                File fileFolder = new File(sd, "FishMemo_backups");

                if (!fileFolder.exists())
                    fileFolder.mkdirs();

                File source = new File(MyApp.getInstance().getRepository().getDB().getPath());
                // The name has no varying part, so every run writes to the same file path.
                File target = new File(fileFolder,
                        "Auto_FishMemo_Backup_" + ".db");

                // If the database file is missing nothing is copied and null is returned, so the
                // run counts as a failure.
                if (source.exists()) {
                    AppUtils.copyFile(source, target);
                    return target;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    // database and photos
    private File backupAsZip() {
        File sd = Environment.getExternalStorageDirectory();

        ZipHelper zip = new ZipHelper();
        // The database is queued before zipping so it ends up inside the archive together with the
        // photo folder (AppUtils.galleryDir).
        zip.setRootFolder(MyApp.getInstance().getRepository().getDB().getPath());

        if (sd.canWrite()) {
            File fileFolder = new File(sd, "FishMemo_backups");

            if (!fileFolder.exists())
                fileFolder.mkdirs();

            File target = new File(fileFolder,
                    "Auto_FishMemo_Backup_" + ".zip");

            AppUtils.ensureGalleryDir();
            // ensureGalleryDir runs first so the photo folder exists when zipFiles reads it; a
            // false result from zipFiles counts as failure.
            if (zip.zipFiles(AppUtils.galleryDir.getPath(), target.getPath())) {
                return target;
            }
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            Toast.makeText(MyApp.getInstance(), MyApp.getInstance().getString(R.string.auto_backup_successful), Toast.LENGTH_LONG).show();
            // Stored as epoch milliseconds, and only after a successful run.
            AppSettings.getInstance().setLastAutoBackup(DateTime.now().getMillis());
        } else {
            Toast.makeText(MyApp.getInstance(), MyApp.getInstance().getString(R.string.auto_backup_failed), Toast.LENGTH_LONG).show();
        }
    }
}
