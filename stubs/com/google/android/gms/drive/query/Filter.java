/*
 * Stand-in for the old Google Drive Android API's query Filter: a test on one entry's Metadata.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
