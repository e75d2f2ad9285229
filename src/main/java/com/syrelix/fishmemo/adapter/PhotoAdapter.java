/*
 * Shows catch photos, one cell per Fish, loading each fish's main photo through Glide at a fixed
 * cell size or showing a placeholder. A tap on a cell looks up the fishing log for that fish and
 * reports both ids to LogClickListener. The fish list is held by reference, so the caller must
 * notify the adapter after changing it.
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

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public interface LogClickListener {
        void onLogClicked(View view, int position, String fishId, String logId);
    }

    public List<Fish> fishes = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Cell size in pixels, used as Glide's decode size and as the size of placeholder cells.
     */
    private final int itemWidth;
    private final int itemHeight;

    private LogClickListener logClickListener;

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_catches_photo_list, parent, false);
        return new PhotoViewHolder(view);
    }

    public PhotoAdapter(Context context, List<Fish> data, int width, int height) {

        inflater = LayoutInflater.from(context);
        this.fishes = data;
        this.context = context;
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public void setLogClickListener(LogClickListener listener) {
        this.logClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {

        Fish fish = fishes.get(position);
        if (fish.mainPhoto != null) {

            File photoFile = new File(AppUtils.getPhotoDir(), fish.mainPhoto);
            // The cache signature derived from the file lets a replaced photo with the same name
            // be reloaded.
            GlideHelper.glideWith(context).load(Uri.fromFile(photoFile)).signature(AppUtils.fileCacheKey(photoFile)).override(itemWidth, itemHeight).centerCrop().into(holder.photoView);
        } else {

            // Stops any pending load on this recycled view so it cannot replace the placeholder.
            GlideHelper.glideWith(context).clear(holder.photoView);
            // The placeholder cell is given the item size explicitly so it matches cells that show
            // a photo.
            holder.photoView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            holder.photoView.setImageResource(R.drawable.ic_no_photo_grey600_24dp);
        }
    }

    @Override
    public int getItemCount() {
        return fishes.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photoView;

        public PhotoViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            photoView = (ImageView) view.findViewById(R.id.catch_photo);
        }

        @Override
        public void onClick(View view) {

            if (logClickListener != null) {

                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The log is looked up by the fish's id; when no log matches, logId is passed on
                // as null.
                FishingLog fishingLog = FishingDataStore.getLog(fishes.get(getAdapterPosition()).uId);
                String logId = null;
                if (fishingLog != null) {
                    logId = fishingLog.uId;
                }
                logClickListener.onLogClicked(view, getAdapterPosition(), fishes.get(getAdapterPosition()).uId, logId);
            }
        }
    }
}
