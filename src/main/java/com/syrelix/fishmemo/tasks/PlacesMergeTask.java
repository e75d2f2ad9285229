/*
 * Builds one list of places near a location, sorted by distance, from an online venue search and
 * the user's saved places that are within range. doInBackground parses the online response into
 * cachedPlaces and gets saved places from NearbyPlacesFinder. It drops online entries whose name
 * matches a saved place, then merges both lists and sorts them by ascending distance.
 * onPostExecute hands sortedPlaces and the original location to the callback on the main thread.
 */
package com.syrelix.fishmemo.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.syrelix.fishmemo.venues.FoursquareVenueSearch;
import com.syrelix.fishmemo.venues.Venue;
import com.syrelix.fishmemo.venues.VenueResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlacesMergeTask extends AsyncTask<Void, Void, Void> {
    private ArrayList<Venue> cachedPlaces, sortedPlaces;
    private final Location location;
    private final PlacesCallback callback;

    public PlacesMergeTask(PlacesCallback callback, Location location) {
        this.location = location;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String response = FoursquareVenueSearch.searchVenues(location.getLatitude(), location.getLongitude(), 0, "");
        // A null response leaves cachedPlaces null. The duplicate check and the merge then skip
        // the online list, so only saved places are returned.
        if (response != null) {
            VenueResponseParser parser = new VenueResponseParser();
            cachedPlaces = parser.parseVenues(response);
        }
        ArrayList<Venue> offlinePlaces = NearbyPlacesFinder.findNearbyPlaces(location);

        // Drop online results that duplicate a saved place with the same name
        for(int i=0; i < offlinePlaces.size() && cachedPlaces!=null; i++) {
            String offlineName = offlinePlaces.get(i).getName();

            // Only the first online entry with a matching name is removed. For example, saved [A]
            // and online [A, C, A] leave online [C, A].
            for(int j=0; j<cachedPlaces.size(); j++) {
                String cachedName = cachedPlaces.get(j).getName();
                if(offlineName.equals(cachedName)) {
                    cachedPlaces.remove(j);
                    break;
                }
            }
        }
        sortedPlaces = new ArrayList<>();
        if(cachedPlaces!=null) {
            sortedPlaces.addAll(cachedPlaces);
            // Both source lists are emptied once copied, so sortedPlaces holds the only merged
            // result passed on.
            cachedPlaces.clear();
        }
        sortedPlaces.addAll(offlinePlaces);
        offlinePlaces.clear();

        // Ascending by the distance stored on each venue's location, so both sources must measure
        // from the same point. Saved places get their distance in NearbyPlacesFinder.
        Collections.sort(sortedPlaces, new Comparator<Venue>() {
            @Override
            public int compare(Venue venue, Venue venue2) {
                return Double.compare(venue.location.getDistance(), venue2.location.getDistance());
            }
        });
        return null;
    }

    public interface PlacesCallback {
        void onPlacesLoaded(ArrayList<Venue> sortedPlaces, Location currentLocation);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        callback.onPlacesLoaded(sortedPlaces, location);
    }
}
