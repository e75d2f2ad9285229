/*
 * Binds a list of fishing logs to a RecyclerView with two row kinds: ongoing logs show a live
 * elapsed-time counter, while other logs show their stored duration or, if they start in the
 * future, a recoloured header. Each row shows a static map image of the log's place. A downloaded
 * map is saved as a JPEG in the app cache directory with the log's end time and place written into
 * its EXIF data, and later binds reuse that file unless the place or end time has moved on. Rows
 * with catches host a nested horizontal PhotoAdapter that receives the photo click listener set on
 * this adapter. The sort methods reorder the shared logs list in place and then redraw every row.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.GlideHelper;
import com.syrelix.fishmemo.utils.SpacingItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class FishingLogAdapter extends RecyclerView.Adapter<FishingLogAdapter.BaseViewHolder> {
    /**
     * Screen width in pixels, read again on every bind of a row that has catches and passed to
     * each nested PhotoAdapter.
     */
    private int screenWidth;
    /**
     * Holds only the PhotoAdapter created by the most recent bind of a row with catches; each such
     * bind replaces it.
     */
    public PhotoAdapter catchesAdapter;
    /**
     * Three quarters of screenWidth, e.g. a 1080 px wide screen gives 810 px; used as the fixed
     * height of the catches strip.
     */
    private int photoHeight;
    /**
     * The sort methods reorder this same list object, so the caller that passed it in sees the new
     * order too.
     */
    public List<FishingLog> logs = Collections.emptyList();
    /**
     * Handed to each nested PhotoAdapter at bind time, so setting it later affects only rows bound
     * afterwards.
     */
    public PhotoAdapter.LogClickListener photoClickListener;
    /**
     * Checked for null on each click, so rows can be tapped safely before a listener is set.
     */
    private LogClickListener logClickListener;
    private Context context;

    public FishingLogAdapter(Context context, List<FishingLog> logs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.logs = logs;
        this.context = context;
    }

    /**
     * Save map thumbnail on local cache
     */
    private void saveThumbnail(Bitmap bitmap, String uId) {
        // Writes the map as a quality-90 JPEG named after the log id in the cache directory, then
        // stamps it with the log's end time and place so that loadCachedThumbnail can later decide
        // whether the file is stale. A null bitmap writes nothing.
        if (bitmap != null) {
            try {
                // The file name is the log id, so each log has at most one cached map, and a new
                // download overwrites the old file.
                File imageFile = new File(context.getCacheDir(), uId + ".jpg");
                imageFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The EXIF data is written only after the stream is closed, because ExifInterface
                // opens the finished file by its path and rewrites it.
                ExifInterface exifInterface = new ExifInterface(context.getCacheDir() + "/" + uId + ".jpg");
                FishingLog log = FishingDataStore.getLog(uId);
                DateTime aux = new DateTime(log.endTime);
                // An empty or null place is stored as the marker not_set, so the stamp always has
                // a second field after the semicolon; this also assigns not_set to the place field
                // of the log object that was returned.
                if (log.place == null || log.place.equals("")) log.place = "not_set";
                // The stamp has the form <end time text>;<place>, and loadCachedThumbnail splits
                // it on the semicolon.
                exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, aux.toString() + ";" + log.place);
                exifInterface.saveAttributes();
            } catch (Exception e) {
                // Failures are printed and ignored. A file left without a stamp is treated as
                // stale by loadCachedThumbnail, which then downloads the map again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Request to Google Maps Static API an image
     */
    private void loadMapThumbnail(String uId, ImageView mapView) {
        // Copied into a final local so the anonymous listener below can capture it.
        final String uIdFinal = uId;
        // Pixel size of a 115 x 87 dp box, used both in the URL and as the Glide override so the
        // image matches the view.
        int thumbnailSizeX = AppUtils.dpToPx(115);
        int thumbnailSizeY = AppUtils.dpToPx(87);
        String url = null;
        // Looks up the place named by the log's place field; if no place is found, url stays null
        // and the else branch shows the placeholder.
        Places place = FishingDataStore.getPlace(FishingDataStore.getLog(uId).place);
        // The map is centred on the place's latitude and longitude at zoom 11, with one red marker
        // on the same point.
        if (place != null)
            url = "http://maps.google.com/maps/api/staticmap?center=" +
                    place.lati + "," + place.longi + "&zoom=11&size=" + thumbnailSizeX + "x" + thumbnailSizeY +
                    "&markers=color:red|" + place.lati + "," + place.longi +
                    "&sensor=false&key=YOUR_API_KEY";
        if (url != null) {
            // The placeholder and the error image are both the grey marker icon, and each
            // successfully loaded image is passed to saveThumbnail for caching.
            GlideHelper.glideWith(context).load(url).override(thumbnailSizeX, thumbnailSizeY).centerCrop()
                    .placeholder(com.syrelix.fishmemo.R.drawable.ic_marker_grey_36dp).error(com.syrelix.fishmemo.R.drawable.ic_marker_grey_36dp)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawable = (BitmapDrawable) resource;
                            Bitmap image = drawable.getBitmap();
                            saveThumbnail(image, uIdFinal);
                            // Returning false lets Glide continue and set the image on the view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide show the error drawable; nothing is
                            // cached when the load fails.
                            return false;
                        }
                    }).into(mapView);
        } else {
            // Clearing cancels any earlier request on this recycled view, so a late map for
            // another log cannot overwrite the placeholder.
            GlideHelper.glideWith(context).clear(mapView);
            mapView.setImageResource(com.syrelix.fishmemo.R.drawable.ic_marker_grey_36dp);
        }
    }

    /**
     * Load cached thumbnail image into map view component.
     */
    private boolean loadCachedThumbnail(String uId, ImageView mapView) {
        // Creates the cache directory if needed before checking for the file.
        File cacheDirectory = context.getCacheDir();
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        File mapFile = new File(cacheDirectory.getPath(), uId + ".jpg");
        // With no cached file this returns false, and the caller falls back to loadMapThumbnail.
        if (mapFile.exists()) {
            try {
                ExifInterface exifInterface = new ExifInterface(cacheDirectory.getPath() + "/" + uId + ".jpg");
                String userComment = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
                // A file with no user comment counts as stale and is downloaded again.
                if (userComment == null) {
                    return false;
                }
                // Splits the stamp into end time and place; not_set is turned back into an empty
                // string before it is compared with the log's place.
                String[] auxArr = userComment.split(";");
                FishingLog log = FishingDataStore.getLog(uId);
                if (auxArr[1].equals("not_set")) auxArr[1] = "";
                DateTime imgEnd = new DateTime(auxArr[0]);
                DateTime logEnd = new DateTime(log.endTime);
                // The file is stale when its stamped end time is before the log's end time and
                // that end time has already passed, or when the place differs. Example: stamped
                // end T, log end T+1h, clock past T+1h gives a new download; if T+1h is still in
                // the future, the cached file is kept.
                if ((imgEnd.getMillis() < logEnd.getMillis() && logEnd.getMillis() < org.joda.time.DateTime.now().getMillis()) || !auxArr[1].equals(log.place)) {
                    DebugLog.debug("resending map thumbnail");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            GlideHelper.glideWith(context).load(mapFile).centerCrop().into(mapView);
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds, each being the remainder
     * after the larger units. Output starts at the largest unit the value reaches. Examples: 59
     * gives 59s, 3725 gives 1h 2min 5s, and 90000 gives 1d 1h 0min 0s.
     */
    public String formatDuration(long seconds) {
        int days = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - (days * 24);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);
        String logDuration;
        // The thresholds are exact: 60 already prints 1min 0s and 3600 prints 1h 0min 0s.
        if (seconds < 60)
            logDuration = second + "s";
        else if (seconds < 3600)
            logDuration = minute + "min " + second + "s";
        else if (seconds < 86400)
            logDuration = hours + "h " + minute + "min " + second + "s";
        else {
            logDuration = days + "d " + hours + "h " + minute + "min " + second + "s";
        }
        return logDuration;
    }

    public void setPhotoClickListener(final PhotoAdapter.LogClickListener mPhotoClickListener) {
        this.photoClickListener = mPhotoClickListener;
    }

    /*
     * LISTENERS
     */
    public interface LogClickListener {
        /**
         * Receives the tapped view, the adapter position and the uId of the log at that position.
         */
        void onItemClick(View view, int position, String logId);
    }

    public void setLogClickListener(final LogClickListener listener) {
        this.logClickListener = listener;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, final int position) {
        // The holder is cast by log.onGoing, which is the same test getItemViewType uses, so the
        // cast matches the holder that was created for this row.
        final FishingLog log = logs.get(position);
        if (log.onGoing) {
            // Start time in milliseconds, captured once per bind and read by every chronometer
            // tick.
            final long logStart = new DateTime(log.startTime).getMillis();
            OnGoingViewHolder holder = (OnGoingViewHolder) viewHolder;
            // Tries the cached map file first and downloads only when it is missing or stale.
            if (!loadCachedThumbnail(log.uId, holder.mapImage)) loadMapThumbnail(log.uId, holder.mapImage);
            DateTime aux = new DateTime(log.startTime);
            holder.startDateText.setText(aux.toString("MMM dd, ") + aux.toString(AppUtils.timePattern()));
            holder.startTimeText.setText(aux.toString(AppUtils.timePattern()));
            // The text colour is set in both branches because a recycled view keeps the last
            // colour it was given.
            if (!log.name.equals("")) {
                holder.titleText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.primary_text));
                holder.titleText.setText(log.name);
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.secondary_text));
                holder.titleText.setText(com.syrelix.fishmemo.R.string.untitled);
            }
            holder.placeText.setText(log.place);
            // Each tick ignores the Chronometer's own base and computes the text from the wall
            // clock minus logStart; e.g. a log started 3725 s ago shows 1h 2min 5s.
            Chronometer.OnChronometerTickListener listener = new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long currTime = org.joda.time.DateTime.now().getMillis();
                    long duration = (currTime - logStart) / 1000;
                    chronometer.setText(formatDuration(duration));
                }
            };
            // The new listener replaces the one left by whichever log this recycled view showed
            // before, so the counter follows the current log.
            holder.timerChronometer.setOnChronometerTickListener(listener);
            // The rating is rounded to a whole number of stars.
            holder.ratingBar.setRating(Math.round(log.rating));
            holder.catchesText.setText("" + FishingDataStore.countCatchesInLog(log.uId));
            holder.timerChronometer.start();
            // The moon phase is mapped to an icon name and then to a drawable id, which is drawn
            // to the left of the text.
            holder.moonText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.findDrawableId(AppUtils.moonIconName(log.moonPhase)), 0, 0, 0);
            // On a tap, the uId is read from the list at the position captured during this bind.
            holder.onGoingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logClickListener != null) {
                        logClickListener.onItemClick(v, position, logs.get(position).uId);
                    }
                }
            });
            // Catch photos go into a single-row horizontal strip whose height is three quarters of
            // the screen width; with no catches, the strip is hidden.
            if (FishingDataStore.countCatchesInLog(log.uId) > 0) {
                holder.photoList.setVisibility(View.VISIBLE);
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                photoHeight = (int) ((float) screenWidth * 0.75f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, photoHeight);
                holder.photoList.setLayoutParams(params);
                // A new PhotoAdapter is built on every bind from this log's fish list.
                catchesAdapter = new PhotoAdapter(context, FishingDataStore.listFishInLog(log.uId), screenWidth, photoHeight);
                holder.photoList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                // The spacing decoration is added only once per list, since a recycled row would
                // otherwise gain another decoration on every bind.
                if (holder.photoList.getItemDecorationCount() == 0) holder.photoList.addItemDecoration(new SpacingItemDecoration(2, 0));
                holder.photoList.setAdapter(catchesAdapter);
                catchesAdapter.setLogClickListener(photoClickListener);
            } else {
                holder.photoList.setVisibility(View.GONE);
            }
        } else {
            LogViewHolder holder = (LogViewHolder) viewHolder;
            if (!loadCachedThumbnail(log.uId, holder.mapImage)) loadMapThumbnail(log.uId, holder.mapImage);
            DateTime aux = new DateTime(log.startTime);
            // Finished rows show the weekday, month, day and year instead of the time that ongoing
            // rows put in this field.
            holder.startDateText.setText(aux.toString("EEE, MMM dd, YYYY"));
            holder.startTimeText.setText(aux.toString(AppUtils.timePattern()));
            if (!log.name.equals("")) {
                holder.titleText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.primary_text));
                holder.titleText.setText(log.name);
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.secondary_text));
                holder.titleText.setText(context.getString(com.syrelix.fishmemo.R.string.untitled));
            }
            holder.placeText.setText(log.place);
            // A start time at or before now means a past log, which shows its duration and catch
            // count on the normal header. A future start hides both fields and uses the RoyalBlue
            // header with white date text. Every property is set in both branches because rows are
            // recycled.
            if (aux.getMillis() <= DateTime.now().getMillis()) {
                holder.timerText.setVisibility(View.VISIBLE);
                holder.catchesText.setVisibility(View.VISIBLE);
                // The stored duration is formatted by AppUtils.formatDuration, not by this class's
                // formatDuration.
                holder.timerText.setText(AppUtils.formatDuration(log.duration));
                holder.headerLayout.setBackgroundColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.log_item_header_bck));
                holder.startDateText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.primary_text));
                holder.startTimeText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.primary_text));
            } else {
                holder.timerText.setVisibility(View.GONE);
                holder.catchesText.setVisibility(View.GONE);
                holder.headerLayout.setBackgroundColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.RoyalBlue));
                holder.startDateText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.white));
                holder.startTimeText.setTextColor(context.getResources().getColor(com.syrelix.fishmemo.R.color.white));
            }
            holder.catchesText.setText("" + FishingDataStore.countCatchesInLog(log.uId));
            holder.ratingBar.setRating(Math.round(log.rating));
            holder.moonText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.findDrawableId(AppUtils.moonIconName(log.moonPhase)), 0, 0, 0);
            holder.logContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logClickListener != null) {
                        logClickListener.onItemClick(v, position, logs.get(position).uId);
                    }
                }
            });
            // photo loader
            if (FishingDataStore.countCatchesInLog(log.uId) > 0) {
                // Same strip setup as in the ongoing branch, with a fresh PhotoAdapter replacing
                // catchesAdapter.
                holder.photoList.setVisibility(View.VISIBLE);
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                photoHeight = (int) ((float) screenWidth * 0.75f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, photoHeight);
                holder.photoList.setLayoutParams(params);
                catchesAdapter = new PhotoAdapter(context, FishingDataStore.listFishInLog(log.uId), screenWidth, photoHeight);
                holder.photoList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                if (holder.photoList.getItemDecorationCount() == 0) holder.photoList.addItemDecoration(new SpacingItemDecoration(2, 0));
                holder.photoList.setAdapter(catchesAdapter);
                catchesAdapter.setLogClickListener(photoClickListener);
            } else {
                holder.photoList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 marks an ongoing log and 2 any other log; onCreateViewHolder inflates the
        // matching layout.
        FishingLog log = logs.get(position);
        if (log.onGoing) return 3;
        else return 2;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 3 gets the regular log layout and a LogViewHolder.
        if (viewType == 3) {
            return new OnGoingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_on_going_fishing, viewGroup, false));
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(com.syrelix.fishmemo.R.layout.item_log_list, viewGroup, false);
            return new LogViewHolder(v);
        }
    }

    /**
     * Common supertype that lets one adapter return either holder kind; it holds no views of its
     * own.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of a regular log row; here the log_item_timer id is a plain TextView filled once from
     * the stored duration.
     */
    public class LogViewHolder extends BaseViewHolder {
        TextView startDateText;
        TextView startTimeText;
        TextView catchesText;
        TextView timerText;
        TextView placeText;
        TextView titleText;
        RatingBar ratingBar;
        RecyclerView photoList;
        ImageView mapImage;
        View headerLayout;
        View logContainer;
        TextView moonText;

        public LogViewHolder(View itemView) {
            super(itemView);
            logContainer = itemView.findViewById(R.id.log_item_container);
            View content = itemView.findViewById(R.id.content);
            headerLayout = itemView.findViewById(R.id.item_header_layout);
            startDateText = (TextView) itemView.findViewById(R.id.log_item_start_date);
            startTimeText = (TextView) itemView.findViewById(R.id.log_item_start_time);
            titleText = (TextView) itemView.findViewById(R.id.log_item_fishing_title);
            placeText = (TextView) itemView.findViewById(R.id.log_item_place);
            timerText = (TextView) itemView.findViewById(R.id.log_item_timer);
            catchesText = (TextView) itemView.findViewById(R.id.log_item_catches);
            ratingBar = (RatingBar) itemView.findViewById(R.id.log_item_rating);
            moonText = (TextView) itemView.findViewById(R.id.log_item_moon);
            mapImage = (ImageView) itemView.findViewById(R.id.log_item_map);
            photoList = (RecyclerView) itemView.findViewById(R.id.catches_photo_list);
        }
    }

    /**
     * Views of an ongoing log row; in this layout the log_item_timer id is a Chronometer, which
     * the bind starts.
     */
    public class OnGoingViewHolder extends BaseViewHolder {
        TextView startDateText;
        TextView startTimeText;
        TextView catchesText;
        Chronometer timerChronometer;
        TextView placeText;
        TextView titleText;
        RatingBar ratingBar;
        RecyclerView photoList;
        ImageView mapImage;
        View onGoingContainer;
        TextView moonText;

        public OnGoingViewHolder(View itemView) {
            super(itemView);
            onGoingContainer = itemView.findViewById(R.id.onGoing_fishing);
            View content = itemView.findViewById(R.id.content);
            startDateText = (TextView) itemView.findViewById(R.id.log_item_start_date);
            startTimeText = (TextView) itemView.findViewById(R.id.log_item_start_time);
            titleText = (TextView) itemView.findViewById(R.id.log_item_fishing_title);
            placeText = (TextView) itemView.findViewById(R.id.log_item_place);
            catchesText = (TextView) itemView.findViewById(R.id.log_item_catches);
            timerChronometer = (Chronometer) itemView.findViewById(R.id.log_item_timer);
            ratingBar = (RatingBar) itemView.findViewById(R.id.log_item_rating);
            moonText = (TextView) itemView.findViewById(R.id.log_item_moon);
            mapImage = (ImageView) itemView.findViewById(R.id.log_item_map);
            photoList = (RecyclerView) itemView.findViewById(R.id.catches_photo_list);
        }
    }

    /*
     * SORT FUNCTION
     */
    public void applySortOption(int idSort) {
        // Maps an option id to a sort: 0 start time, 1 catches, 2 rating, 3 duration, 4 place. -1
        // only redraws without sorting, and any other id does nothing.
        switch (idSort) {
            case 0:
                sortByStartTime();
                break;
            case 3:
                sortByDuration();
                break;
            case 1:
                sortByCatches();
                break;
            case 2:
                sortByRating();
                break;
            case 4:
                sortByPlace();
                break;
            case -1:
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Most catches first. Equal counts keep their previous order because Collections.sort is
     * stable, and both counts are fetched from the data store on every comparison.
     */
    public void sortByCatches() {
        Collections.sort(logs, new Comparator<FishingLog>() {
            @Override
            public int compare(FishingLog lhs, FishingLog rhs) {
                int aux = FishingDataStore.countCatchesInLog(lhs.uId);
                int aux2 = FishingDataStore.countCatchesInLog(rhs.uId);
                if (aux == aux2) {
                    return 0;
                }
                return (aux > aux2) ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Longest first. An ongoing log is measured up to the current time and a finished one up to
     * its end time, so an ongoing log started 2 h ago sorts ahead of a finished 90 min log.
     */
    public void sortByDuration() {
        Collections.sort(logs, new Comparator<FishingLog>() {
            @Override
            public int compare(FishingLog lhs, FishingLog rhs) {
                DateTime auxStart = new DateTime(lhs.startTime),
                        auxEnd,
                        auxStart2 = new DateTime(rhs.startTime),
                        auxEnd2;
                if (lhs.onGoing)
                    auxEnd = DateTime.now();
                else
                    auxEnd = new DateTime(lhs.endTime);

                if (rhs.onGoing)
                    auxEnd2 = DateTime.now();

                else
                    auxEnd2 = new DateTime(rhs.endTime);

                if ((auxEnd.getMillis() - auxStart.getMillis()) == (auxEnd2.getMillis() - auxStart2.getMillis()))
                    return 0;
                return ((auxEnd.getMillis() - auxStart.getMillis()) > (auxEnd2.getMillis() - auxStart2.getMillis())) ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }


    /**
     * Ascending by the place string using String.compareTo, which compares UTF-16 code units, so
     * uppercase letters sort before lowercase.
     */
    public void sortByPlace() {
        Collections.sort(logs, new Comparator<FishingLog>() {
            @Override
            public int compare(FishingLog lhs, FishingLog rhs) {
                return lhs.place.compareTo(rhs.place);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Highest rating first; equal ratings keep their previous order.
     */
    public void sortByRating() {
        Collections.sort(logs, new Comparator<FishingLog>() {
            @Override
            public int compare(FishingLog lhs, FishingLog rhs) {
                if (lhs.rating == rhs.rating)
                    return 0;
                return (lhs.rating > rhs.rating) ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Two stable passes: the first puts the newest start first, and the second moves ongoing logs
     * to the front. Because the second pass is stable, each group keeps newest-first order; e.g.
     * ongoing A, finished B and an older finished C end up as A, B, C.
     */
    public void sortByStartTime() {
        Collections.sort(logs, new Comparator<FishingLog>() {
            @Override
            public int compare(FishingLog lhs, FishingLog rhs) {
                DateTime lhsStart = new DateTime(lhs.startTime);
                DateTime rhsStart = new DateTime(rhs.startTime);
                if (lhsStart.getMillis() == rhsStart.getMillis())
                    return 0;
                else
                    return ((lhsStart.getMillis() > rhsStart.getMillis()) ? -1 : 1);
            }
        });
        Collections.sort(logs, new Comparator<FishingLog>() {
            @Override
            public int compare(FishingLog lhs, FishingLog rhs) {
                // Ongoing maps to 1 and compares as larger, so it is placed first.
                int lhsAux = lhs.onGoing ? 1 : 0;
                int rhsAux = rhs.onGoing ? 1 : 0;
                if (lhsAux == rhsAux) {
                    return 0;
                }
                return (lhsAux > rhsAux) ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }
}
