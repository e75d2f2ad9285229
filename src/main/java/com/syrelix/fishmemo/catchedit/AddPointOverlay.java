/*
 * Shows floating controls over a container while the user picks a map point: a center marker plus
 * add-place, done and cancel buttons. It reports which button was pressed through
 * AddPointListener. The constructor inflates the layout and attaches it at once. setHiddenView
 * hides another view while the overlay is up. Any button click removes the overlay, restores that
 * view, then calls the matching listener method. setTextColors switches between primary-text and
 * white styling depending on the map type.
 */
package com.syrelix.fishmemo.catchedit;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.DrawableTinter;

public class AddPointOverlay {
    private ViewGroup container;
    private View overlayView;
    private AddPointListener listener;
    private TextView addPlaceButton, doneButton, cancelButton;
    private ImageView centerMarker;
    private View hiddenView;

    public AddPointOverlay(LayoutInflater inflater, ViewGroup container, AddPointListener listener) {
        this.listener = listener;
        this.container = container;
        // Inflated with a null parent, so the layout root's own layout attributes are dropped and
        // the container's default layout params apply once addView attaches it.
        overlayView = inflater.inflate(R.layout.marker_point_adding, null);
        this.container.addView(overlayView);
        centerMarker = (ImageView) overlayView.findViewById(R.id.center_marker);
        addPlaceButton = (TextView) overlayView.findViewById(R.id.add_place);
        doneButton = (TextView) overlayView.findViewById(R.id.done);
        cancelButton = (TextView) overlayView.findViewById(R.id.cancel);
        setupClickListeners();
    }

    /**
     * Detaches the overlay and shows hiddenView again; setHiddenView must have been called before
     * any button click, because hiddenView is otherwise null here.
     */
    private void hideOverlay() {
        container.removeView(overlayView);
        hiddenView.setVisibility(View.VISIBLE);
    }

    /**
     * All three handlers hide the overlay before notifying the listener, so the overlay is already
     * gone from the container when the callback runs.
     */
    private void setupClickListeners() {
        addPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOverlay();
                listener.onAddPlace();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOverlay();
                listener.onDone();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOverlay();
                listener.onCancel();
            }
        });
    }

    /**
     * Normal and terrain map types get the primary text color; every other type, such as satellite
     * or hybrid, gets white, and the center marker is tinted to match the buttons.
     */
    public void setTextColors(int mapMode, Resources res) {
        if (mapMode == GoogleMap.MAP_TYPE_TERRAIN || mapMode == GoogleMap.MAP_TYPE_NORMAL) {
            addPlaceButton.setTextColor(res.getColor(R.color.primary_text));
            doneButton.setTextColor(res.getColor(R.color.primary_text));
            cancelButton.setTextColor(res.getColor(R.color.primary_text));
            DrawableTinter.tintImageView(centerMarker, R.color.primary_text);
        } else {
            addPlaceButton.setTextColor(res.getColor(R.color.white));
            doneButton.setTextColor(res.getColor(R.color.white));
            cancelButton.setTextColor(res.getColor(R.color.white));
            DrawableTinter.tintImageView(centerMarker, R.color.white);
        }
    }

    /**
     * Uses GONE so the hidden view takes no layout space until a click restores it; calling this
     * again replaces the remembered view without restoring the previous one.
     */
    public void setHiddenView(View hideThis) {
        hiddenView = hideThis;
        hiddenView.setVisibility(View.GONE);
    }

    /**
     * GONE rather than INVISIBLE, so the remaining buttons close up the gap left by the add-place
     * button.
     */
    public void setAddPlaceVisible(boolean visible) {
        if (visible) {
            addPlaceButton.setVisibility(View.VISIBLE);
        } else {
            addPlaceButton.setVisibility(View.GONE);
        }
    }

    /**
     * One callback fires per click, after the overlay has already been removed and the hidden view
     * shown.
     */
    public interface AddPointListener {
        void onAddPlace();
        void onDone();
        void onCancel();
    }
}
