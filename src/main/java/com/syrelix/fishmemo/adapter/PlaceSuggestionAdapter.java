/*
 * Shows venue suggestions with a name, a tinted map marker and the straight-line distance from a
 * reference point. A tap passes the Venue to SuggestionListener. The reference point starts as the
 * map center given to the constructor and can be replaced with setLocation. Distances are
 * recomputed only when rows are bound again.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.tasks.ChartData;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DrawableTinter;
import com.syrelix.fishmemo.venues.Venue;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class PlaceSuggestionAdapter extends RecyclerView.Adapter<PlaceSuggestionAdapter.SuggestionHolder> {

    public List<Venue> suggestions = Collections.emptyList();
    private LayoutInflater inflater;
    private SuggestionListener listener;
    private LatLng location;
    /**
     * The 36 dp value is converted to pixels once, when the adapter is created.
     */
    public int itemHeight = AppUtils.systemDpToPx(36);

    public PlaceSuggestionAdapter(SuggestionListener listener ,Context context, List<Venue> dataList, LatLng mapCenter) {
        inflater = LayoutInflater.from(context);
        this.suggestions = dataList;
        this.location = mapCenter;
        this.listener = listener;
    }

    /**
     * Chooses the unit before rounding: a distance of 1000 m or more shows in kilometres with two
     * decimals, anything less in whole metres. 1534.2 gives "1.53 km", and 999.6 stays in the
     * metre branch and gives "1000 m".
     */
    private String formatDistance(double distance) {
        String d = "";
        double dd = distance / 1000;
        if (dd >= 1) {
            d = new DecimalFormat("#.00").format(dd) + " km";
        } else {
            d = new DecimalFormat("#").format(distance) + " m";
        }

        return d;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public void setLocation(LatLng loc) {
        location = loc;
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        Venue sug = suggestions.get(position);
        // The location line is hidden on every bind.
        holder.locationText.setVisibility(View.GONE);
        holder.nameText.setText(sug.getName());
        // A venue with a non-null id gets a red-tinted marker; one with a null id gets a blue
        // marker.
        if (sug.getId() != null) {
            Drawable mapMarker = DrawableTinter.tintDrawableFromResource(R.drawable.ic_map_marker_grey600_24dp, R.color.holo_red_light);
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(mapMarker, null, null, null);
        } else {
            Drawable mapMarker = DrawableTinter.tintDrawableFromResource(R.drawable.ic_map_marker_grey600_24dp, R.color.RoyalBlue);
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(mapMarker, null, null, null);
        }
        // Measured from the current reference point to the venue's lat/lng each time the row
        // binds.
        double distanceMeters = ChartData.distanceMeters(location, new LatLng(sug.location.getLatitude(), sug.location.getLongitude()));
        holder.distanceText.setText(formatDistance(distanceMeters));
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_place_suggestion, parent, false);
        SuggestionHolder holder = new SuggestionHolder(view);
        return holder;
    }

    public interface SuggestionListener {
        void onSuggestionClick(Venue venue);
    }

    class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView locationText;
        TextView distanceText;

        public SuggestionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameText = (TextView) itemView.findViewById(R.id.suggestion_name);
            distanceText = (TextView) itemView.findViewById(R.id.suggestion_distance);
            locationText = (TextView) itemView.findViewById(R.id.suggestion_location);
        }

        @Override
        public void onClick(View v) {

            // Hands the Venue at getAdapterPosition() to the listener given to the constructor.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onSuggestionClick(suggestions.get(position));
        }
    }
}
