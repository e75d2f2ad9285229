/*
 * Stand-in for the old Google Drive Android API's DriveFile: a file of the local "Drive" folder
 * kept by LocalDrive; open gives its contents for reading.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;

public class DriveFile extends DriveResource {

    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(File file) {
        super(file);
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        if (!file.isFile()) {
            return LocalDrive.failed();
        }
        if (listener != null) {
            listener.onProgress(file.length(), file.length());
        }
        return LocalDrive.done(new LocalDrive.LocalResult().contents(new DriveContents(file, false)));
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
