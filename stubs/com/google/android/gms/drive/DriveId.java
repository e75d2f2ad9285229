/*
 * Stand-in for the old Google Drive Android API's DriveId: names one entry of the local "Drive"
 * folder kept by LocalDrive.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(file);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "DriveId:" + file.getName();
    }
}
