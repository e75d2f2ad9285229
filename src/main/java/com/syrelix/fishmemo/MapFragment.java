/*
 * Shows the saved places as markers on a Google map inside the places tab host and lets the user
 * select a marker to centre on it, edit it or delete it. MapController drives the map. When it
 * reports onMapLoaded, the camera is restored from AppSettings, the listeners and info window are
 * installed, and PlacesMarkerTask builds the markers, returning them with a marker-to-uid map
 * through onMarkersReady. The selection lives in selectedMarker and selectedUid and survives
 * recreation through the saved bundle. showEditControls and hideEditControls switch the options
 * menu and the centre button and also set parentTabs.pageIndex. The camera position is saved on
 * pause.
 */
package com.syrelix.fishmemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syrelix.fishmemo.dialogs.MapTypeDialog;
import com.syrelix.fishmemo.map.MapCallbacks;
import com.syrelix.fishmemo.map.MapController;
import com.syrelix.fishmemo.utils.AppSettings;

import java.text.DecimalFormat;
import java.util.HashMap;

public class MapFragment extends Fragment implements
  PlacesMarkerTask.OnMarkersReadyListener, GoogleMap.OnMyLocationChangeListener,
  MapCallbacks
{
  private View rootView;
  private MapController mapHelper;
  private PlacesMarkerTask markersTask;
  /**
   * Filled in by onMarkersReady and null until then, so selection code that reads the markers
   * relies on loading having finished.
   */
  private Marker[] markers;
  private PlacesFragment parentTabs;
  private androidx.appcompat.app.AlertDialog.Builder deleteDialog;
  /**
   * Maps each marker to its place uid, the key used for FishingDataStore calls and for restoring a
   * selection.
   */
  private HashMap<Marker, String> markerUidMap;
  private Marker selectedMarker;
  private LayoutInflater inflater;
  private String selectedUid;
  /**
   * Non-null only when the view was rebuilt from saved state; onMarkersReady then reselects by the
   * saved uid.
   */
  private Bundle savedState;
  private ImageButton centerButton;
  public Menu optionsMenu;
  
  /**
   * Asks onMarkersReady to select the last marker once, then it is cleared.
   */
  public boolean selectLastOnLoad = false;
  public boolean hasSelection = false;
  /**
   * True between onMapLoaded and onMapUnavailable, and it guards every use of the map.
   */
  private boolean mapReady = false;
  
  public MapFragment()
  {
  }
  
  public static MapFragment newInstance()
  {
    return new MapFragment();
  }
  
  /**
   * Deletes by selectedUid, clears the selection and asks the tab host to refresh its pages. If
   * any step throws, a failure toast is shown and hasSelection stays as it was.
   */
  private void deleteSelectedPlace()
  {
    try
    {
      FishingDataStore.deletePlace(selectedUid);
      selectedMarker = null;
      selectedUid = null;
      hideEditControls();
      parentTabs.refreshPages();
      Toast.makeText(getActivity(),
        getResources().getString(R.string.removed_success),
        Toast.LENGTH_SHORT).show();
      hasSelection = false;
    }
    catch (Exception e)
    {
      Toast.makeText(getActivity(),
        getResources().getString(R.string.removed_fail), Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Stores the zoom and the camera centre, narrowed to float, which setupMap later reads to reopen
   * the map at the same spot.
   */
  private void saveMapPosition()
  {
    if (mapReady)
    {
      AppSettings.getInstance().setMapZoomLevel(mapHelper.getCurrentZoom());
      AppSettings.getInstance().setLastLatitude((float) mapHelper.getCameraTarget().latitude);
      AppSettings.getInstance().setLastLongitude((float) mapHelper.getCameraTarget().longitude);
    }
  }
  
  private void setupMapListeners()
  {
    mapHelper.setMarkerClickListener(new GoogleMap.OnMarkerClickListener()
    {
      @Override
      public boolean onMarkerClick(Marker marker)
      {
        // Returning true marks the click as handled, so the map's default marker behaviour is
        // skipped and this handler does the centring and opens the info window itself.
        mapHelper.animateTo(marker.getPosition());
        
        selectedMarker = marker;
        selectedUid = markerUidMap.get(marker);
        marker.showInfoWindow();
        showEditControls();
        hasSelection = true;
        return true;
      }
    });
    
    mapHelper.setMapClickListener(new GoogleMap.OnMapClickListener()
    {
      @Override
      public void onMapClick(LatLng latLng)
      {
        if (markers == null) return;
        for (Marker m : markers)
          if (m.getPosition() != latLng)
          {
            selectedMarker = null;
            selectedUid = null;
            hideEditControls();
            hasSelection = false;
          }
      }
    });
  }
  
  private void setupMap()
  {
    mapHelper.setMyLocationChangeListener(this);
    // The camera starts at the last saved centre and zoom.
    mapHelper.moveToZoom(new LatLng(
      AppSettings.getInstance().getLastLatitude(),
      AppSettings.getInstance().getLastLongitude()),
      AppSettings.getInstance().getMapZoomLevel());
    
    // getInfoWindow returns null, so the default frame is kept and only its contents come from
    // getInfoContents. Visits and catches are counted for selectedUid, so callers set the uid
    // before calling showInfoWindow.
    mapHelper.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
    {
      @Override
      public View getInfoContents(Marker marker)
      {
        View v1 = inflater.inflate(R.layout.info_window_existing_place, null);
        TextView placeName = (TextView) v1.findViewById(R.id.existing_place_name);
        TextView placeCatches = (TextView) v1.findViewById(R.id.place_catches);
        TextView placeVisits = (TextView) v1.findViewById(R.id.place_visits);
        placeVisits.setText("" + FishingDataStore.countLogsAtPlace(selectedUid));
        placeCatches.setText("" + FishingDataStore.sumCatchesAtPlace(selectedUid));
        placeName.setText(marker.getTitle());
        return v1;
      }
      
      @Override
      public View getInfoWindow(Marker marker)
      {
        return null;
      }
    });
    
    setupMapListeners();
  }
  
  /**
   * Chooses a marker from code, for restoring or preselecting one. selectedUid is set before
   * showInfoWindow so the info contents count this marker's visits and catches.
   */
  public void selectMarker(Marker marker)
  {
    mapHelper.animateTo(marker.getPosition());
    
    showEditControls();
    
    selectedMarker = marker;
    selectedUid = markerUidMap.get(marker);
    
    selectedMarker.showInfoWindow();
  }
  
  @Override
  public void onMarkersReady(Marker[] markers, HashMap<Marker, String> markerUidMap)
  {
    this.markers = markers;
    this.markerUidMap = markerUidMap;
    
    // Cases in priority order: after recreation, reselect by the saved uid; otherwise keep an
    // existing selection across a reload by matching its uid among the new markers; otherwise, if
    // requested, select the last marker, for example index 4 of 5.
    if (savedState != null)
    {
      if (selectedUid != null)
        for (Marker m : markers)
          if (markerUidMap.get(m).equals(selectedUid)) selectMarker(m);
      savedState = null;
    }
    else if (selectedMarker != null)
    {
      for (Marker m : markers)
        if (markerUidMap.get(m).equals(selectedUid)) selectMarker(m);
    }
    else if (selectLastOnLoad)
    {
      selectMarker(this.markers[this.markers.length - 1]);
      selectLastOnLoad = false;
    }
  }
  
  @Override
  public void onMapUnavailable()
  {
    mapReady = false;
  }
  
  @Override
  public void onLocationPermissionDenied()
  {
    ((MainActivity) getActivity()).requestLocationPermission();
  }
  
  /**
   * Does nothing until the map has loaded. onMapLoaded calls it, and each call starts a new
   * PlacesMarkerTask.
   */
  public void startMarkersLoad()
  {
    if (mapReady)
    {
      markersTask = new PlacesMarkerTask(this, mapHelper.getMap());
      markersTask.execute();
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Registers this fragment with the tab host as child 1; parentTabs was set in onCreateView.
    parentTabs.mapFragment = (MapFragment) parentTabs.getChildFragment(1);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    
    menu.clear();
    inflater.inflate(R.menu.menu_places_map_fragment, menu);
    optionsMenu = menu;
    
    // pageIndex 1 means a place is selected, so a menu rebuilt during a selection shows delete and
    // edit instead of add.
    if (parentTabs.pageIndex == 1)
    {
      optionsMenu.findItem(R.id.action_delete_place)
        .setVisible(true);
      optionsMenu.findItem(R.id.action_add_new_place)
        .setVisible(false);
      optionsMenu.findItem(R.id.action_edit_place)
        .setVisible(true);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_places_map, container, false);
    
    centerButton = (ImageButton) rootView.findViewById(R.id.btn_center_marker);
    centerButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (selectedMarker != null) mapHelper.animateTo(selectedMarker.getPosition());
      }
    });
    
    this.inflater = inflater;
    
    new DecimalFormat("#0.00###");
    
    savedState = savedInstanceState;
    
    // Only the uid is restored; the Marker objects are rebuilt by PlacesMarkerTask and matched by
    // uid in onMarkersReady.
    if (savedState != null) selectedUid = savedInstanceState.getString("markerUid");
    
    // Created once per instance, wrapping the map child fragment found in the layout inflated
    // above.
    if (mapHelper == null) mapHelper = new MapController((SupportMapFragment) getChildFragmentManager()
      .findFragmentById(R.id.map), this, getActivity());
    
    // build delete dialog
    deleteDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
    // The remove action deletes whatever selectedUid holds when it is pressed, not the uid at the
    // time the dialog was built.
    deleteDialog.setPositiveButton(getResources().getString(R.string.remove),
      new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          deleteSelectedPlace();
        }
      });
    
    deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    
    deleteDialog.setCancelable(false);
    deleteDialog.setMessage(getResources().getString(R.string.dialog_remove_place));
    
    // Assigned last, but showEditControls, hideEditControls and onCreateOptionsMenu only run after
    // this.
    parentTabs = (PlacesFragment) getParentFragment();
    
    return rootView;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }
  
  @Override
  public void onMapLoaded()
  {
    // setupMap needs the map, and startMarkersLoad checks mapReady, so the flag is set first.
    mapReady = true;
    setupMap();
    startMarkersLoad();
  }
  
  @Override
  public void onMyLocationChange(Location location)
  {
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    
    switch (item.getItemId())
    {
      case R.id.action_delete_place:
        deleteDialog.create()
          .show();
        break;
      
      case R.id.action_add_new_place:
        parentTabs.openPlacesActivity();
        break;
      
      case R.id.action_edit_place:
        openEditPlace();
        break;
      
      case R.id.action_map_type:
        // The map type dialog needs the GoogleMap, so it opens only after the map has loaded.
        if (mapReady) new MapTypeDialog(getActivity(), mapHelper.getMap())
          .show();
        break;
      
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    
    saveMapPosition();
    
    // The map is cleared only when the fragment is being removed, not on an ordinary pause.
    if (isRemoving() && mapReady) mapHelper.getMap()
      .clear();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    // A null uid is saved too and comes back as no selection.
    outState.putString("markerUid", selectedUid);
  }
  
  /**
   * Needs centerButton and parentTabs from onCreateView. An exception from the menu updates is
   * swallowed, leaving the button and pageIndex changes in place.
   */
  public void hideEditControls()
  {
    centerButton.setVisibility(View.GONE);
    parentTabs.pageIndex = 0;
    if (optionsMenu != null) try
    {
      optionsMenu.findItem(R.id.action_delete_place)
        .setVisible(false);
      optionsMenu.findItem(R.id.action_edit_place)
        .setVisible(false);
      optionsMenu.findItem(R.id.action_add_new_place)
        .setVisible(true);
    }
    catch (Exception e) {}
  }
  
  public void showEditControls()
  {
    // Acts only while the map tab is selected; on another tab, callers still store the selection
    // but the controls stay as they are.
    if(parentTabs.mapSelected)
    {
      centerButton.setVisibility(View.VISIBLE);
      parentTabs.pageIndex = 1;
      if (optionsMenu != null)
      {
        try
        {
          optionsMenu.findItem(R.id.action_delete_place)
            .setVisible(true);
          optionsMenu.findItem(R.id.action_add_new_place)
            .setVisible(false);
          optionsMenu.findItem(R.id.action_edit_place)
            .setVisible(true);
        }
        catch (Exception e) {}
      }
    }
  
  }
  
  public void openEditPlace()
  {
    Intent intent = new Intent(getActivity(), PlacesActivity.class);
    intent.putExtra("logUId", selectedUid);
    intent.putExtra("requestCode", 13);
    // Request code 13 through the parent fragment, the same as ListFragment's place launch, so
    // PlacesFragment receives the result.
    getParentFragment().startActivityForResult(intent, 13);
  }
}
