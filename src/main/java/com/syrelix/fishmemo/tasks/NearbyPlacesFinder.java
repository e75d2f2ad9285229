/*
 * Turns every saved fishing place within a fixed radius of a location into a Venue, so saved
 * places can be listed and sorted alongside online venues. findNearbyPlaces reads the full list
 * from FishingDataStore and measures each place against the given location. For each place in
 * range it copies name, id, coordinates and that distance into a new Venue.
 */
package com.syrelix.fishmemo.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.venues.Venue;

import java.util.ArrayList;
import java.util.List;

public class NearbyPlacesFinder extends AsyncTask<String, Void, Void> {

    public interface PlaceMarker {
    }

    public static ArrayList<Venue> findNearbyPlaces(Location location) {
        final List<Places> places = FishingDataStore.listPlaces();
        final int size = places.size();
        final ArrayList<Venue> arrayList = new ArrayList<>();
        double currentLat = location.getLatitude(), currentLong = location.getLongitude();
        for (int i = 0; i < size; i++) {
            double distance = ChartData.distanceMeters(new LatLng(currentLat, currentLong), new LatLng(places.get(i).lati, places.get(i).longi));
            // The bound is inclusive: a place whose ChartData.distanceMeters result is exactly
            // 10000 is kept, and one at 10000.5 is skipped.
            if (distance <= 10000) {
                Venue venue = new Venue();
                venue.setName(places.get(i).name);
                venue.setId(places.get(i).uId);
                venue.location.setLatitude(places.get(i).lati);
                venue.location.setLongitude(places.get(i).longi);
                // Storing the distance here lets PlacesMergeTask sort saved places together with
                // online venues.
                venue.location.setDistance(distance);
                arrayList.add(venue);
            }
        }

        return arrayList;
    }

    @Override
    protected Void doInBackground(String... strings) {
        throw new AbstractMethodError();
    }
}
