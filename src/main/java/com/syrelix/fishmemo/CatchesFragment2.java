/*
 * Shows the catches of the hosting LogActivity's log as a grid, or an empty view when there are
 * none. loadCatches builds everything once: it reads the log uid from the activity, fetches that
 * log's fish from FishingDataStore, sizes the thumbnails, creates the header StatsItemView and the
 * CatchAdapter, and chooses which view is visible. refreshCatches later reuses that same adapter
 * and header, so loadCatches must have run first. Clicking a catch opens FishActivity through the
 * host activity with request code 16.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrelix.fishmemo.adapter.CatchAdapter;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.EdgeShadowDecoration;
import com.syrelix.fishmemo.utils.SpacingItemDecoration;
import com.syrelix.fishmemo.views.StatsItemView;

import java.util.List;

public class CatchesFragment2 extends Fragment implements CatchAdapter.CatchClickListener {

    private View rootView;

    private CatchAdapter adapter;
    private RecyclerView catchesList;
    private View noCatchesView;
    private List<Fish> fishes;
    private int thumbWidth;
    private String logUid;
    private int thumbHeight;
    private StatsItemView headerAdapter;

    public CatchesFragment2() {
        // Required empty public constructor
    }

    public static CatchesFragment2 newInstance() {
        return new CatchesFragment2();
    }

    private void showNoCatches() {
        catchesList.setVisibility(View.GONE);
        noCatchesView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCatchClicked(View clickedView, int position, String fishUid, String logUid) {
        // The result goes to the host activity, because the activity's startActivityForResult is
        // called; the log uid extra is read from LogActivity's logUid field.
        Intent startEditCatchActivity = new Intent(getActivity(), FishActivity.class);
        startEditCatchActivity.putExtra("requestCode", 16);
        startEditCatchActivity.putExtra("fishUid", fishUid);
        startEditCatchActivity.putExtra("logUId", ((LogActivity) getActivity()).logUid);
        getActivity().startActivityForResult(startEditCatchActivity, 16);
    }

    public void loadCatches() {
        logUid = ((LogActivity) getActivity()).getLogUid();

        fishes = FishingDataStore.listFishInLog(logUid);

        thumbWidth = AppUtils.cardWidth();
        // Thumbnails are square: the height always equals the card width.
        thumbHeight = thumbWidth * 1;
        DebugLog.debug("thumbWidth: " + thumbWidth);

        // Three columns in landscape and two otherwise; the same count is also passed to
        // EdgeShadowDecoration.
        int columnCount = AppUtils.isLandscape() ? 3 : 2;
        catchesList.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

        // The header is built for the current log uid; refreshCatches rebinds its stats later.
        headerAdapter = new StatsItemView(getActivity(), getLayoutInflater(null), ((LogActivity) getActivity()).getLogUid());
        catchesList.addItemDecoration(new EdgeShadowDecoration(headerAdapter.getView(), false, 1f, 0f, columnCount));
        catchesList.addItemDecoration(new SpacingItemDecoration(1, 1));

        adapter = new CatchAdapter(getActivity(), thumbWidth, thumbHeight, fishes);
        adapter.setClickListener(this);

        catchesList.setAdapter(adapter);
        // Which of the two views is shown depends on whether adapter.getItemCount() returns more than zero.
        if (adapter.getItemCount() > 0) showCatches();
        else showNoCatches();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LogActivity) getActivity()).catchesFragment = (CatchesFragment2) ((LogActivity) getActivity()).getPagerFragment(1);

        // Catches load only on a fresh creation; when saved state exists, loadCatches is not
        // called here.
        if (savedInstanceState == null) loadCatches();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug("");
        rootView = inflater.inflate(R.layout.fragment_log_catches, container, false);
        catchesList = (RecyclerView) rootView.findViewById(R.id.catches_list);
        noCatchesView = rootView.findViewById(R.id.no_catches);
        return rootView;
    }

    /**
     * Re-reads the fish list and rebinds the header in place instead of rebuilding the grid; it
     * uses adapter and headerAdapter, which exist only after loadCatches.
     */
    public void refreshCatches() {
        DebugLog.debug("refreshCatches");
        // Returns while detached, since every later step casts getActivity() to LogActivity.
        if (getActivity() == null) return;

        fishes = FishingDataStore.listFishInLog(((LogActivity) getActivity()).getLogUid());
        headerAdapter.bindStats(((LogActivity) getActivity()).getLogUid());

        adapter.fishes = fishes;
        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() == 0) {
            showNoCatches();
        } else showCatches();
    }

    private void showCatches() {
        catchesList.setVisibility(View.VISIBLE);
        noCatchesView.setVisibility(View.GONE);
    }
}
