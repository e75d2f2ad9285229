/*
 * Shows a list of Rating entries, each with its title and its numeric value drawn over an icon
 * chosen by that value. Row taps are reported by adapter position to an optional
 * RatingClickListener.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Rating;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.Collections;
import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.RatingViewHolder> {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Backing list read on every bind and count; the adapter keeps the caller's list rather than a
	 * copy of it.
	 */
	List<Rating> ratings = Collections.emptyList();
	private RatingClickListener listener;
	
	public RatingAdapter(Context context, List<Rating> ratings) {
		this.inflater = LayoutInflater.from(context);
		this.ratings = ratings;
		this.context = context;
	}

	/**
	 * SetBackground needs API level 16 
	 * Use that function for backwards compatibility
	 */
	private void setBackgroundCompat(Drawable drawable, TextView view){
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            view.setBackground(drawable);
	        } else {
	            view.setBackgroundDrawable(drawable);
	        }
	}
	
	private Drawable loadRatingIcon(int id) {
		// Builds the icon name from the value, e.g. value 3 looks up ic_rating_3, so each value
		// shown needs a matching drawable.
		int drawableId = AppUtils.findDrawableId("ic_rating_"+id);
		return ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
	}
	

	class RatingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView ratingText;
		TextView ratingValue;

		public RatingViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			ratingText = (TextView) itemView.findViewById(R.id.rating_text);
			ratingValue = (TextView) itemView.findViewById(R.id.rating_value);
		}

		@Override
		public void onClick(View v) {
			// Ignores taps on a row that is being removed or has not been laid out yet.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
			if (listener != null) listener.onRatingClick(v, getAdapterPosition());
		}
	}


	@Override
	public int getItemCount() {
		return ratings.size();
	}
	
	public void setOnRatingClickListener(RatingClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RatingViewHolder holder, int position) {
		Rating rating = ratings.get(position);
		holder.ratingText.setText(rating.title);
		// The icon is set as the background of the value text, and the number is drawn on top of
		// it.
		setBackgroundCompat(loadRatingIcon(rating.value), holder.ratingValue);
		holder.ratingValue.setText(""+rating.value);
	}

	@Override
	public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_rating_list, parent, false);
		return new RatingViewHolder(v);
	}

	/**
	 * LISTENER
	 */
	public interface RatingClickListener {
		void onRatingClick(View v, int position);
	}
}
