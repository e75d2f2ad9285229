/*
 * Stand-in for the old Google Drive Android API's DriveFolder: a directory of the local "Drive"
 * folder kept by LocalDrive.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

import java.io.File;

public class DriveFolder extends DriveResource {

    DriveFolder(File file) {
        super(file);
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return queryChildren(client, null);
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        if (!file.isDirectory()) {
            return LocalDrive.failed();
        }
        return LocalDrive.done(new LocalDrive.LocalResult()
                .buffer(new MetadataBuffer(LocalDrive.children(file, query, false))));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        // Makes a local folder named by its creation millis and title, not a folder on Drive.
        File folder = LocalDrive.newEntry(file, changeSet.getTitle());
        if (!folder.mkdirs()) {
            return LocalDrive.failed();
        }
        return LocalDrive.done(new LocalDrive.LocalResult().folder(new DriveFolder(folder)));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        File target = LocalDrive.newEntry(file, changeSet.getTitle());
        // Commits by renaming the scratch file, so contents that came from open cannot be
        // committed and give a failed result.
        if (!contents.commitTo(target)) {
            return LocalDrive.failed();
        }
        return LocalDrive.done(new LocalDrive.LocalResult().file(new DriveFile(target)));
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }
}
