/*
 * Adds, edits, picks and deletes a fishing place on a map. Missing from the first commit; written
 * from its callers (HomeFragment, LogInfoFragment, WeatherFragment, PlacesFragment, ListFragment,
 * MapFragment, PlacesDialog) and the existing map2.MapMarkerController / MapMarkerView pieces.
 * The "requestCode" extra picks the mode: 13 edits the place whose uid comes as "logUId", 14 (also
 * sent with request 49) adds a new place, 17 shows the saved places so one can be picked (tap a
 * marker, then its info window) and still lets a new one be added. A tap on the map puts the place
 * marker there; the panel under the map holds name, notes and the favourite flag. Saving stores
 * name, position, the current zoom and notes through FishingDataStore and returns the place's uid
 * as "placeUid" with RESULT_OK; deleting returns RESULT_OK with no data. Spots are added at the
 * camera centre through AddPointOverlay and edited in SpotDialog.
 */
package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.catchedit.AddPointOverlay;
import com.syrelix.fishmemo.catchedit.SpotMarkerManager;
import com.syrelix.fishmemo.dialogs.SpotDialog;
import com.syrelix.fishmemo.map.MapCallbacks;
import com.syrelix.fishmemo.map.MapController;
import com.syrelix.fishmemo.map2.MapMarkerController;
import com.syrelix.fishmemo.map2.MapMarkerView;
import com.syrelix.fishmemo.models.Spot;
import com.syrelix.fishmemo.utils.AppSettings;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * The mode comes from the "requestCode" extra and is fixed once in onCreate. The map-dependent
 * parts are built later, in onMapLoaded. Until then markerController and markerManager are null,
 * which is why the button and text handlers check them before use.
 */
public class PlacesActivity extends BaseActivity implements MapCallbacks,
        MapMarkerController.SpotPanelListener, SpotMarkerManager.SpotMarkerListener,
        AddPointOverlay.AddPointListener, PlacesMarkerTask.OnMarkersReadyListener {

    /**
     * Read with a default of 14, so a missing extra behaves like adding. Only 13 and 17 change the
     * behaviour of onCreate and onMapLoaded; every other value takes the add path.
     */
    private int requestCode;
    /**
     * The edited place (request 13); null while adding or picking.
     */
    private Places place;
    /**
     * Kept from onCreate because onMapLoaded runs later, once the map is ready, and restores the
     * camera or marker from it. It is null on a fresh start.
     */
    private Bundle savedState;

    /**
     * Created at the end of onCreate. markerController and markerManager are only created in
     * onMapLoaded.
     */
    private MapController mapController;
    private MapMarkerController markerController;
    private MarkerManager markerManager;
    /**
     * Only while editing: spots added here are stored under the place at once.
     */
    private SpotMarkerManager placeSpots;
    /**
     * Only while picking: the saved places' markers and their uids.
     */
    private HashMap<Marker, String> placeMarkers = new HashMap<>();

    private ViewGroup mapContainer;
    private View panel;
    private EditText nameText, notesText, searchText;
    private CheckBox favoriteBox;
    private TextView coordinatesText;

    /**
     * The screen's side of MapMarkerController. It is a separate object because Activity already
     * has a final getTitle() with another return type.
     */
    private final MapMarkerView markerView = new MapMarkerView() {
        @Override
        public void setSpotDialogListener(SpotDialog.SpotListener listener) {
            // A spot dialog re-created by the fragment manager comes back without its listener.
            // This reattaches one, looking the dialog up by the same "spotDialog" tag that
            // showSpotDialog uses.
            SpotDialog dialog = (SpotDialog) getSupportFragmentManager().findFragmentByTag("spotDialog");
            if (dialog != null) {
                dialog.setListener(listener);
            }
        }

        @Override
        public SpotDialog showSpotDialog(Marker marker, Spot spot, SpotDialog.SpotListener listener) {
            SpotDialog dialog = SpotDialog.newInstance();
            // The spot is tied to the edited place's uid. While adding or picking, null is passed.
            dialog.setSpot(spot, place != null ? place.uId : null);
            dialog.setListener(listener);
            dialog.show(getSupportFragmentManager(), "spotDialog");
            return dialog;
        }

        @Override
        public boolean isInBounds(double latitude, double longitude) {
            // Accepts only real coordinate ranges. For example, latitude 91 or longitude -180.5
            // fails, while exactly 90 and 180 pass.
            return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
        }

        @Override
        public void onMarkerMoved(LatLng latLng) {
            // Five decimals with at least one integer digit. For example, 52.1234567, 4.5 is shown
            // as "52.12346, 4.50000".
            DecimalFormat format = new DecimalFormat("#0.00000");
            coordinatesText.setText(format.format(latLng.latitude) + ", " + format.format(latLng.longitude));
        }

        @Override
        public String getTitle() {
            // The marker title is whatever is currently in the name field.
            return nameText.getText().toString();
        }

        @Override
        public void setTitle(String title) {
            nameText.setText(title);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_places;
    }

    @Override
    public String getTitleText() {
        // Uses the same default of 14 as onCreate so the title matches the mode. Any code other
        // than 13 or 17 gets the add-place title.
        switch (getIntent().getIntExtra("requestCode", 14)) {
            case 13:
                return getString(R.string.places_edit_place);
            case 17:
                return getString(R.string.select_place);
            default:
                return getString(R.string.places_add_place);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        requestCode = getIntent().getIntExtra("requestCode", 14);
        // Only editing loads a stored place. In the other modes place stays null, which hides the
        // delete button and makes savePlace create a new place.
        if (requestCode == 13) {
            place = FishingDataStore.getPlace(getIntent().getStringExtra("logUId"));
        }

        mapContainer = (ViewGroup) findViewById(R.id.places_map_container);
        panel = findViewById(R.id.place_panel);
        nameText = (EditText) findViewById(R.id.place_name_edit);
        notesText = (EditText) findViewById(R.id.place_notes_edit);
        searchText = (EditText) findViewById(R.id.place_search);
        favoriteBox = (CheckBox) findViewById(R.id.place_favorite_check);
        coordinatesText = (TextView) findViewById(R.id.place_coordinates);

        // The fields are filled from the store only on a fresh start. After recreation the views
        // keep the restored text, so unsaved edits are not overwritten by the stored values.
        if (place != null && savedInstanceState == null) {
            nameText.setText(place.name);
            notesText.setText(place.getNotes());
            // A null or false flag both leave the box unchecked.
            favoriteBox.setChecked(Boolean.TRUE.equals(place.favorite));
        }
        // The panel starts hidden and is shown only through showPanel.
        panel.setVisibility(View.GONE);

        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the place marker's title in step with typing. Before the map loads, the
                // change stays in the field only.
                if (markerController != null) {
                    markerController.updateMarkerTitle(s.toString());
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search, and a false result shows a toast. Before the
                // map loads nothing happens and no toast appears. Returning true consumes the
                // action.
                if (markerController != null && !markerController.searchLocation(v.getText().toString())) {
                    Toast.makeText(PlacesActivity.this, R.string.places_not_found, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        View deleteButton = findViewById(R.id.place_delete);
        // Delete is offered only when an existing place is edited. That guarantees confirmDelete a
        // non-null place.
        deleteButton.setVisibility(place != null ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        findViewById(R.id.place_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePlace();
            }
        });
        findViewById(R.id.place_add_spot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpotAdding();
            }
        });

        // The map setup is handed to MapController. The rest of the wiring waits for its
        // onMapLoaded callback.
        mapController = new MapController((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.places_map), this, this);
    }

    @Override
    protected void onStart() {
        // This screen needs no storage access, so BaseActivity's storage request is skipped.
        skipPermissionCheck = true;
        super.onStart();
    }

    @Override
    public void onMapLoaded() {
        // Everything that needs the map is built here, in order: the marker manager, the saved
        // places when picking, the controller, the listeners, then the camera and marker.
        GoogleMap map = mapController.getMap();
        markerManager = new MarkerManager(map);
        // Picking: the saved places are drawn first, because the task clears the map before
        // adding its markers.
        if (requestCode == 17) {
            new PlacesMarkerTask(this, map).execute();
        }
        // From this point the null checks in the handlers set up in onCreate pass.
        markerController = new MapMarkerController(this, markerView, mapController, this);

        // Spot markers live in markerManager's collections; the place marker and the saved places
        // are plain markers handled here and by the controller.
        mapController.setInfoWindowAdapter(markerManager);
        // A tap on the info window of a saved-place marker returns that place and closes the
        // screen. Taps on any other marker go to markerManager, which holds the spot markers.
        mapController.setInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (placeMarkers.containsKey(marker)) {
                    returnPlace(placeMarkers.get(marker));
                } else {
                    markerManager.onInfoWindowClick(marker);
                }
            }
        });
        // Drags are routed by marker: the current place marker goes to the controller, every other
        // marker to markerManager.
        mapController.setMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                if (isPlaceMarker(marker)) markerController.onMarkerDragStart(marker);
                else markerManager.onMarkerDragStart(marker);
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                if (isPlaceMarker(marker)) markerController.onMarkerDrag(marker);
                else markerManager.onMarkerDrag(marker);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                if (isPlaceMarker(marker)) markerController.onMarkerDragEnd(marker);
                else markerManager.onMarkerDragEnd(marker);
            }
        });

        // There are three start cases: editing an existing place, a recreated add or pick screen,
        // and a fresh add or pick.
        if (place != null) {
            // The spots are keyed to place.uId, so spots added while editing are stored under that
            // place at once.
            placeSpots = new SpotMarkerManager(getLayoutInflater(), this, place.uId, markerManager, this);
            // Reattaches the listener to a spot dialog that survived recreation.
            markerView.setSpotDialogListener(placeSpots);
            double latitude = place.lati, longitude = place.longi;
            float zoom = place.zoomLevel;
            // A saved state holding "latitude" overrides the stored position. The zoom falls back
            // to place.zoomLevel when "currentZoom" is absent.
            if (savedState != null && savedState.containsKey("latitude")) {
                latitude = savedState.getDouble("latitude");
                longitude = savedState.getDouble("longitude");
                zoom = savedState.getFloat("currentZoom", zoom);
            }
            mapController.moveToZoom(new LatLng(latitude, longitude), zoom);
            // The marker's title is the field's text, which after recreation is the restored text
            // rather than the stored name.
            markerController.addMarkerAt(nameText.getText().toString(), latitude, longitude);
        } else if (savedState != null) {
            // While adding or picking after recreation, the controller rebuilds its marker from
            // the bundle.
            markerController.restoreState(savedState, nameText.getText().toString(), markerManager, getLayoutInflater());
        } else {
            // A fresh start opens at the last saved map position and zoom from AppSettings.
            mapController.moveToZoom(new LatLng(AppSettings.getInstance().getLastLatitude(),
                    AppSettings.getInstance().getLastLongitude()), AppSettings.getInstance().getMapZoomLevel());
            mapController.startLocationUpdates(new MapCallbacks.LocationCallback() {
                @Override
                public void onLocationUnavailable() {
                }

                @Override
                public void onLocationReceived(Location location) {
                    // The camera follows the first fix only while no place marker was set.
                    if (markerController.getCurrentMarker() == null) {
                        mapController.animateToZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                                mapController.getDefaultZoom());
                    }
                }
            });
        }
    }

    /**
     * Markers are compared by id. The result is false while no place marker exists, so every drag
     * then goes to markerManager.
     */
    private boolean isPlaceMarker(Marker marker) {
        Marker current = markerController.getCurrentMarker();
        return current != null && current.getId().equals(marker.getId());
    }

    @Override
    public void onMapUnavailable() {
        Toast.makeText(this, R.string.places_map_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationPermissionDenied() {
        // A denial triggers another location permission request.
        requestLocationPermission();
    }

    @Override
    public void onMarkersReady(Marker[] markers, HashMap<Marker, String> ids) {
        // Only the marker-to-uid map is kept; the array is not used.
        placeMarkers = ids;
    }

    private void startSpotAdding() {
        // Spots cannot be added before the map has loaded.
        if (markerController == null) {
            return;
        }
        AddPointOverlay overlay = new AddPointOverlay(getLayoutInflater(), mapContainer, this);
        // The overlay's add-place button is hidden, its text colours follow the current map type,
        // and the place buttons are handed to it as the view it hides.
        overlay.setAddPlaceVisible(false);
        overlay.setTextColors(mapController.getMapType(), getResources());
        overlay.setHiddenView(findViewById(R.id.place_buttons));
    }

    @Override
    public void onAddPlace() {
        // The add-place button is hidden on this screen.
    }

    /**
     * Confirms a new spot at the camera centre.
     */
    @Override
    public void onDone() {
        if (placeSpots != null) {
            placeSpots.addPlaceSpot(mapController.getCameraTarget());
        } else {
            // New place: the spots stay in memory until addPlace assigns them to the saved place.
            markerController.addPointAtCamera(markerManager, getLayoutInflater());
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNavigateToSpot(LatLng latlng) {
        // Navigation to a spot belongs to trip tracking.
    }

    @Override
    public void onSpotInfoClick(Marker marker, Spot spot) {
        // The dialog reports its edits to placeSpots.
        markerView.showSpotDialog(marker, spot, placeSpots);
    }

    @Override
    public void onSpotUpdated() {
    }

    @Override
    public void onSpotRemoved() {
    }

    @Override
    public void hidePanel() {
        panel.setVisibility(View.GONE);
    }

    @Override
    public void showPanelAt(LatLng latLng) {
        // Only moves the camera; panel visibility is handled by showPanel and hidePanel.
        mapController.animateTo(latLng);
    }

    @Override
    public void showPanel() {
        panel.setVisibility(View.VISIBLE);
    }

    private void savePlace() {
        Marker marker = markerController != null ? markerController.getCurrentMarker() : null;
        // Saving needs a place marker; without one a toast asks the user to tap the map.
        if (marker == null) {
            Toast.makeText(this, R.string.places_tap_map_to_place, Toast.LENGTH_SHORT).show();
            return;
        }
        LatLng position = marker.getPosition();
        String name = nameText.getText().toString();
        // An empty name field falls back to the marker's title.
        if (name.equals("")) {
            name = marker.getTitle();
        }
        String notes = notesText.getText().toString();
        // The current camera zoom is stored with the place, and editing later reopens at it.
        float zoom = mapController.getCurrentZoom();
        // Editing updates the stored record under the same uid. Adding goes through the
        // controller, which creates the record and returns it with its new uid.
        if (place != null) {
            FishingDataStore.updatePlace(place.uId, name, position.latitude, position.longitude,
                    favoriteBox.isChecked(), zoom, notes);
            returnPlace(place.uId);
        } else {
            Places newPlace = markerController.addPlace(name, position.latitude, position.longitude,
                    favoriteBox.isChecked(), zoom, notes);
            returnPlace(newPlace.uId);
        }
    }

    private void returnPlace(String placeUid) {
        // Shared by saving and by picking. The caller gets the uid under "placeUid" with
        // RESULT_OK, and the screen closes.
        Intent data = new Intent();
        data.putExtra("placeUid", placeUid);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // place is non-null here because the delete button is visible only while editing.
                FishingDataStore.deletePlace(place.uId);
                // No data: the callers read a missing place uid as "the place is gone".
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setMessage(getString(R.string.dialog_remove_place));
        builder.create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marker state is saved only once the map has loaded. A rotation before that keeps nothing
        // for the marker.
        if (markerController != null) {
            markerController.saveState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates that onMapLoaded may have started on a fresh add or pick.
        if (mapController != null) {
            mapController.stopLocationUpdates();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes without setting a result, so the caller sees RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
