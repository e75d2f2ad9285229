/*
 * Uploads one local file into a FishMemo_backups folder at the root of Google Drive, creating that
 * folder if needed. doInBackground blocks on each Drive call in order: it opens new empty contents
 * and copies the file's bytes into them. It then finds or creates the folder, creates a file there
 * with the local file's name holding those contents, and reads back its metadata. Any failure
 * returns null, and onPostExecute turns the result into a success flag for the callback, which is
 * also told when the upload starts.
 */
package com.syrelix.fishmemo.tasks;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class DriveUploadTask extends AsyncTask<String, Integer, Metadata> {
    DriveUploadCallback callback;
    private final GoogleApiClient client;
    private final File file;

    public interface DriveUploadCallback {
        void onUploadStarted();
        void onUploadProgress(int progress);
        void onUploadResult(boolean success);
    }

    public DriveUploadTask(GoogleApiClient client, DriveUploadCallback callback, File file) {
        this.file = file;
        this.client = client;
        this.callback = callback;
    }

    private GoogleApiClient getClient() {
        return this.client;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onUploadStarted();
    }

    @Override
    protected Metadata doInBackground(String... paths) {
        // With no file there is nothing to upload, so the callback later receives false.
        if (file == null) {
            return null;
        }
        // Create new file contents resource...
        DriveApi.DriveContentsResult contentsResult =
                Drive.DriveApi.newDriveContents(getClient()).await();
        if (!contentsResult.getStatus()
                .isSuccess()) {
            return null;
        }
        // Write the file to the new file contents resource...
        DriveContents newContents = contentsResult.getDriveContents();
        OutputStream outputStream = newContents.getOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at end of file. For example, a
            // 2500-byte file is written as 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            in.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(outputStream);
            newContents.discard(getClient());
            return null;
        }
        // Find or create the backup folder, then create the file in it...
        DriveApi.MetadataBufferResult folderExistsResult =
                Drive.DriveApi.getRootFolder(getClient()).queryChildren(getClient(),
                        new Query.Builder()
                                .addFilter(Filters.eq(SearchableField.TITLE, "FishMemo_backups"))
                                .build()
                ).await();
        if (!folderExistsResult.getStatus().isSuccess()) {
            newContents.discard(getClient());
            return null;
        }
        // Only direct children of the root folder are searched, and when several share the title
        // the first one is used.
        MetadataBuffer queryDataBuffer = folderExistsResult.getMetadataBuffer();
        Iterator<Metadata> metadataIterator = queryDataBuffer.iterator();
        DriveId folderId = null;

        if (metadataIterator.hasNext()) {
            Metadata folderExists = metadataIterator.next();
            DebugLog.debug("folderExists: " + folderExists.getTitle() + " folderId: " + folderExists.getDriveId());
            folderId = folderExists.getDriveId();
        }
        // The buffer is released once the id is read, since only folderId is needed afterwards.
        queryDataBuffer.release();
        if (folderId == null) {
            // The new folder is created under root, where the query above looks, so later uploads
            // reuse it. Its id is taken from the metadata read back after creation.
            MetadataChangeSet changeSet =
                    new MetadataChangeSet.Builder()
                            .setTitle("FishMemo_backups")
                            .build();
            DriveFolder.DriveFolderResult folderResult = Drive.DriveApi.getRootFolder(getClient()).createFolder(getClient(), changeSet).await();
            if (!folderResult.getStatus().isSuccess()) {
                newContents.discard(getClient());
                return null;
            }
            DriveResource.MetadataResult folderMetadataResult = folderResult.getDriveFolder().getMetadata(getClient()).await();
            if (!folderMetadataResult.getStatus().isSuccess()) {
                newContents.discard(getClient());
                return null;
            }
            Metadata metadata = folderMetadataResult.getMetadata();
            folderId = metadata.getDriveId();
        }
        MetadataChangeSet metadataChangeSet =
                new MetadataChangeSet.Builder()
                        .setTitle(file.getName())
                        .build();
        DriveFolder folder = folderId.asDriveFolder();
        if (folder != null) {
            // A new file is created on every upload, and an existing backup with the same name is
            // left in place, not replaced.
            DriveFolder.DriveFileResult driveFileResult = folder.createFile(getClient(), metadataChangeSet, newContents).await();
            if (!driveFileResult.getStatus().isSuccess()) {
                return null;
            } else {
                DriveResource.MetadataResult createdFileResult = driveFileResult.getDriveFile().getMetadata(getClient())
                        .await();
                if (!createdFileResult.getStatus().isSuccess()) return null;
                return createdFileResult.getMetadata();
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        callback.onUploadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Metadata result) {
        super.onPostExecute(result);
        // The callback receives true only when the created file's metadata was read back. It is
        // told before the result is logged.
        callback.onUploadResult(result != null);

        if (result == null) {
            DebugLog.debug("Error while creating the file.");
            return;
        }
        DebugLog.debug("File created: " + result.getDriveId());
    }
}
