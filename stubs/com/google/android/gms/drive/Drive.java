/*
 * Stand-in for the old Google Drive Android API entry point: Drive.DriveApi is a working
 * replacement that keeps the "Drive" files in a local folder (see LocalDrive).
 */
package com.google.android.gms.drive;

public final class Drive {

    public static final DriveApi DriveApi = new LocalDrive();

    private Drive() {
    }
}
