/*
 * Shows every catch that has a position on one map, clustered, each marker drawn from the catch's
 * photo (map.FishClusterRenderer). Missing from the first commit; written from its caller
 * (CatchesFragment's map button) and the existing map.FishClusterItem, map.FishClusterRenderer and
 * views.ClusterCatchesView. Tapping a cluster lists its catches in a panel at the bottom; tapping
 * a single catch, or a row of that list, opens it in FishActivity for request 16, after which the
 * map and the list are reloaded.
 */
package com.syrelix.fishmemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishActivity;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.map.FishClusterItem;
import com.syrelix.fishmemo.map.FishClusterRenderer;
import com.syrelix.fishmemo.map.MapCallbacks;
import com.syrelix.fishmemo.map.MapController;
import com.syrelix.fishmemo.views.ClusterCatchesView;

import java.util.ArrayList;
import java.util.List;

public class CatchesMapActivity extends BaseActivity implements MapCallbacks,
        ClusterCatchesView.CatchSelectListener,
        ClusterManager.OnClusterClickListener<FishClusterItem>,
        ClusterManager.OnClusterItemClickListener<FishClusterItem> {

    private MapController mapController;
    private ClusterManager<FishClusterItem> clusterManager;
    private ClusterCatchesView clusterView;
    private List<FishClusterItem> items = new ArrayList<>();
    private ViewGroup mapContainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_catches_map;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_catches_map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapContainer = (ViewGroup) findViewById(R.id.catches_map_container);
        clusterView = new ClusterCatchesView(mapContainer, getLayoutInflater(), this, this);
        // The panel starts closed; a cluster tap opens it.
        clusterView.hideQuickly();
        mapController = new MapController((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.catches_map), this, this);
    }

    @Override
    public void onMapLoaded() {
        GoogleMap map = mapController.getMap();
        clusterManager = new ClusterManager<>(this, map);
        clusterManager.setRenderer(new FishClusterRenderer(this, map, clusterManager, getLayoutInflater()));
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        mapController.setCameraIdleListener(clusterManager);
        mapController.setMarkerClickListener(clusterManager);
        mapController.setInfoWindowClickListener(clusterManager);
        mapController.setMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                clusterView.hide();
            }
        });

        loadCatches();
        if (!items.isEmpty()) {
            mapController.fitCameraToBounds(items, mapContainer);
        }
    }

    /**
     * Catches saved without a position (0, 0) are left off the map.
     */
    private void loadCatches() {
        items = new ArrayList<>();
        for (Fish fish : FishingDataStore.listRecentFish()) {
            if (fish.lati != 0 || fish.lng != 0) {
                items.add(new FishClusterItem(fish));
            }
        }
        clusterManager.clearItems();
        clusterManager.addItems(items);
        clusterManager.cluster();
    }

    @Override
    public boolean onClusterClick(Cluster<FishClusterItem> cluster) {
        clusterView.showCluster(cluster, this, mapController);
        return true;
    }

    @Override
    public boolean onClusterItemClick(FishClusterItem item) {
        onCatchSelected(item.getFish().uId);
        return true;
    }

    @Override
    public void onCatchSelected(String catchId) {
        Fish fish = FishingDataStore.getFish(catchId);
        if (fish == null) {
            return;
        }
        Intent intent = new Intent(this, FishActivity.class);
        intent.putExtra("requestCode", 16);
        intent.putExtra("fishUid", fish.uId);
        intent.putExtra("logUId", fish.logId);
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The catch may have been changed or deleted: reload the open list and the markers.
        if (requestCode == 16 && clusterManager != null) {
            clusterView.handleMessage(16, this);
            loadCatches();
        }
    }

    @Override
    public void onMapUnavailable() {
        Toast.makeText(this, R.string.places_map_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationPermissionDenied() {
        requestLocationPermission();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
