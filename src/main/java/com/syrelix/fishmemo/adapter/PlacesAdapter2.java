/*
 * Lists fishing places with their name, visit count, total catches, most recent log date and a
 * favorite mark, all read from FishingDataStore at bind time. The sort methods reorder the shared
 * places list with Collections.sort and then refresh the whole list. Their comparators query
 * FishingDataStore on every comparison, so sort cost grows with those lookups. A row tap reports
 * the position and the place's uId.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class PlacesAdapter2 extends RecyclerView.Adapter<PlacesAdapter2.PlaceHolder> {

    public List<Places> places = Collections.emptyList();
    private LayoutInflater inflater;
    private PlaceListener listener;

    /**
     * The caller's list is kept by reference, so sorting here also reorders it for the caller.
     */
    public PlacesAdapter2(Context context, List<Places> data) {
        inflater = LayoutInflater.from(context);
        this.places = data;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public void setListener(PlaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, final int position) {
        final Places placeData = places.get(position);
        holder.nameText.setText(placeData.name);
        holder.timesVisitedText.setText(FishingDataStore.countLogsAtPlace(placeData.uId)+"");
        holder.totalCatchesText.setText(FishingDataStore.sumCatchesAtPlace(placeData.uId) +"");

        // A place with no log date shows the never string.
        String lastFishingDate = FishingDataStore.getNearestLogDate(placeData.uId);
        if (lastFishingDate != null) {
            holder.lastFishingText.setText(lastFishingDate);
        } else {
            holder.lastFishingText.setText(R.string.never);
        }

        // Visibility is set both ways so a recycled holder does not keep the icon from an earlier
        // place.
        if (placeData.favorite) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_places_list, parent, false);
        PlaceHolder holder = new PlaceHolder(view);
        return holder;
    }

    /**
     * Codes 0 to 4 select favorite, name, visits, catches and last date; any other code leaves the
     * order as it is.
     */
    public void sortBy(int order) {

        switch (order) {

            case 0:
                sortByFavorite();
                break;
            case 1:
                sortByName();
                break;
            case 2:
                sortByVisits();
                break;
            case 3:
                sortByCatches();
                break;
            case 4:
                sortByLastDate();
                break;

        }


    }

    /**
     * Sorts by sumCatchesAtPlace, highest first. Collections.sort is stable, so places with equal
     * totals keep their current relative order.
     */
    public void sortByCatches() {
        Collections.sort(places, new Comparator<Places>() {
            @Override
            public int compare(Places lhs, Places rhs) {
                long lhsCatches = FishingDataStore.sumCatchesAtPlace(lhs.uId);
                long rhsCatches = FishingDataStore.sumCatchesAtPlace(rhs.uId);

                return (lhsCatches == rhsCatches ? 0 : (lhsCatches > rhsCatches ? -1 : 1));
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Sorts in two passes: alphabetically by lower-cased name, then favorites before the rest.
     * Because Collections.sort is stable, the second pass keeps name order inside each group,
     * giving favorites A to Z followed by the others A to Z.
     */
    public void sortByFavorite() {
        Collections.sort(places, new Comparator<Places>() {
            @Override
            public int compare(Places lhs, Places rhs) {

                return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
            }
        });

        Collections.sort(places, new Comparator<Places>() {
            @Override
            public int compare(Places lhs, Places rhs) {
                int l = lhs.favorite ? 1 : 0;
                int r = rhs.favorite ? 1 : 0;

                return (l == r ? 0 : (l > r ? -1 : 1));
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Puts the newest log first by negating the DateTime comparison. Places with no log time come
     * after every dated place, and two undated places compare equal.
     */
    public void sortByLastDate() {
        Collections.sort(places, new Comparator<Places>() {
            @Override
            public int compare(Places lhs, Places rhs) {
                DateTime ldate = FishingDataStore.getNearestLogTime(lhs.uId);
                DateTime rdate = FishingDataStore.getNearestLogTime(rhs.uId);
                if (ldate == null && rdate == null) {
                    return 0;
                } else if (ldate == null) {
                    return 1;
                } else if (rdate == null) {
                    return -1;
                }

                return -ldate.compareTo(rdate);
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Lower-casing makes the order case-insensitive, so "alder lake" sorts before "Bridge" even
     * though plain String comparison puts capitals first.
     */
    public void sortByName() {
        Collections.sort(places, new Comparator<Places>() {
            @Override
            public int compare(Places lhs, Places rhs) {
                return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Sorts by countLogsAtPlace, highest first, with the same tie handling as sortByCatches.
     */
    public void sortByVisits() {
        Collections.sort(places, new Comparator<Places>() {
            @Override
            public int compare(Places lhs, Places rhs) {
                long lhsCatches = FishingDataStore.countLogsAtPlace(lhs.uId);
                long rhsCatches = FishingDataStore.countLogsAtPlace(rhs.uId);

                return (lhsCatches == rhsCatches ? 0 : (lhsCatches > rhsCatches ? -1 : 1));
            }
        });

        notifyDataSetChanged();
    }


    public interface PlaceListener {
        void onPlaceClick(View view, int position, String place);
    }

    class PlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        ImageView favoriteIcon;
        TextView timesVisitedText;
        TextView totalCatchesText;
        TextView lastFishingText;


        public PlaceHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            LinearLayout container = (LinearLayout) itemView.findViewById(R.id.container);

            nameText = (TextView) itemView.findViewById(R.id.place_name);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.place_favorite);
            timesVisitedText = (TextView) itemView.findViewById(R.id.place_times_visited);
            totalCatchesText = (TextView) itemView.findViewById(R.id.place_total_catches);
            lastFishingText = (TextView) itemView.findViewById(R.id.place_last_fishing_date);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // getAdapterPosition() supplies the reported position and also indexes places for the uId.
                listener.onPlaceClick(v, this.getAdapterPosition(), places.get(this.getAdapterPosition()).uId);
            }
        }
    }
}
