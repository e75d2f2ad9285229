/*
 * Lists species in a selection dialog and filters them case-insensitively by title. Each row shows
 * a radio mark for the chosen species, the title and its catch count. species holds the full set,
 * while filteredSpecies is the separate list displayed; filter and resetFilter rebuild it from
 * species and refresh the view. Positions reported to SpeciesListener always index
 * filteredSpecies.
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

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Species;

import java.util.ArrayList;
import java.util.List;

public class SpeciesAdapter extends RecyclerView.Adapter<SpeciesAdapter.SpeciesHolder> {

    /**
     * The full, unfiltered set; the constructor replaces it with the caller's list.
     */
    public List<Species> species = new ArrayList<Species>();
    /**
     * A list of its own, so clearing it during filtering leaves species intact.
     */
    private List<Species> filteredSpecies = new ArrayList<Species>();
    private LayoutInflater inflater;
    private SpeciesListener listener;
    /**
     * The uId to mark as chosen. setSelectedId does not refresh, so callers must notify the
     * adapter for the marks to update.
     */
    private String selectedId;

    public SpeciesAdapter(Context context, List<Species> data) {
        inflater = LayoutInflater.from(context);
        this.species = data;
        filteredSpecies.addAll(species);
    }

    @Override
    public int getItemCount() {
        return filteredSpecies.size();
    }

    public void setListener(SpeciesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SpeciesHolder holder, final int position) {
        // Set the RadioButton
        final Species sp = filteredSpecies.get(position);
        // The checked state is set in every branch so recycled holders never keep a stale mark.
        if (selectedId != null) {
            if (sp.uId.equals(selectedId)) {
                holder.selectedRadio.setChecked(true);
            } else {
                holder.selectedRadio.setChecked(false);
            }
        } else {
            holder.selectedRadio.setChecked(false);
        }
        holder.nameText.setText(sp.title);

        // The count comes from FishingDataStore.sumCatchesByFishName, keyed by the species uId.
        holder.timesUsedText.setText(FishingDataStore.sumCatchesByFishName(sp.uId)+"");
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpeciesEdit(position, sp.uId);
                }
            }
        });
    }

    /**
     * Lower-cases both sides and matches substrings, so "trout" matches "Brown Trout". An empty
     * query keeps all species, and the query must not be null.
     */
    public void filter(String query) {
        filteredSpecies.clear();
        for (Species m : species) {
            String temp = m.title.toLowerCase();
            String q = query.toLowerCase();
            if (temp.contains(q)) {
                filteredSpecies.add(m);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public SpeciesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_species_dialog, parent, false);
        SpeciesHolder holder = new SpeciesHolder(view);
        return holder;
    }

    public void setSelectedId(String uId) {
        selectedId = uId;
    }

    public void resetFilter() {
        filteredSpecies.clear();
        filteredSpecies.addAll(species);
        notifyDataSetChanged();
    }

    public interface SpeciesListener {
        void onSpeciesClick(View view, int position, String uId);
        void onSpeciesEdit(int position, String spId);
    }

    class SpeciesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RadioButton selectedRadio;
        TextView nameText;
        TextView timesUsedText;
        ImageView editButton;

        public SpeciesHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            selectedRadio = (RadioButton) itemView.findViewById(R.id.dialog_species_selected);
            // The radio is not clickable, so taps on it reach the row's click handler instead.
            selectedRadio.setOnClickListener(null);
            selectedRadio.setClickable(false);
            nameText = (TextView) itemView.findViewById(R.id.dialog_species_name);
            timesUsedText = (TextView) itemView.findViewById(R.id.dialog_species_times_used);
            editButton = (ImageView) itemView.findViewById(R.id.dialog_species_edit);

        }

        @Override
        public void onClick(View v) {
            int pos = this.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                // Both the position and the uId come from filteredSpecies, matching
                // the row as displayed under any filter.
                listener.onSpeciesClick(v, pos, filteredSpecies.get(pos).uId);
            }
        }
    }
}
