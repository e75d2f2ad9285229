/*
 * Home card showing recent catch photos in a single horizontal row. The list and its adapter are
 * built on the first loadRecentCatches call, sized from the screen width, and later calls only
 * reload the limited recent-fish list into the same adapter. refreshCatches hides the card when
 * there are no catches and reveals and reloads it only when it was hidden; the click listener is
 * set at load time or afterwards through setAdapterClickListener.
 */
package com.syrelix.fishmemo.views;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.adapter.RecentCatchesAdapter;
import com.syrelix.fishmemo.utils.AnimationUtils;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.SpacingItemDecoration;

public class RecentCatchesCard extends LinearLayout {

    public ImageView showListButton;

    private View rootView;
    private RecyclerView photoList;

    private RecentCatchesAdapter photoAdapter;

    public RecentCatchesCard(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        rootView = ((LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.card_home_recent_catches, this, true);

        showListButton = (ImageView) rootView.findViewById(R.id.catches_show_list);
        photoList = (RecyclerView) rootView.findViewById(R.id.catch_photo_list);
        loadRecentCatches(null);
    }

    public void loadRecentCatches(final RecentCatchesAdapter.RecentCatchListener listener) {

        if (photoAdapter == null) {
            // First call only: the list height is three quarters of the screen width, e.g. 1080 px
            // gives 810 px, and the adapter receives that width and height for its images.
            int availableWidth = getResources().getDisplayMetrics().widthPixels;
            int imgHeight = (int) (availableWidth * 0.75f);

            LayoutParams listParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
            photoList.setLayoutParams(listParams);

            photoAdapter = new RecentCatchesAdapter(getContext(), FishingDataStore.listRecentFishLimited(), availableWidth, imgHeight);
            photoList.setLayoutManager(new StaggeredGridLayoutManager(
                    1, StaggeredGridLayoutManager.HORIZONTAL));
            photoList.addItemDecoration(new SpacingItemDecoration(1, 0));
            photoList.setAdapter(photoAdapter);
            photoAdapter.setListener(listener);
        } else {
            photoAdapter.fishes = FishingDataStore.listRecentFishLimited();
            photoAdapter.notifyDataSetChanged();

            // An existing listener is kept, so a later listener passed here doesn't replace it,
            // unlike setAdapterClickListener.
            if (photoAdapter.listener == null) {
                photoAdapter.setListener(listener);
            }
        }
    }

    public void refreshCatches(RecentCatchesAdapter.RecentCatchListener catchListener) {
        if (FishingDataStore.countCatchesTotal() == 0) {
            setVisibility(GONE);
        } else {
            // An already visible card isn't reloaded here.
            if (getVisibility() == GONE) {
                // the card is still hidden, reveal it and update the data
                AnimationUtils.expand(RecentCatchesCard.this, 400);
                loadRecentCatches(catchListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the width to the parent's measured width, limited by the width spec, and keeps
        // the normal height; expects the parent to be a ViewGroup.
        setMeasuredDimension(LinearLayout.resolveSize(((ViewGroup) getParent())
                .getMeasuredWidth(), widthMeasureSpec), LinearLayout.resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    /**
     * The constructor always creates the adapter, so after construction this always applies.
     */
    public void setAdapterClickListener(RecentCatchesAdapter.RecentCatchListener listener) {
        if (photoAdapter != null) {
            photoAdapter.setListener(listener);
        }
    }
}
