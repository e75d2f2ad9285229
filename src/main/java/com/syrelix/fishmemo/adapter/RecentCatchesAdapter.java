/*
 * Shows recent catches as fixed-size cards with a photo, the species title, an optional count and
 * the full date. A tap looks up the catch's fishing log, so the listener receives both the catch
 * uId and the log uId, which may be null. The width and height passed to the constructor size both
 * each card and the decoded photo.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Species;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class RecentCatchesAdapter extends RecyclerView.Adapter<RecentCatchesAdapter.RecentCatchHolder> {

    public List<Fish> fishes = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mContext;
    public RecentCatchListener listener;
    private final int photoWidth;
    /**
     * Pixel sizes used for each card's root layout and for Glide's decode size, so the cropped
     * photo fills the card exactly.
     */
    private final int photoHeight;

    public RecentCatchesAdapter(Context context, List<Fish> dataList, int w, int h) {
        inflater = LayoutInflater.from(context);
        this.fishes = dataList;
        mContext = context;
        photoWidth = w;
        photoHeight = h;
    }

    @Override
    public int getItemCount() {
        return fishes.size();
    }

    public void setListener(RecentCatchListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(RecentCatchHolder holder, final int position) {
        final Fish fish = fishes.get(position);
        String fName = fish.fishName;
        // A name that is null or empty, or one getSpecies cannot resolve, falls back to the
        // unknown string.
        if (fName != null && !fName.equals("")) {
            Species sp = FishingDataStore.getSpecies(fish.fishName);
            if (sp != null) {
                holder.nameText.setText(sp.title);
            } else {
                holder.nameText.setText(mContext.getString(R.string.unknown));
            }
        } else {
            holder.nameText.setText(mContext.getString(R.string.unknown));
        }


        // The count badge shows only for entries holding more than one fish. Hiding it otherwise
        // also clears a badge left on a recycled card.
        if (fish.getAmount() > 1) {
            holder.amountText.setVisibility(View.VISIBLE);
            holder.amountText.setText(fish.getAmount()+"");
        } else {
            holder.amountText.setVisibility(View.GONE);
        }

        DateTime d = new DateTime(fish.time);
        // The time is followed by month, day and year.
        String dateStr = d.toString(AppUtils.timePattern()) + ", " + d.toString("MMM dd, YYYY");
        holder.dateText.setText(fish.time != null ? dateStr : "");

        // The placeholder appears while the photo loads. A catch with no photo gets the fish
        // drawable set directly.
        if (fish.mainPhoto != null) {
            GlideHelper.glideWith(mContext)
                    .load(Uri.fromFile(new File(AppUtils.getPhotoDir(), fish.mainPhoto)))
                    .signature(AppUtils.fileCacheKey(new File(AppUtils.getPhotoDir(), fish.mainPhoto)))
                    .override(photoWidth, photoHeight)
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_photo_white_24dp)
                    .into(holder.photo);
        } else {
            GlideHelper.glideWith(mContext).clear(holder.photo);
            holder.photo.setImageResource(R.drawable.ic_fish_96dp_light_grey);
        }

    }

    @Override
    public RecentCatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recent_catches_card, parent, false);
        // The root's layout params exist because it is inflated against parent with attachToRoot
        // false. Sizing them here gives every card the same fixed dimensions.
        view.getLayoutParams().width = photoWidth;
        view.getLayoutParams().height = photoHeight;
        RecentCatchHolder holder = new RecentCatchHolder(view);
        return holder;
    }

    // Listener for clicking on a recent catch item
    public interface RecentCatchListener {
        void onCatchClick(View view, int position, String catchUId, String logId);
    }

    class RecentCatchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        TextView nameText;
        TextView dateText;
        TextView amountText;

        public RecentCatchHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            View cardLayout = itemView.findViewById(R.id.recent_catch_layout);
            photo = (ImageView) itemView.findViewById(R.id.catch_photo);
            nameText = (TextView) itemView.findViewById(R.id.recent_catch_name);
            dateText = (TextView) itemView.findViewById(R.id.recent_catch_date);
            amountText = (TextView) itemView.findViewById(R.id.recent_catch_amount);

        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The log is looked up by the catch's uId. If none is found, the listener receives
                // a null logId.
                if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                FishingLog log =FishingDataStore.getLog(fishes.get(this.getAdapterPosition()).uId);
                String logId = (log != null)  ? log.uId : null;
                listener.onCatchClick(v, this.getAdapterPosition(), fishes.get(this.getAdapterPosition()).uId, logId);
            }
        }
    }

}
