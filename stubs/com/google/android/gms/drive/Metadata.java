/*
 * Stand-in for the old Google Drive Android API's Metadata, read from an entry of the local
 * "Drive" folder kept by LocalDrive.
 */
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {

    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return LocalDrive.titleOf(file);
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public Date getCreatedDate() {
        return new Date(LocalDrive.createdOf(file));
    }

    public long getFileSize() {
        return file.isFile() ? file.length() : 0L;
    }
}
