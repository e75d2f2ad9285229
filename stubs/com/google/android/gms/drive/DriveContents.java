/*
 * Stand-in for the old Google Drive Android API's DriveContents: new contents are written to a
 * scratch file that createFile moves into place; opened contents read the stored file.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final File file;
    private final boolean scratch;

    DriveContents(File file, boolean scratch) {
        this.file = file;
        this.scratch = scratch;
    }

    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void discard(GoogleApiClient client) {
        if (scratch) {
            file.delete();
        }
    }

    boolean commitTo(File target) {
        return scratch && file.isFile() && file.renameTo(target);
    }
}
