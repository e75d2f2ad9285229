/*
 * Binds catches into compact RecyclerView rows and forwards row taps as the catch's uId through
 * FishInfoListener. Each row shows a cropped photo, the catch time, the species title with its
 * count, the weight and the length. The list is held by reference: updateFishes swaps it, and
 * reloadFishes rewrites it in place against FishingDataStore. The first bind that sees a measured
 * row height caches it in itemHeight, and resizeList uses that to cap the RecyclerView's height.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Species;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class FishInfoAdapter extends RecyclerView.Adapter<FishInfoAdapter.FishInfoHolder> {

    private List<Fish> fishes = Collections.emptyList();
    private LayoutInflater inflater;
    private FishInfoListener listener;
    private DecimalFormat df = new DecimalFormat("#0.0");
    /**
     * Height of one row in pixels. It stays 0 until a bind reads a non-zero measured height, and
     * resizeList treats 0 as not yet known.
     */
    private int itemHeight = 0;

    private Context context;

    /**
     * The caller's list is kept itself rather than copied, so in-place edits by reloadFishes are
     * visible to the caller.
     */
    public FishInfoAdapter(Context context, List<Fish> dataList) {
        inflater = LayoutInflater.from(context);
        this.fishes = dataList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return fishes.size();
    }

    public void setListener(FishInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FishInfoHolder holder, final int position) {
        final Fish fish = fishes.get(position);
        int width = (int) this.context.getResources().getDimension(R.dimen.map_catch_list_photo_width);
        // The photo box is 4:3, three quarters as tall as it is wide; a 160 px width gives a 120
        // px height.
        int height = (int) (width * 0.75f);

        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(width, height);

        holder.photo.setLayoutParams(photoParams);
        if (fish.mainPhoto != null) {
            // The file-derived signature becomes part of Glide's cache key. override and
            // centerCrop decode the image straight to the row's 4:3 box.
            GlideHelper.glideWith(context)
                    .load(Uri.fromFile(new File(AppUtils.getPhotoDir(), fish.mainPhoto)))
                    .signature(AppUtils.fileCacheKey(new File(AppUtils.getPhotoDir(), fish.mainPhoto)))
                    .override(width, height)
                    .centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_fish_96dp_light_grey))
                    .into(holder.photo);
        } else {
            // Setting the drawable directly also replaces any photo left in a recycled holder.
            GlideHelper.glideWith(context).clear(holder.photo);
            holder.photo.setImageResource(R.drawable.ic_fish_96dp_light_grey);
        }

        DateTime d = new DateTime(fish.time);
        DateTime t = DateTime.now();

        // Year, month and day are compared with now. When all match, the time is followed by the
        // localized today string; otherwise it is followed by a short month and day such as "Jun
        // 05".
        if (fish.time == null) {
            holder.dateText.setText("");
        } else if (d.getYear() == t.getYear() && d.getMonthOfYear() == t.getMonthOfYear()) {
            if (d.getDayOfMonth() == t.getDayOfMonth()) {
                holder.dateText.setText(d.toString(AppUtils.timePattern()) + ", " + context.getResources().getString(R.string.today));
            } else {
                holder.dateText.setText(d.toString(AppUtils.timePattern()) + " " + d.toString("MMM dd"));
            }
        } else {
            holder.dateText.setText(d.toString(AppUtils.timePattern()) + " " + d.toString("MMM dd"));
        }

        String fName = fish.fishName;
        // An empty name and a name FishingDataStore.getSpecies cannot resolve both show the
        // unknown string.
        if (fName == null || fName.equals("")) {
            holder.speciesText.setText(context.getResources().getString(R.string.unknown));
        } else {
            Species sp = FishingDataStore.getSpecies(fName);
            if (sp != null) {
                holder.speciesText.setText(sp.title);
            } else {
                holder.speciesText.setText(context.getResources().getString(R.string.unknown));
            }
        }

        // A multi-fish entry appends its count, so the title "Pike" with amount 3 becomes "Pike
        // (3)".
        if (fish.getAmount() > 1) {
            holder.speciesText.append(" (" + fish.getAmount() + ")");
        }
        holder.weightText.setText(AppUtils.formatWeight(fish.weight, true));
        holder.lengthText.setText(AppUtils.convertLength(fish.length) + " " + AppUtils.lengthUnitName());

        // A row bound before layout can report 0, so the measurement is retried on later binds
        // until a non-zero height is stored.
        if (itemHeight == 0) {
            this.itemHeight = holder.itemView.getMeasuredHeight();
            DebugLog.debug("itemHeight: " + this.itemHeight);
        }

    }

    public void updateFishes(List<Fish> data) {
        fishes = data;
        notifyDataSetChanged();
    }

    @Override
    public FishInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tracking_fish_info_single, parent, false);
        FishInfoHolder holder = new FishInfoHolder(view);
        return holder;
    }

    /**
     * Resets to wrap-content first so short lists shrink to their rows. The height is capped only
     * when there are three or more items.
     */
    public void resizeList(RecyclerView list) {

        LinearLayout.LayoutParams rvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        list.setLayoutParams(rvParams);

        if (itemHeight != 0) {

            // show two and a half rows when there are three or more items
            if (fishes.size() >= 3) {
                // A measured row of 120 px gives 300 px, leaving the third row half visible.
                int height = (int) Math.round((double) itemHeight * 2.5);
                rvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            }

            list.setLayoutParams(rvParams);

        } else if (getItemCount() >= 3) {
            int height = (int) this.context.getResources().getDimension(R.dimen.map_catch_list_initial_height);
            rvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            list.setLayoutParams(rvParams);
        }

    }

    /**
     * Replaces each catch with the current copy FishingDataStore returns for its uId and drops
     * catches it no longer finds. Returns the remaining count.
     */
    public int reloadFishes() {
        List<Fish> temp = this.fishes;
        // Walking backwards means removing index i never shifts the indices still to be visited.
        for (int i = temp.size()-1; i > -1; i--) {
            Fish f = temp.get(i);
            Fish f2 = FishingDataStore.getFish(f.uId);
            if (f2 != null) {
                temp.set(i, f2);
            } else {
                temp.remove(i);
            }
        }
        updateFishes(temp);
        return this.getItemCount();
    }

    /**
     * Adds up getAmount rather than counting rows; entries with amounts 1 and 3 give 4.
     */
    public int getTotalAmount() {
        int total = 0;
        for (int i = 0; i < this.fishes.size(); i++) {
            int am = fishes.get(i).getAmount();
            total += am;
        }
        return total;
    }

    public interface FishInfoListener {
        void onItemClick(View view, String fishId);
    }

    class FishInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        TextView dateText;
        TextView speciesText;
        TextView weightText;
        TextView lengthText;

        public FishInfoHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            photo = (ImageView) itemView.findViewById(R.id.fish_info_photo);
            dateText = (TextView) itemView.findViewById(R.id.fish_info_date);
            speciesText = (TextView) itemView.findViewById(R.id.fish_info_species);
            weightText = (TextView) itemView.findViewById(R.id.fish_info_weight);
            lengthText = (TextView) itemView.findViewById(R.id.fish_info_length);
        }

        @Override
        public void onClick(View v) {
            // With no listener a tap does nothing. The fish is looked up at getAdapterPosition() in
            // the current list when the tap happens.
            if (listener != null) {
                if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onItemClick(v, fishes.get(this.getAdapterPosition()).uId);
            }
        }
    }
}
