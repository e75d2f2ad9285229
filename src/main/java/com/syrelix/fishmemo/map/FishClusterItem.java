/*
 * Adapts one Fish to the clustering library as a map item. Its position is built once, in the
 * constructor, from the fish's lati and lng, and it has no title or snippet.
 */
package com.syrelix.fishmemo.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.syrelix.fishmemo.Fish;

public class FishClusterItem implements ClusterItem {
    LatLng position;
    Fish fish;

    public FishClusterItem(Fish fish) {
        this.fish = fish;
        position = new LatLng(fish.lati, fish.lng);
    }

    public Fish getFish() {
        return fish;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
