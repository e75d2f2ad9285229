/*
 * Offers a single-choice list of map types for a GoogleMap. A pick is applied to the map at once,
 * saved in AppSettings, reported to an optional listener, and then the dialog closes. The dialog
 * is built in the constructor with the map's current type preselected.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppSettings;

public class MapTypeDialog {
	
	public interface OnMapTypeChangedListener {
		public void onMapTypeChanged();
	}
	
	private final Activity activity;
	private OnMapTypeChangedListener listener;
	private AlertDialog dialog;
	
	public MapTypeDialog(final Activity activity, final GoogleMap map) {
		this.activity = activity;
		this.dialog = this.createDialog(map);
	}
	
	/**
	 * The listener is assigned after createDialog, which works because the click handler reads the
	 * field only when an item is tapped.
	 */
	public MapTypeDialog(final Activity activity, final GoogleMap map, OnMapTypeChangedListener listener) {
		this.activity = activity;
		this.dialog = this.createDialog(map);
		this.listener = listener;
	}
	
	private AlertDialog createDialog(final GoogleMap map) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		
		builder.setNegativeButton(this.activity.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		);
		
		// GoogleMap's constants run NORMAL 1, SATELLITE 2, TERRAIN 3 and HYBRID 4, so subtracting
		// one gives the list index. For example, a satellite map checks item 1.
		builder.setSingleChoiceItems(
			R.array.map_types,
			map.getMapType() - 1,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Indexes outside 0 to 3 leave the map unchanged but are still saved below.
					switch (which) {
						case 0: map.setMapType(GoogleMap.MAP_TYPE_NORMAL); break;
						case 1: map.setMapType(GoogleMap.MAP_TYPE_SATELLITE); break;
						case 2: map.setMapType(GoogleMap.MAP_TYPE_TERRAIN); break;
						case 3: map.setMapType(GoogleMap.MAP_TYPE_HYBRID); break;
					}
					
					// Called after the map type is set, so the listener already sees the new type.
					if (listener != null) {
						listener.onMapTypeChanged();
					}
					// Saves the list index, not the GoogleMap constant. For example, satellite is
					// stored as 1 although its constant is 2.
					AppSettings.getInstance().setMapType(which);
					dialog.dismiss();
				}
			}
		);
		
		builder.setTitle(this.activity.getString(R.string.overflow_map_type_title));
		
		return builder.create();
	}
	
	public void show() {
		this.dialog.show();
	}
	
}
