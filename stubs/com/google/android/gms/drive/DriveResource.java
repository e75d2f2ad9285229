/*
 * Stand-in for the old Google Drive Android API's DriveResource: a file or folder of the local
 * "Drive" folder kept by LocalDrive.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.File;

public class DriveResource {

    final File file;

    DriveResource(File file) {
        this.file = file;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        if (!file.exists()) {
            return LocalDrive.failed();
        }
        return LocalDrive.done(new LocalDrive.LocalResult().metadata(new Metadata(file)));
    }

    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
