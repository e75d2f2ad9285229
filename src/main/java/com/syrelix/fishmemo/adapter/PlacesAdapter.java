/*
 * Shows places in a RecyclerView, with a radio button checked on the row whose uId equals the
 * selected id. In edit mode each row also shows a visit count and an edit icon. Taps on the row
 * and on the edit icon are passed to a single PlaceClickListener when one is set.
 */
package com.syrelix.fishmemo.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;

import java.util.Collections;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {

	public List<Places> places = Collections.emptyList();
	private LayoutInflater inflater;
	private PlaceClickListener listener;
	/**
	 * Read on each bind, so a change shows only on rows bound after it is made.
	 */
	public boolean showEditControls;
	/**
	 * The uId of the checked place; while it is null every radio stays unchecked.
	 */
	private String selectedId;
	
	public PlacesAdapter(Activity activity, List<Places> places){
		this.inflater = LayoutInflater.from(activity);
		this.places = places;
	}
	
	class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		RadioButton selectedRadio;
		TextView nameText;
		TextView visitsText;
		ImageView editImage;

		public PlaceViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			selectedRadio = (RadioButton) itemView.findViewById(R.id.dialog_place_selected);
			// The radio is made non-clickable so a tap reaches the row handler, and its checked
			// state follows only selectedId.
			selectedRadio.setOnClickListener(null);
			selectedRadio.setClickable(false);
			nameText = (TextView) itemView.findViewById(R.id.dialog_place_name);
			visitsText = (TextView) itemView.findViewById(R.id.dialog_place_times_visited);
			editImage = (ImageView) itemView.findViewById(R.id.dialog_place_edit);
		}

		@Override
		public void onClick(View v) {
			// Ignores taps on a row that is being removed or has not been laid out yet.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
			if ( listener != null )
			listener.onEditClick(v,getAdapterPosition(),places.get(getAdapterPosition()).uId);
		}

	}
	
	public void setOnPlaceClickListener(PlaceClickListener mListener){
		this.listener = mListener;
	}

	@Override
	public int getItemCount() {
		return places.size();
	}

	@Override
	public void onBindViewHolder(PlaceViewHolder holder, int position) {
		final Places place = places.get(position);
		// Both branches set the checked state because a recycled row keeps its previous one.
		if ( selectedId != null && place.uId.equals(selectedId)) {
			holder.selectedRadio.setChecked(true);			
		} else {
			holder.selectedRadio.setChecked(false);
		}
		holder.nameText.setText(place.name);
		// The visit count is the number of logs the data store records at this place.
		holder.visitsText.setText(""+FishingDataStore.countLogsAtPlace(place.uId));
		// Hidden controls use GONE, so they take no space in the row.
		if ( showEditControls ) {
			holder.visitsText.setVisibility(View.VISIBLE);
			holder.editImage.setVisibility(View.VISIBLE);
			holder.editImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ( listener != null)
						listener.onPlaceSelected(place.uId);
				}
			});
		} else {
			holder.visitsText.setVisibility(View.GONE);
			holder.editImage.setVisibility(View.GONE);
		}
	}
	
	public void setSelectedId(String uId){
		this.selectedId = uId;
	}

	@Override
	public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_places_dialog, parent, false);
		PlaceViewHolder holder = new PlaceViewHolder(v);
		return holder;
	}
	
	
	public interface PlaceClickListener {
		void onPlaceSelected(String uId);
		void onEditClick(View v, int position, String uId);
	}

}
