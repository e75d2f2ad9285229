/*
 * Shows catches as fixed-size tiles, each with a main photo. When the catch has any details, the
 * tile also shows an overlay with species, bait, length or largest weight, weight, time and photo
 * count. Species and bait titles, photo counts, and the species used for sorting are looked up in
 * FishingDataStore at bind or sort time. The sort methods reorder the shared fishes list in place
 * and then redraw everything, and applySortOption maps a numeric option to one of them. Tile taps
 * report the fish id and its log id to CatchClickListener.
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
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Species;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

import static com.syrelix.fishmemo.utils.DebugLog.debug;

public class CatchAdapter extends RecyclerView.Adapter<CatchAdapter.BaseCatchViewHolder> {

    public List<Fish> fishes = Collections.emptyList();

    private final Context context;
    private LayoutInflater inflater;
    /**
     * Pixel size forced on every tile's layout params and also passed to Glide as the decode size.
     */
    private final int itemWidth;
    private final int itemHeight;

    private CatchClickListener clickListener;

    public interface CatchClickListener {
        void onCatchClicked(View view, int position, String fishId, String logId);
    }

    public CatchAdapter(Context context, int width, int height, List<Fish> fishes) {
        this.context = context;
        this.itemWidth = width;
        this.itemHeight = height;
        this.fishes = fishes;
        inflater = LayoutInflater.from(this.context);
        debug("");
    }

    @Override
    public BaseCatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_catches_list, parent, false);
        // Overriding the inflated layout's size makes every tile the same width and height
        // regardless of the XML values.
        view.getLayoutParams().width = itemWidth;
        view.getLayoutParams().height = itemHeight;
        return new CatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseCatchViewHolder _holder, final int position) {

        final Fish fish = fishes.get(position);
        final String selectedFishId = fish.uId;
        // The cast holds because onCreateViewHolder only ever creates CatchViewHolder.
        final CatchViewHolder holder = (CatchViewHolder) _holder;

        // A catch with no species name, zero weight and zero length has nothing for the overlay,
        // so the overlay is hidden; the date, photo count and photo are still set further down.
        if ((fish.fishName == null || fish.fishName.equals("")) &&
                fish.weight == 0 &&
                fish.length == 0) {

            holder.overlayLayout.setVisibility(View.GONE);

        } else {

            holder.overlayLayout.setVisibility(View.VISIBLE);
            // A null fish name leaves the species text empty.
            holder.speciesView.setText("");
            if (fish.fishName != null) {

                // fishName is passed as the lookup key; the store resolves it to a display title,
                // or returns null when no species matches.
                String speciesTitle = FishingDataStore.getSpeciesTitle(fish.fishName);
                if (speciesTitle != null) {

                    holder.speciesView.setText(speciesTitle);
                } else {

                    holder.speciesView.setText("");
                }
            }

            // Cleared before the lookup so a recycled tile never keeps an earlier catch's bait
            // title.
            holder.baitView.setText("");
            if (fish.bait != null) {

                String baitTitle = FishingDataStore.getBaitTitle(fish.bait);
                // An unknown bait leaves the bait text empty.
                if (baitTitle != null) {

                    holder.baitView.setText(baitTitle);
                }
            }

            // For a multi-fish catch the species text gets the count appended, e.g. "Perch (3)",
            // and the length slot is reused to show the largest weight with an up-arrow icon.
            if (fish.getAmount() > 1) {

                holder.speciesView.setText(holder.speciesView.getText().toString()
                        + " (" + fish.getAmount() + ")");
                holder.lengthView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up_white_18dp,
                        0, 0, 0);
                holder.lengthView.setText(AppUtils.formatWeight(fish.getLargestWeight(), true));
            } else {

                holder.lengthView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_length_white_18dp,
                        0, 0, 0);
                holder.lengthView.setText(AppUtils.convertLength(fish.length) + " " + AppUtils.lengthUnitName());
            }

            // The weight field shows fish.weight in both the single and the multi-fish case.
            holder.weightView.setText(AppUtils.formatWeight(fish.weight, true));
        }

        // The time is formatted with the app's time pattern first, then short month and day; a
        // catch without a time gets an empty date field.
        if (fish.time != null) {
            AbstractDateTime catchTime = new DateTime(fish.time);
            holder.dateView.setText(catchTime.toString(AppUtils.timePattern()) + ", " + catchTime.toString("MMM dd"));
        } else {
            holder.dateView.setText("");
        }
        // The photo count comes from the store on every bind.
        holder.photosView.setText("" + FishingDataStore.countPhotosForFish(fish.uId));

        // The file-based signature makes Glide reload when the photo file changes instead of
        // serving a cached image for the same path; the decode is sized to the tile and
        // center-cropped.
        if (fish.mainPhoto != null) {
            File photoFile = new File(AppUtils.getPhotoDir(), fish.mainPhoto);
            GlideHelper.glideWith(context).load(Uri.fromFile(photoFile)).signature(AppUtils.fileCacheKey(photoFile)).override(itemWidth, itemHeight).placeholder(R.drawable.ic_no_photo_grey600_24dp).centerCrop().into(holder.photoView);
        } else {

            // Clearing cancels any load still pending for this recycled view, so it cannot
            // overwrite the fish placeholder set next.
            GlideHelper.glideWith(context).clear(holder.photoView);
            holder.photoView.setImageResource(R.drawable.ic_fish_96dp_light_grey);
        }

        // The listener is read at tap time, so setting it after binding still works; the position
        // and ids are the ones captured at bind time.
        holder.containerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (clickListener != null) {
                    clickListener.onCatchClicked(view, position, selectedFishId, fish.logId);
                }
            }
        });
    }

    public void setClickListener(CatchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {

        return fishes.size();
    }

    /**
     * -1 only redraws without reordering; 0 to 3 select time, species, weight and length order;
     * any other value does nothing.
     */
    public void applySortOption(int type) {

        if (type == -1) {
            notifyDataSetChanged();
            return;
        }

        switch (type) {
            case 0:
                sortByTime();
                break;

            case 1:
                sortBySpecies();
                break;

            case 2:
                sortByWeight();
                break;

            case 3:
                sortByLength();
                break;

            default:
                break;
        }
    }

    /**
     * Newest first, with catches lacking a time placed at the end. The list is sorted in place, so
     * the caller's list object changes order too.
     */
    public void sortByTime() {

        Collections.sort(fishes, new Comparator<Fish>() {

            @Override
            public int compare(Fish lhs, Fish rhs) {

                if (lhs.time == null && rhs.time == null) {
                    return 0;
                } else if (lhs.time == null) {
                    // entries without time to the end
                    return 1;
                } else if (rhs.time == null) {
                    // put lhs before rhs
                    return -1;
                } else {
                    DateTime lDate = new DateTime(lhs.time);
                    DateTime rDate = new DateTime(rhs.time);
                    // show most recent ones first
                    return -lDate.compareTo(rDate);

                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Longest first; equal lengths keep their order because Collections.sort is stable.
     */
    public void sortByLength() {

        Collections.sort(fishes,
                new Comparator<Fish>() {
                    @Override
                    public int compare(Fish lhs, Fish rhs) {

                        if (lhs.length == rhs.length) {
                            return 0;
                        } else
                            return lhs.length > rhs.length ? -1 : 1;
                    }
                });
        notifyDataSetChanged();
    }

    /**
     * Alphabetical by species title, ignoring case; catches whose species is not found in the
     * store go last. Each comparison looks up both species in the store.
     */
    public void sortBySpecies() {

        Collections.sort(fishes,
                new Comparator<Fish>() {
                    @Override
                    public int compare(Fish lhs, Fish rhs) {

                        Species a = FishingDataStore.getSpecies(lhs.fishName);
                        Species b = FishingDataStore.getSpecies(rhs.fishName);

                        if (a == null && b == null) {
                            return 0;
                        } else if (a == null) {
                            // push a to the end
                            return 1;
                        } else if (b == null) {
                            // put a above b
                            return -1;
                        }

                        return a.title.toLowerCase().compareTo(b.title.toLowerCase());
                    }
                });
        notifyDataSetChanged();
    }

    /**
     * Heaviest first; ties keep their relative order.
     */
    public void sortByWeight() {

        Collections.sort(fishes,
                new Comparator<Fish>() {
                    @Override
                    public int compare(Fish lhs, Fish rhs) {

                        if (lhs.weight == rhs.weight) {
                            return 0;
                        } else
                            return lhs.weight > rhs.weight ? -1 : 1;
                    }
                });
        notifyDataSetChanged();
    }

    /**
     * Base holder type used in the adapter's signature; only the CatchViewHolder subclass is ever
     * instantiated.
     */
    public class BaseCatchViewHolder extends RecyclerView.ViewHolder {

        public BaseCatchViewHolder(View v) {
            super(v);
        }
    }

    class CatchViewHolder extends BaseCatchViewHolder {

        View containerView;
        View overlayLayout;
        ImageView photoView;
        TextView speciesView;
        TextView baitView;
        TextView weightView;
        TextView lengthView;
        TextView dateView;
        TextView photosView;

        public CatchViewHolder(View view) {
            super(view);
            containerView = view.findViewById(R.id.item_container);
            overlayLayout = view.findViewById(R.id.catches_overlay_layout);
            photoView = (ImageView) view.findViewById(R.id.catches_photo_pager);
            speciesView = (TextView) view.findViewById(R.id.catches_species);
            baitView = (TextView) view.findViewById(R.id.catches_bait);
            weightView = (TextView) view.findViewById(R.id.catches_weight);
            lengthView = (TextView) view.findViewById(R.id.catches_length);
            dateView = (TextView) view.findViewById(R.id.catches_date);
            photosView = (TextView) view.findViewById(R.id.catches_photos);
        }
    }
}
