/*
 * Contract for the screen this controller drives: bounds checks on coordinates, the title field,
 * notices that a marker moved, and showing spot dialogs with a listener.
 */
package com.syrelix.fishmemo.map2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syrelix.fishmemo.dialogs.SpotDialog;
import com.syrelix.fishmemo.models.Spot;

public interface MapMarkerView {
    void setSpotDialogListener(SpotDialog.SpotListener mapsFragment);
    SpotDialog showSpotDialog(Marker marker, Spot spot, SpotDialog.SpotListener listener);
    boolean isInBounds(double latitude, double longitude);
    void onMarkerMoved(LatLng latLng);
    String getTitle();
    void setTitle(String title);
}
