/*
 * Runs a bottom panel that lists the catches of a map cluster. The constructor inflates the panel
 * into the given parent and sets up a RecyclerView with a divider and a FishInfoAdapter, whose
 * item clicks go to the CatchSelectListener. showCluster fills the adapter and header count, then
 * moves the map camera to the cluster and expands the panel once that move finishes. handleMessage
 * reloads the list and collapses the panel when fewer than two entries remain. show and hide
 * animate only from GONE and VISIBLE respectively.
 */
package com.syrelix.fishmemo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.syrelix.fishmemo.DividerItemDecoration;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.adapter.FishInfoAdapter;
import com.syrelix.fishmemo.map.FishClusterItem;
import com.syrelix.fishmemo.map.MapController;
import com.syrelix.fishmemo.utils.AnimationUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ClusterCatchesView implements FishInfoAdapter.FishInfoListener
{
    private View bottomLayout;

    private RecyclerView catchList;

    private FishInfoAdapter catchAdapter;

    private TextView countText;

    private View parentView;

    private CatchSelectListener listener;

    private LayoutInflater inflater;

    public ClusterCatchesView(View parentView, LayoutInflater inflater, Context context, CatchSelectListener listener)
    {
        this.listener = listener;
        this.parentView = parentView;
        this.inflater = inflater;

        initViews(context);
    }

    private void initViews(Context context)
    {
        // Inflating with a null root drops the XML root's layout params, so updateLayoutParams
        // sets them right after the panel is added.
        bottomLayout = inflater.inflate(R.layout.layout_bottom_fish_list, null);
        ViewGroup parent = (ViewGroup) parentView;
        parent.addView(bottomLayout);
        updateLayoutParams();
        countText = (TextView) bottomLayout.findViewById(R.id.cluster_catches_count);

        catchList = (RecyclerView) bottomLayout.findViewById(R.id.cluster_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        catchList.setLayoutManager(layoutManager);

        final Drawable divider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.line_divider, null);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider);
        catchList.addItemDecoration(dividerItemDecoration);

        catchAdapter = new FishInfoAdapter(context, new ArrayList<>());
        catchAdapter.setListener(this);
        catchList.setAdapter(catchAdapter);
    }

    /**
     * Full width (-1) and wrap-content height (-2), pinned to the bottom edge; a parent that is
     * neither a FrameLayout nor a RelativeLayout keeps whatever params addView gave it.
     */
    private void updateLayoutParams()
    {
        if (parentView instanceof FrameLayout)
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
            layoutParams.gravity = Gravity.BOTTOM;
            bottomLayout.setLayoutParams(layoutParams);
        }
        if (parentView instanceof RelativeLayout)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(layoutParams);
        }
    }

    public void hide()
    {
        if (bottomLayout.getVisibility() == View.VISIBLE)
        {
            AnimationUtils.collapse(bottomLayout, 200);
        }
    }

    public void handleMessage(int message, Context context)
    {
        // 16 requests a refresh of the catch list
        if (message == 16)
        {
            DebugLog.e("refreshingList");
            // reloadFishes returns the entry count, so 0 or 1 entries collapse the panel, while 2
            // or more rebuild the header from the adapter's total amount.
            final int bottomListSize = catchAdapter.reloadFishes();
            if (bottomListSize < 2)
            {
                DebugLog.e("collapseLayout");
                hide();
            }
            else
            {
                countText.setText(context.getString(R.string.catches) + "(" + catchAdapter.getTotalAmount() + ")");
                // The RecyclerView is resized to the new content, and the bottom params are
                // reapplied afterwards.
                catchAdapter.resizeList(catchList);
                updateLayoutParams();
            }
        }
    }

    public interface CatchSelectListener
    {
        void onCatchSelected(String catchId);
    }

    @Override
    public void onItemClick(View v, String cacheId)
    {
        // The id from the adapter is passed through unchanged as the catch id.
        listener.onCatchSelected(cacheId);
    }

    public void showCluster(Cluster<FishClusterItem> cluster, Context context, MapController controller)
    {
        // The header counts the sum of each fish's amount, not the number of items, so two items
        // with amounts 3 and 4 give (7) over a two-row list.
        List fishList = new ArrayList<>();
        int count = 0;
        for (final FishClusterItem item : cluster.getItems())
        {
            fishList.add(item.getFish());
            count += item.getFish().getAmount();
        }
        DebugLog.e("fishListSize: " + fishList.size());
        countText.setText(context.getString(R.string.catches) + "(" + count + ")");
        catchAdapter.updateFishes(fishList);
        catchAdapter.resizeList(catchList);
        // The panel appears only after the 200 ms camera move completes; if that move is
        // interrupted, onCancel collapses the panel instead.
        final GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback()
        {
            @Override
            public void onFinish()
            {
                show();
            }

            @Override
            public void onCancel()
            {
                hide();
            }
        };
        controller.animateToWithDuration(cluster.getPosition(), 200, cancelableCallback);

    }

    /**
     * Same check as hide, but collapses in 50 ms instead of 200 ms.
     */
    public void hideQuickly()
    {
        if (bottomLayout.getVisibility() == View.VISIBLE)
        {
            AnimationUtils.collapse(bottomLayout, 50);
        }
    }

    public void show()
    {
        // A panel that is INVISIBLE matches neither this check nor the one in hide, so neither
        // method animates it.
        if (bottomLayout.getVisibility() == View.GONE)
        {
            AnimationUtils.expand(bottomLayout, 200);
        }
    }
}
