/*
 * Stand-in for the old Google Drive Android API's SearchableField: the title field only.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class SearchableField {

    public static final SearchableField TITLE = new SearchableField();

    private SearchableField() {
    }

    Object valueOf(Metadata metadata) {
        return metadata.getTitle();
    }
}
