/*
 * Stand-in for the old Google Drive Android API's MetadataBuffer: a list of Metadata that is
 * emptied by release.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata>, Releasable {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    public Metadata get(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<Metadata> iterator() {
        return new ArrayList<>(items).iterator();
    }

    public Iterator<Metadata> singleRefIterator() {
        return iterator();
    }

    @Override
    public void release() {
        items.clear();
    }
}
