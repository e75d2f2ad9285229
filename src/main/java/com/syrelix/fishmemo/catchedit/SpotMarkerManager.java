/*
 * Keeps map markers in step with fishing spots stored in FishingDataStore. It pairs each Marker
 * with its Spot in the markers list, so either can be found from the other. The constructor chosen
 * sets the mode. The ones taking a MarkerManager put markers into a named collection, wire click,
 * drag and info-window handling, and load spots for a place or a log. The ones taking a GoogleMap
 * add markers straight to the map without this class's listeners. Spot dialog callbacks update,
 * delete or navigate through the same list, and dragging a marker moves its stored spot.
 */
package com.syrelix.fishmemo.catchedit;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.ui.IconGenerator;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.dialogs.SpotDialog;
import com.syrelix.fishmemo.models.Spot;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.DrawableTinter;

import java.util.ArrayList;
import java.util.List;

public class SpotMarkerManager implements GoogleMap.OnMarkerClickListener, SpotDialog.SpotListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener {
    private MarkerManager markerManager;
    private MarkerManager.Collection markerCollection;
    private IconGenerator iconGenerator;
    private Context context;
    private GoogleMap map;
    private String logUid, placeUid;
    private LayoutInflater inflater;
    private SpotMarkerListener listener;
    /**
     * Each entry pairs a marker with its spot; lookups are linear scans, by spot uid in one
     * direction and by marker id in the other.
     */
    ArrayList<Pair<Marker, Spot>> markers = new ArrayList<>();


    /**
     * Uses the shared place collection but loads nothing; markers appear later through addSpot or
     * addSpotMarker.
     */
    public SpotMarkerManager(SpotMarkerListener spotMarkerListener, Context context, GoogleMap map, MarkerManager markerManager, LayoutInflater layoutInflater) {
        listener = spotMarkerListener;
        iconGenerator = new IconGenerator(context);
        this.context = context;
        this.map = map;
        this.markerManager = markerManager;
        inflater = layoutInflater;
        // A collection is created only when none of that name exists; otherwise the existing one
        // is reused.
        if (this.markerManager.getCollection("placeSpotsCollection") == null) {
            markerCollection = this.markerManager.newCollection("placeSpotsCollection");
        } else {
            markerCollection = this.markerManager.getCollection("placeSpotsCollection");
        }
        initMapListeners();
    }

    /**
     * Draws spots directly on the map; no collection, listener or inflater is set, so methods that
     * go through markerCollection need one of the collection-based constructors.
     */
    public SpotMarkerManager(Context context, GoogleMap map, String logUid) {
        iconGenerator = new IconGenerator(context);
        this.context = context;
        this.map = map;
        loadPlaceSpotsIntoMap(logUid);
    }

    /**
     * Place-editing mode: placeUid is kept for addPlaceSpot and updateMarker. initMapListeners
     * must run before loading, because it creates the icon generator that createMarker uses.
     */
    public SpotMarkerManager(LayoutInflater inflater, Context context, String placeUid, MarkerManager manager, SpotMarkerListener listener) {
        this.listener = listener;
        this.context = context;
        this.inflater = inflater;
        this.placeUid = placeUid;
        this.markerManager = manager;
        if (this.markerManager.getCollection("placeSpotsCollection") == null) {
            markerCollection = this.markerManager.newCollection("placeSpotsCollection");
        } else {
            markerCollection = this.markerManager.getCollection("placeSpotsCollection");
        }
        initMapListeners();
        loadPlaceSpots(placeUid);
    }

    public SpotMarkerManager(GoogleMap map, Context context, String placeUid) {
        iconGenerator = new IconGenerator(context);
        this.context = context;
        this.map = map;
        reloadPlaceSpots(placeUid);
    }

    /**
     * Log mode uses its own collection name, so its markers and listeners stay separate from the
     * place collection.
     */
    public SpotMarkerManager(Context context, LayoutInflater inflater, String logUid, MarkerManager manager, SpotMarkerListener listener) {
        this.listener = listener;
        this.context = context;
        this.inflater = inflater;
        this.markerManager = manager;
        this.logUid = logUid;
        if (this.markerManager.getCollection("spotMarkerCollection") == null) {
            markerCollection = this.markerManager.newCollection("spotMarkerCollection");
        } else {
            markerCollection = this.markerManager.getCollection("spotMarkerCollection");
        }
        initMapListeners();
        loadLogSpots(logUid);
    }

    public interface SpotMarkerListener {
        void onNavigateToSpot(LatLng latlng);
        void onSpotInfoClick(Marker marker, Spot spot);
        void onSpotUpdated();
        void onSpotRemoved();
    }

    /**
     * Re-renders a spot's marker after an edit. When the spot is still stored, place mode removes
     * the marker of a spot with no place uid. Log mode removes the marker of a spot with no place
     * uid that belongs to another log. Otherwise the icon and title are rebuilt and the info
     * window is reopened.
     */
    private void updateMarker(Marker marker, Spot spot) {
        Spot spot2 = FishingDataStore.getSpot(spot.getUid());
        if (spot2 != null) {
            if (marker != null && placeUid != null) {
                if (spot.getPlaceUid() == null) {
                    marker.remove();
                    return;
                }
            } else if (logUid != null) {
                // Reached with a null marker when placeUid is null, so the marker is checked
                // first.
                if (marker != null && spot.getPlaceUid() == null && !spot.getLogUid().equals(logUid)) {
                    marker.remove();
                    return;
                }
            }
        }
        DebugLog.debug("updateMarker: " + marker);
        if (marker != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(DrawableTinter.tintDrawableFromResource(AppUtils.spotIconRes(spot.getIcon()), AppUtils.colorResForIndex(spot.getIconColor())));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(24), AppUtils.dpToPx(24)));
            iconGenerator.setContentView(imageView);
            iconGenerator.setBackground(null);
            iconGenerator.makeIcon();
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
            String title = spot.getTitle();
            if (title == null || title.equals("")) {
                title = context.getString(R.string.untitled);
            }
            marker.setTitle(title);
            marker.showInfoWindow();
        }
    }

    /**
     * Builds a 24dp icon tinted by the spot's icon and color index, with no bubble background. It
     * adds a draggable marker titled with the spot title, or the localized untitled text when that
     * is empty. The caller must add the result to markers to make it findable.
     */
    private Marker createMarker(LatLng location, Spot spot) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(DrawableTinter.tintDrawableFromResource(AppUtils.spotIconRes(spot.getIcon()), AppUtils.colorResForIndex(spot.getIconColor())));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(24), AppUtils.dpToPx(24)));
        iconGenerator.setContentView(imageView);
        iconGenerator.setBackground(null);
        String title = spot.getTitle();
        if (title == null || title.equals("")) {
            title = context.getString(R.string.untitled);
        }
        return markerCollection.addMarker(new MarkerOptions().position(location).title(title).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon())));
    }

    private void addEntry(Marker marker, Spot spot) {
        markers.add(new Pair<>(marker, spot));
    }

    /**
     * Clears only the list, not markers already on the map, then adds an untitled marker for each
     * spot that listSpotsForLog returns for the given uid.
     */
    public void loadPlaceSpotsIntoMap(String placeUid) {
        markers.clear();
        List<Spot> spotList = FishingDataStore.listSpotsForLog(placeUid);

        for (int i = 0; i < spotList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(DrawableTinter.tintDrawableFromResource(AppUtils.spotIconRes(spotList.get(i).getIcon()), AppUtils.colorResForIndex(spotList.get(i).getIconColor())));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(24), AppUtils.dpToPx(24)));
            iconGenerator.setContentView(imageView);
            iconGenerator.setBackground(null);
            addEntry(
                    map.addMarker(new MarkerOptions().position(new LatLng(spotList.get(i).getLatitude(), spotList.get(i).getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon())))
            , spotList.get(i));
        }
    }

    /**
     * Matches by uid, so an edited Spot object still finds its marker; returns null when the spot
     * is not tracked.
     */
    private Marker findMarker(Spot spot) {
        for (Pair<Marker, Spot> inner : markers) {
            if (inner.second.getUid().equals(spot.getUid())) {
                return inner.first;
            }
        }

        return null;
    }

    /**
     * Matches by marker id; returns null for markers not in the list.
     */
    private Spot findSpot(Marker marker) {
        for (Pair<Marker, Spot> inner : markers) {
            if (inner.first.getId().equals(marker.getId())) {
                return inner.second;
            }
        }

        return null;
    }

    /**
     * Also creates the icon generator, which the collection constructors rely on before drawing
     * markers. Returning null from getInfoWindow keeps the default frame, and only the contents
     * come from the spot layout showing the title.
     */
    private void initMapListeners() {
        iconGenerator = new IconGenerator(context);
        markerCollection.setOnMarkerClickListener(this);
        markerCollection.setOnMarkerDragListener(this);
        markerCollection.setOnInfoWindowClickListener(this);
        markerCollection.setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View root = inflater.inflate(R.layout.info_window_spot, null);
                ((TextView) root.findViewById(R.id.spot_title)).setText(marker.getTitle());
                return root;
            }
        });
    }

    /**
     * Replaces the list with one marker per spot of the place; markers already drawn are not
     * removed here.
     */
    private void loadPlaceSpots(String placeUid) {
        markers.clear();
        List<Spot> items = FishingDataStore.listSpotsForPlace(placeUid);
        for (int i = 0; i < items.size(); i++) {
            addEntry(
                    createMarker(new LatLng(items.get(i).getLatitude(), items.get(i).getLongitude()), items.get(i))
            , items.get(i));
        }

    }

    /**
     * Removes every tracked marker from the map before forgetting it, unlike the load methods,
     * which only clear the list.
     */
    public void clearMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).first.remove();
        }
        markers.clear();
    }

    @Override
    public void navigateToSpot(LatLng spot) {
        if (listener != null) {
            listener.onNavigateToSpot(spot);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        listener.onSpotInfoClick(marker, findSpot(marker));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    @Override
    public void onMarkerDrag(Marker marker) { }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        Spot spot = findSpot(marker);
        if (spot != null) FishingDataStore.moveSpot(spot, marker.getPosition());
    }

    @Override
    public void onMarkerDragStart(Marker marker) { }

    @Override
    public void deleteSpot(Spot spot) {
        Marker toRemove = findMarker(spot);
        removeEntry(new Pair<>(toRemove, spot));
        if (toRemove != null) toRemove.remove();
        if (listener != null) listener.onSpotRemoved();
    }

    /**
     * Gives every tracked spot the place uid and saves it, then forgets the entries; their markers
     * stay on the map.
     */
    public void assignPlace(String placeUid) {
        for (Pair<Marker, Spot> spotEntry : markers) {
            spotEntry.second.setPlaceUid(placeUid);
            spotEntry.second.save();
        }
        markers.clear();
    }

    /**
     * Creates an in-memory spot with a random id and shows its marker. Unlike addLogSpot and
     * addPlaceSpot, it is not created through FishingDataStore, so it is stored only if a later
     * call such as assignPlace saves it.
     */
    public Spot addSpot(LatLng location) {
        Spot spot = new Spot(AppUtils.generateRandomId(), location.latitude, location.longitude);
        Marker newMarker = createMarker(location, spot);
        addEntry(newMarker, spot);
        newMarker.showInfoWindow();
        return spot;
    }

    private void removeEntry(Pair<Marker, Spot> pair) {
        markers.remove(pair);
    }

    @Override
    public void updateSpot(Spot newSpot) {
        Marker marker = findMarker(newSpot);
        updateMarker(marker, newSpot);
        if (listener != null) listener.onSpotUpdated();
    }

    /**
     * Creates the spot in the store under this instance's logUid, then draws and tracks it with
     * its info window open.
     */
    public void addLogSpot(LatLng location) {
        Spot spot = FishingDataStore.createSpot(location.latitude, location.longitude, logUid);
        Marker marker = createMarker(location, spot);
        addEntry(marker, spot);
        marker.showInfoWindow();
    }

    private void loadLogSpots(String logUid) {
        markers.clear();
        List<Spot> spotList = FishingDataStore.listSpotsForLog(logUid);
        for (int i = 0; i < spotList.size(); i++) {
            addEntry(
                    createMarker(new LatLng(spotList.get(i).getLatitude(), spotList.get(i).getLongitude()), spotList.get(i))
            , spotList.get(i));
        }
    }

    /**
     * Same as addLogSpot, but the spot is created for this instance's placeUid.
     */
    public void addPlaceSpot(LatLng location) {
        Spot spot = FishingDataStore.createSpotForPlace(location.latitude, location.longitude, placeUid);
        Marker marker = createMarker(location, spot);
        addEntry(marker, spot);
        marker.showInfoWindow();
    }

    /**
     * Unlike loadPlaceSpotsIntoMap, removes existing markers first, so repeated calls do not stack
     * duplicate markers.
     */
    public void reloadPlaceSpots(String placeUid) {
        clearMarkers();
        List<Spot> spotList = FishingDataStore.listSpotsForPlace(placeUid);

        for (int i = 0; i < spotList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(DrawableTinter.tintDrawableFromResource(AppUtils.spotIconRes(spotList.get(i).getIcon()), AppUtils.colorResForIndex(spotList.get(i).getIconColor())));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(24), AppUtils.dpToPx(24)));
            iconGenerator.setContentView(imageView);
            iconGenerator.setBackground(null);
            addEntry(
                    map.addMarker(new MarkerOptions().position(new LatLng(spotList.get(i).getLatitude(), spotList.get(i).getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))),
                    spotList.get(i));
        }
    }

    /**
     * Extends the caller's bounds with every tracked marker position; with an empty list the
     * builder is left unchanged.
     */
    public void includeMarkers(LatLngBounds.Builder bounds) {
        for (int i = 0; i < markers.size(); i++) {
            bounds.include(markers.get(i).first.getPosition());
        }
    }

    /**
     * Draws and tracks an existing spot without opening its info window.
     */
    public void addSpotMarker(Spot item) {
        Marker marker = createMarker(new LatLng(item.getLatitude(), item.getLongitude()), item);
        addEntry(marker, item);
    }
}
