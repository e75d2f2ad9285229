/*
 * Stand-in for the old Google Drive Android API's Filters: equality on a searchable field.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class Filters {

    private Filters() {
    }

    public static Filter eq(final SearchableField field, final String value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                return value.equals(field.valueOf(metadata));
            }
        };
    }
}
