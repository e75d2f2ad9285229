/*
 * Finds and restores backups. Backups live in the FishMemo_backups folder of external storage,
 * where BackupTask writes them: a ".db" file is a copy of the database, a ".zip" holds the
 * database and the photos (ZipHelper). FileRestoreTask restores a file from storage and
 * DriveRestoreTask one from Google Drive, each off the UI thread, reporting to its callback.
 */
package com.syrelix.fishmemo.utils;

import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResource;
import com.syrelix.fishmemo.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupUtils {

    private static final String BACKUP_FOLDER = "FishMemo_backups";

    /**
     * The ".db" and ".zip" files of the backup folder, newest first; empty when the folder is
     * missing or can't be read.
     */
    public static List<File> listBackups() {
        List<File> backups = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (file.getName().endsWith(".db") || file.getName().endsWith(".zip"))) {
                    backups.add(file);
                }
            }
        }
        Collections.sort(backups, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return backups;
    }

    /**
     * Copies a database backup over the app's database file. Returns false when the file is
     * missing or the copy fails.
     */
    public static boolean restoreFromPath(String path) {
        File source = new File(path);
        if (!source.isFile()) {
            return false;
        }
        try {
            File target = new File(MyApp.getInstance().getRepository().getDB().getPath());
            AppUtils.copyFile(source, target);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Restores a zip backup from storage with ZipHelper. It is cancelled when the storage lacks
     * room for the backup.
     */
    public static class FileRestoreTask extends AsyncTask<Void, Void, Boolean> {

        public interface FileRestoreCallback {
            void onRestoreStarted();

            void onRestoreCancelled();

            void onRestoreFinished(boolean success);
        }

        private final FileRestoreCallback callback;
        private final File file;

        public FileRestoreTask(FileRestoreCallback callback, File file) {
            this.callback = callback;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            callback.onRestoreStarted();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!AppUtils.hasFreeSpace(file.length())) {
                cancel(true);
                return false;
            }
            try {
                ZipHelper.restoreBackup(file);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            callback.onRestoreCancelled();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            callback.onRestoreFinished(success);
        }
    }

    /**
     * Restores a backup file from Google Drive: a ".zip" is unpacked from the Drive stream with
     * ZipHelper, a ".db" is copied to a scratch file and restored with restoreFromPath. Any other
     * title, or a file whose metadata or contents can't be read, is an invalid backup. It is
     * cancelled when the storage lacks room for the backup.
     */
    public static class DriveRestoreTask extends AsyncTask<Void, Void, Integer> {

        public interface DriveRestoreCallback {
            void onRestoreStarted();

            void onRestoreCancelled();

            void onRestoreFinished(boolean success);

            void onInvalidBackup();
        }

        private static final int RESULT_FAILED = 0;
        private static final int RESULT_SUCCESS = 1;
        private static final int RESULT_INVALID = 2;

        private final DriveRestoreCallback callback;
        private final GoogleApiClient client;
        private final DriveFile file;

        public DriveRestoreTask(DriveRestoreCallback callback, GoogleApiClient client, DriveFile file) {
            this.callback = callback;
            this.client = client;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            callback.onRestoreStarted();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            DriveResource.MetadataResult metadataResult = file.getMetadata(client).await();
            if (!metadataResult.getStatus().isSuccess()) {
                return RESULT_INVALID;
            }
            String title = metadataResult.getMetadata().getTitle();
            boolean isZip = title.endsWith(".zip");
            if (!isZip && !title.endsWith(".db")) {
                return RESULT_INVALID;
            }
            if (!AppUtils.hasFreeSpace(metadataResult.getMetadata().getFileSize())) {
                cancel(true);
                return RESULT_FAILED;
            }
            DriveApi.DriveContentsResult contentsResult =
                    file.open(client, DriveFile.MODE_READ_ONLY, null).await();
            if (!contentsResult.getStatus().isSuccess()) {
                return RESULT_INVALID;
            }
            DriveContents contents = contentsResult.getDriveContents();
            try {
                if (isZip) {
                    ZipHelper.restoreBackupStream(contents.getInputStream());
                    return RESULT_SUCCESS;
                }
                File scratch = File.createTempFile("drive_restore", ".db", MyApp.getInstance().getCacheDir());
                try {
                    InputStream in = contents.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(scratch);
                        try {
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    boolean restored = restoreFromPath(scratch.getPath());
                    return restored ? RESULT_SUCCESS : RESULT_FAILED;
                } finally {
                    scratch.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return RESULT_FAILED;
            } finally {
                contents.discard(client);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onRestoreCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == RESULT_INVALID) {
                callback.onInvalidBackup();
            } else {
                callback.onRestoreFinished(result == RESULT_SUCCESS);
            }
        }
    }
}
