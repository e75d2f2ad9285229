/*
 * Backs a bait picker list that can be narrowed by a name search and shows which bait is currently
 * selected. The full list in baits is never changed here. filteredBaits holds the entries actually
 * displayed, is rebuilt by filter and resetFilter, and is the list every position refers to. Each
 * row shows the bait title, a count of catches using it from FishingDataStore, and an edit button.
 * Tapping the row reports the bait's id through BaitClickListener.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrelix.fishmemo.Bait;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaitAdapter extends RecyclerView.Adapter<BaitAdapter.BaitViewHolder> {

    private LayoutInflater inflater;
    public List<Bait> baits = Collections.emptyList();
    private BaitClickListener baitClickListener;
    /**
     * Copy of the visible subset; it starts as all baits, so an unfiltered list shows everything.
     */
    private List<Bait> filteredBaits = new ArrayList<>();
    /**
     * Id of the bait whose radio button is checked; null means none is checked.
     */
    private String selectedId;

    public BaitAdapter(Context context, List<Bait> baits) {

        inflater = LayoutInflater.from(context);
        this.baits = baits;

        filteredBaits.addAll(baits);
    }

    @Override
    public BaitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_bait_dialog, parent, false);
        return new BaitViewHolder(view);
    }

    public void setListener(BaitClickListener baitClickListener) {

        this.baitClickListener = baitClickListener;
    }

    @Override
    public void onBindViewHolder(BaitViewHolder holder, final int position) {

        // set radio button
        final Bait bait = filteredBaits.get(position);
        // Both branches set the radio state because a recycled holder keeps the checked state from
        // its previous bait.
        if (selectedId != null && bait.uId.equals(selectedId)) {
           holder.selectedRadio.setChecked(true);
        } else {
            holder.selectedRadio.setChecked(false);
        }

        holder.nameView.setText(bait.title);
        // The usage count is queried from the data store on every bind rather than cached.
        holder.timesUsedView.setText("" + FishingDataStore.sumCatchesByBait(bait.uId));

        // add edit button listener
        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (baitClickListener != null) {
                    baitClickListener.onEditClicked(position, bait.uId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredBaits.size();
    }

    /**
     * Case-insensitive substring match on the title, so "wor" keeps "Worm" and an empty string
     * keeps every bait; baitName must not be null. The whole list is redrawn afterwards.
     */
    public void filter(String baitName) {
        filteredBaits.clear();
        for (Bait b : baits) {
            if (b.title.toLowerCase().contains(baitName.toLowerCase())) {
                filteredBaits.add(b);
            }
        }
        notifyDataSetChanged();
    }

    public void resetFilter() {
        filteredBaits.clear();
        filteredBaits.addAll(baits);
        notifyDataSetChanged();
    }

    /**
     * Only stores the id; the radio buttons change after the caller triggers a rebind, for example
     * through notifyDataSetChanged.
     */
    public void setSelectedId(String id) {
        selectedId = id;
    }

    public interface BaitClickListener {
        public void onBaitClicked(View view, int position, String id);
        public void onEditClicked(int position, String uId);
    }

    class BaitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RadioButton selectedRadio;
        TextView nameView;
        TextView timesUsedView;
        ImageView editButton;

        public BaitViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            selectedRadio = (RadioButton) view.findViewById(R.id.dialog_bait_selected);
            // The radio button is display-only, so it does not consume taps and they reach the
            // row's own click handler.
            selectedRadio.setOnClickListener(null);
            selectedRadio.setClickable(false);
            nameView = (TextView) view.findViewById(R.id.dialog_bait_name);
            timesUsedView = (TextView) view.findViewById(R.id.dialog_bait_times_used);
            editButton = (ImageView) view.findViewById(R.id.dialog_bait_edit);
        }

        @Override
        public void onClick(View view) {

            if (baitClickListener != null) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The id is taken from the filtered list, which matches the positions the adapter
                // reports while a filter is active.
                baitClickListener.onBaitClicked(view, getAdapterPosition(), filteredBaits.get(getAdapterPosition()).uId);
            }
        }
    }
}
