/*
 * Manages one editable "current" marker on a Google map, plus spot markers, and reacts to map
 * taps, marker taps, drags, camera moves and address searches. A map tap or a search places or
 * moves the current marker and shows the panel through SpotPanelListener. Tapping a marker held in
 * the markers list turns it into the current marker, tinted and draggable. Camera changes pass
 * through a Handler debounce before reaching onCameraTargetChanged. Spots are created through a
 * lazily built SpotMarkerManager and kept in pointList; saveState and restoreState carry them
 * across a Bundle, together with the marker position, the zoom and an open spot dialog's tag. New
 * markers are added only when view.isInBounds accepts the position and the map is ready.
 */
package com.syrelix.fishmemo.map2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.catchedit.SpotMarkerManager;
import com.syrelix.fishmemo.dialogs.SpotDialog;
import com.syrelix.fishmemo.map.MapController;
import com.syrelix.fishmemo.models.Spot;
import com.syrelix.fishmemo.tasks.NearbyPlacesFinder;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MapMarkerController implements
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        NearbyPlacesFinder.PlaceMarker,
        SpotMarkerManager.SpotMarkerListener {

    /**
     * Callbacks that hide the marker panel or show it at a map coordinate; addMarkerAt and
     * selectMarker both call showPanel and then showPanelAt.
     */
    public interface SpotPanelListener {
        void hidePanel();
        void showPanelAt(LatLng latLng);
        void showPanel();
    }

    /**
     * The stored marker chosen by tapping; deselectMarker restores its tint but keeps this
     * reference.
     */
    private Marker selectedMarker;
    /**
     * The one marker the user edits: either a newly added marker or the selected stored marker,
     * and null when there is none.
     */
    private Marker currentMarker;
    /**
     * Markers that onMarkerClick treats as selectable and that containsCurrentMarker searches by
     * id.
     */
    private List<Marker> markers = new ArrayList<>();

    private SpotMarkerManager spotDialogPresenter;
    /**
     * Spots added or restored in this session; saveState writes them to the Bundle only when the
     * list is non-empty.
     */
    private ArrayList<Spot> pointList;
    private SpotDialog spotDialog;

    /**
     * True from selectMarker until the next map tap, which then clears the view title so the new
     * marker gets the default name.
     */
    private boolean markerSelected = false;

    private MapController mapWrapper;
    private LatLng lastCameraTarget;
    private Handler handler;
    private Runnable cameraUpdater = new Runnable() {
        @Override
        public void run() {
            onCameraTargetChanged(lastCameraTarget);
        }
    };

    private MapMarkerView view;
    private Context context;
    private SpotPanelListener panel;

    public MapMarkerController(SpotPanelListener panel, MapMarkerView view, MapController wrapper, Context context) {
        this.panel = panel;
        this.context = context;
        this.view = view;
        mapWrapper = wrapper;

        // A Handler built without arguments binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        handler = new Handler();
        wrapper.setCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Each change cancels the pending update and re-posts it 1000 ms later; changes at
                // 0, 300 and 600 ms yield a single call at 1600 ms that carries the 600 ms target.
                handler.removeCallbacks(cameraUpdater);
                lastCameraTarget = cameraPosition.target;
                handler.postDelayed(cameraUpdater, 1000);
            }
        });
        wrapper.setMarkerClickListener(this);
        wrapper.setMapClickListener(this);
        wrapper.setMarkerDragListener(this);
    }

    /**
     * Receives the settled camera target from cameraUpdater; it is empty here and public, so a
     * subclass can react to it.
     */
    public void onCameraTargetChanged(LatLng cameraTarget) {
    }

    /**
     * Retitles the marker and reveals its info window only for a newly added marker; a selected
     * stored marker, found in markers by id, keeps its title. An empty title becomes the default
     * new-place text.
     */
    public void updateMarkerTitle(String title) {
        if (currentMarker != null){
            if (!containsCurrentMarker()) {
                currentMarker.setTitle(titleOrDefault(title));
                if (!currentMarker.isInfoWindowShown()) {
                    currentMarker.showInfoWindow();
                }
            }
        }
    }

    /**
     * Maps an empty string to the new_place_text resource; the argument must not be null, because
     * equals is called on it.
     */
    private String titleOrDefault(String titleExtra) {
        if (titleExtra.equals("")) {
            return context.getString(R.string.new_place_text);
        }
        return titleExtra;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The title of the stored marker being left must not carry over to the marker about to be
        // placed.
        if (markerSelected) {
            view.setTitle("");
        	markerSelected = false;
        }
        panel.hidePanel();

        // If the map is ready and the tap is in bounds, addMarkerAt shows the panel again once the
        // new marker exists.
        addMarkerAt(titleOrDefault(view.getTitle()), latLng.latitude, latLng.longitude);
    }

    @Override
    public void onNavigateToSpot(LatLng latLng) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        view.onMarkerMoved(marker.getPosition());
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // selectMarker makes a marker both draggable and current, so the final position is copied
        // to currentMarker before the view is told.
        currentMarker.setPosition(marker.getPosition());
        view.onMarkerMoved(marker.getPosition());
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Returning true in both branches consumes the tap and suppresses the map's default camera
     * move and info window; a marker outside the list gets its info window shown by hand.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markers.contains(marker)) {
            selectMarker(marker);
            return true;
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * removeCurrentMarker must run while currentMarker still points at the previous marker, so a
     * newly added marker is removed from the map before the tapped one replaces it. Hue 0 tints
     * the selected marker red.
     */
    private void selectMarker(Marker marker) {
        removeCurrentMarker();
        selectedMarker = marker;

        currentMarker = selectedMarker;

        selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(0));
        selectedMarker.setDraggable(true);
        selectedMarker.showInfoWindow();

        view.onMarkerMoved(marker.getPosition());
        view.setTitle(marker.getTitle());

        panel.showPanel();
        panel.showPanelAt(selectedMarker.getPosition());

        markerSelected = true;
    }

    /**
     * Compares ids rather than references; currentMarker must be non-null when this is called.
     */
    private boolean containsCurrentMarker() {
        if (markers != null) {
            for (Marker place : markers) {
                if (place.getId().equals(currentMarker.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the current marker is the selected stored one, clearing currentMarker stops
     * removeCurrentMarker from deleting that stored marker. Hue 210 restores the azure tint, and
     * any exception from setIcon is swallowed.
     */
    private void deselectMarker() {
        if (selectedMarker != null) {
            if (currentMarker.getId().equals(selectedMarker.getId())) {
                currentMarker = null;
            }

            try {
                selectedMarker
                        .setIcon(BitmapDescriptorFactory.defaultMarker(210));
            } catch (Exception e) {

            }
        }
    }

    private void removeCurrentMarker() {
        deselectMarker();
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    public Marker getCurrentMarker() {
        return currentMarker;
    }

    /**
     * Both branches create the place through FishingDataStore with the same arguments; when a spot
     * presenter exists, it also receives the new place's uId.
     */
    public Places addPlace(String name, double lat, double lng, boolean autoGeocode, float zoom, String notes) {
        if (spotDialogPresenter != null) {
            Places place = FishingDataStore.createPlace(name, lat, lng, autoGeocode, zoom, notes);
            spotDialogPresenter.assignPlace(place.uId);
            return place;
        }
        return FishingDataStore.createPlace(name, lat, lng, autoGeocode, zoom, notes);
    }

    @Override
    public void onSpotRemoved() {

    }

    @Override
    public void onSpotUpdated() {

    }

    /**
     * With no current marker, this adds one with the default title; a target out of bounds leaves
     * an existing marker where it is.
     */
    public void moveMarkerTo(double latitude, double longitude) {
        if (currentMarker == null){
            addMarkerAt("", latitude, longitude);
        } else if (!view.isInBounds(latitude, longitude)) {
            return;
        } else {
            currentMarker.setPosition(new LatLng(latitude, longitude));
        }
    }

    /**
     * Writes only what exists: position and zoom when a current marker is set, the spots when
     * pointList is non-empty, and the dialog tag while a spot dialog is showing. restoreState
     * reads the same keys.
     */
    public void saveState(Bundle bundle) {
        if (currentMarker != null) {
            bundle.putDouble("latitude", currentMarker.getPosition().latitude);
            bundle.putDouble("longitude", currentMarker.getPosition().longitude);
            bundle.putFloat("currentZoom", mapWrapper.getCurrentZoom());
        }
        if (pointList != null && pointList.size() != 0) {
            bundle.putParcelableArrayList("pointList", pointList);
        }
        if (spotDialog != null && spotDialog.isShowing()) {
            bundle.putString("spotDialogTag", spotDialog.getTag());
        }
    }

    public void restoreState(Bundle savedInstanceState, String title,
                             MarkerManager markerManager, LayoutInflater inflater) {
        // 999 lies outside the valid coordinate range and serves as default
        double lat = savedInstanceState.getDouble("latitude", 999.0);
        double lng = savedInstanceState.getDouble("longitude", 999.0);
        addMarkerAt(title, lat, lng);

        // The camera moves only if addMarkerAt produced a marker; the zoom falls back to the
        // wrapper's default when none was saved.
        if (currentMarker != null) {
            float zoom = savedInstanceState.getFloat("currentZoom",
                    mapWrapper.getDefaultZoom());
            mapWrapper.moveToZoom(new LatLng(lat, lng), zoom);
        }
        String spotDialogTag = savedInstanceState.getString("spotDialogTag", null);
        // The presenter is built and registered with the view before the dialog reappears, so the
        // restored dialog has a listener.
        if (spotDialogTag != null) {
            spotDialogPresenter = new SpotMarkerManager(this, context, mapWrapper.getMap(),
                    markerManager, inflater);
            view.setSpotDialogListener(spotDialogPresenter);
        }

        // Each saved spot is re-added through restoreSpot, which reuses any presenter built above.
        pointList = savedInstanceState.getParcelableArrayList("pointList");
        if (pointList != null) {
            for (Spot spot : pointList) {
                restoreSpot(markerManager, inflater, spot);
            }
        }
    }

    @Override
    public void onSpotInfoClick(Marker marker, Spot point) {
        // Kept so that saveState can record the dialog's tag while it is showing.
        spotDialog = view.showSpotDialog(marker, point, spotDialogPresenter);
    }

    /**
     * Adds a spot at the current camera target; the presenter is built on first use, and pointList
     * is created if it is absent.
     */
    public void addPointAtCamera(MarkerManager markerManager, LayoutInflater inflater) {
        if (spotDialogPresenter == null) {
            spotDialogPresenter = new SpotMarkerManager(this, context, mapWrapper.getMap(),
                    markerManager, inflater);
            if (pointList == null) {
                pointList = new ArrayList<>();
            }
        }
        Spot spot = spotDialogPresenter.addSpot(mapWrapper.getCameraTarget());
        pointList.add(spot);
    }

    public void restoreSpot(MarkerManager markerManager, LayoutInflater inflater, Spot point) {
        if (spotDialogPresenter == null) {
            spotDialogPresenter = new SpotMarkerManager(this, context, mapWrapper.getMap(), markerManager, inflater);
        }

        spotDialogPresenter.addSpotMarker(point);
    }

    /**
     * Only one current marker exists at a time, so adding one removes the previous. Coordinates
     * out of bounds, or a map that is not ready, leave everything unchanged.
     */
    public void addMarkerAt(String extraText, double latitude, double longitude) {
        if (!view.isInBounds(latitude, longitude)) {
            return;
        }

        LatLng pos = new LatLng(latitude, longitude);

        if (mapWrapper.isMapReady()){
            removeCurrentMarker();

            String title = titleOrDefault(extraText);
            currentMarker = mapWrapper.addMarker(pos, title, true);
            currentMarker.showInfoWindow();
            panel.showPanel();
            panel.showPanelAt(currentMarker.getPosition());
        }
    }
    /**
     * Moves the map to a location and marks it
     *
     * @param location location as String
     * @return true if the location could be resolved and the map is ready
     */
    public boolean searchLocation(String location) {
        // Geocoding runs before the readiness check, so the lookup happens even when the map is
        // not ready.
        LatLng latLng = AppUtils.geocodeAddress(location);
        if (mapWrapper.isMapReady() && latLng != null) {
        	// check zoom
        	if (mapWrapper.getCurrentZoom() < 10) {
        		// For example, a zoom of 6 animates in to 10, while at 14 the camera keeps its
        		// zoom and only pans.
        		mapWrapper.animateToZoom(latLng, 10);
        	} else {
        		mapWrapper.animateTo(latLng);
        	}

            // put Marker
            if (currentMarker == null) {
                addMarkerAt("", latLng.latitude, latLng.longitude);
            } else {
                // With an existing marker the marker is moved and the view is told the new
                // position.
                currentMarker.setPosition(latLng);
                view.onMarkerMoved(latLng);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when there is no current marker.
     */
    public void centerOnCurrentMarker() {
        if (currentMarker != null) {
            mapWrapper.animateTo(currentMarker.getPosition());
        }
    }

}
