/*
 * Wraps a FishingLogAdapter and inserts titled header rows into its list. buildSections scans the
 * logs in order and, for each of the ongoing, planned and previous groups, records the index of
 * the first log in that group. setSections sorts those entries and shifts each one by the number
 * of headers before it. Every position query then either reads the header map or subtracts the
 * earlier headers to reach the wrapped adapter's position.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import com.syrelix.fishmemo.adapter.FishingLogAdapter;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Objects
    private final Context context;
    private FishingLogAdapter wrappedAdapter;
    /**
     * Recomputed only when the wrapped adapter reports a full data-set change; while false, this
     * adapter reports no rows at all, headers included.
     */
    private boolean hasData = true;
    /**
     * Keys are adjusted positions and values the sections. Keys are appended in increasing order,
     * so they stay sorted, which the early break in toWrappedPosition depends on.
     */
    private SparseArray<SectionItem> headers = new SparseArray<>();

    // Layout
    private int itemLayoutId;
    private int titleViewId;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View v, int titleViewId) {
            super(v);
            titleView = (TextView) v.findViewById(titleViewId);
        }
    }

    /**
     * Constructor
     */
    public SectionedAdapter(Context context, int itemLayoutId, int titleViewId, FishingLogAdapter wrappedAdapter) {
        this.itemLayoutId = itemLayoutId;
        this.titleViewId = titleViewId;
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;

        // Forwards a full change of the wrapped adapter so that rows and headers are rebound
        // together.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasData = !(SectionedAdapter.this.wrappedAdapter.getItemCount() <= 0);
                notifyDataSetChanged();
            }
        });

    }

    public static class SectionItem {
        int position;
        /**
         * Row index in this adapter once earlier headers are counted; it is filled in by
         * setSections.
         */
        int adjustedPosition;
        CharSequence title;

        public SectionItem(int position, CharSequence title) {
            this.position = position;
            this.title = title;
        }
    }

    /**
     * Create all the sections for the fishinglogs
     */
    public static ArrayList<SectionItem> buildSections(List<FishingLog> fishingLogs, Context context) {

        // List itself
        ArrayList<SectionItem> sectionItems = new ArrayList<>();

        // Flags
        boolean addedPlanned = false;
        boolean addedPrevious = false;
        boolean addedOngoing = false;

        // Counter
        int position = 0;

        // Iterate through lists and add sections
        long nowMillis = DateTime.now().getMillis();

        // Each flag lets its title be added once, at the index of the first log that meets its
        // condition; for logs [ongoing, future, past] the headers land at 0, 1 and 2. A log that
        // is ongoing and also starts in the future produces two headers at the same index.
        for (FishingLog fishingLog : fishingLogs) {

            long startDateMillis = new DateTime(fishingLog.startTime).getMillis();
            if (fishingLog.onGoing && !addedOngoing) {
                addedOngoing = true;
                sectionItems.add(new SectionItem(position, context.getResources().getString(R.string.ongoing)));
            }

            if (startDateMillis > nowMillis && !addedPlanned) {
                addedPlanned = true;
                sectionItems.add(new SectionItem(position, context.getResources().getString(R.string.planned)));
            }

            // A log starting exactly at nowMillis triggers neither the planned nor the previous
            // header.
            if (startDateMillis < nowMillis && !fishingLog.onGoing && !addedPrevious) {
                addedPrevious = true;
                sectionItems.add(new SectionItem(position, context.getResources().getString(R.string.previous)));
            }

            position++;
        }

        return sectionItems;
    }

    /**
     * We need to ammend the size with the amount of header elements.
     */
    @Override
    public int getItemCount() {
        // For example, 5 logs and 3 headers give 8 rows.
        return (hasData ? (wrappedAdapter.getItemCount() + headers.size()) : 0);
    }

    /**
     * Returns unique ids for the adapter
     */
    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index, so the second header gets
        // MAX_VALUE - 1 and no two headers share an id.
        return (isSectionHeader(position)) ?
                Integer.MAX_VALUE - headers.indexOfKey(position) :
                wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    public void setSections(SectionItem[] sections) {
        headers.clear();

        // Ascending order is required, because each header's offset counts the headers already
        // placed before it.
        Arrays.sort(sections, new Comparator<SectionItem>() {
            @Override
            public int compare(SectionItem o, SectionItem o1) {
                return (o.position == o1.position ? 0 : (o.position < o1.position ? -1 : 1));
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (SectionItem section : sections) {
            // Sections at 0, 1 and 2 become rows 0, 2 and 4, which leaves rows 1, 3 and 5 for logs
            // 0, 1 and 2.
            section.adjustedPosition = section.position + offset;
            headers.append(section.adjustedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Here we return an id for the ViewType depending on if the view
     * on the viewholder is a header or a fishingLog view.
     */
    @Override
    public int getItemViewType(int position) {
        // Wrapped view types are shifted up by one on the way out and shifted back in
        // onCreateViewHolder; 10 marks a header.
        return isSectionHeader(position) ? 10 : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    /**
     * Return the appropriate view holder for the view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10) {
            View v = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            return new HeaderViewHolder(v, titleViewId);
        } else
            return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    /**
     * Set info to the viewholder depending on its type
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeader(position))
            ((HeaderViewHolder) holder).titleView.setText(headers.get(position).title);
        else
            wrappedAdapter.onBindViewHolder((FishingLogAdapter.BaseViewHolder) holder, toWrappedPosition(position));
    }

    /**
     * Whether the given position holds a section header.
     */
    public boolean isSectionHeader(int position) {
        return headers.get(position) != null;
    }

    /**
     * Maps an adapter position to the position in the wrapped adapter.
     */
    public int toWrappedPosition(int position) {
        if (isSectionHeader(position))
            return RecyclerView.NO_POSITION;

        int offset = 0;

        // Each header at or before the position shifts it back by one. With headers at 0, 2 and 4,
        // row 3 passes two headers and maps to log 1.
        for (int i = 0; i < headers.size(); i++) {
            if (headers.valueAt(i).adjustedPosition <= position)
                --offset;
            else break;
        }

        return position + offset;
    }
}
