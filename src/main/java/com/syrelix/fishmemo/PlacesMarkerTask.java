/*
 * Loads all stored places on a background thread. Back on the main thread, it adds one green
 * marker per place, titled with the place name. The map is cleared before loading starts, and the
 * markers and a marker-to-place-id map go to the listener.
 */
package com.syrelix.fishmemo;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

public class PlacesMarkerTask extends AsyncTask<String, Void, Void> {
    public interface OnMarkersReadyListener{void onMarkersReady(Marker[] markers,HashMap<Marker, String> ids);}
    private List<Places> places;
    private int placeCount=0;
    /**
     * Maps each created marker to its place's uId; handed to the listener as is.
     */
    private HashMap<Marker, String> markerIds=new HashMap<>();
    private GoogleMap map;
    private OnMarkersReadyListener listener;
    public PlacesMarkerTask(OnMarkersReadyListener listener, GoogleMap map) {
        super();
        this.map=map;
        this.listener=listener;
    }
    @Override
    protected Void doInBackground(String... params) {
        places = FishingDataStore.listPlaces();
        // The count is kept so onPostExecute sizes the marker array to match the list.
        placeCount=places.size();
        return null;
    }
    @Override
    protected void onPostExecute(Void requestResult) {
        super.onPostExecute(requestResult);
        Marker[] markers=new Marker[placeCount];
        for(int i=0;i<placeCount;i++) {
            markers[i]=map.addMarker(new MarkerOptions().position(new LatLng(places.get(i).lati, places.get(i).longi))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .title(places.get(i).name));
            markerIds.put(markers[i], places.get(i).uId);
        }
        listener.onMarkersReady(markers,markerIds);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the load, removing earlier markers so a rerun does not
        // add duplicates.
        if(map!=null)map.clear();
    }
}
