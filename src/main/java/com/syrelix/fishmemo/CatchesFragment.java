/*
 * Shows the user's recent catches as a grid of thumbnails with a stats header, or an empty-state
 * view when there are none. onAttach keeps the host MainActivity, and onCreateView inflates the
 * layout and calls setupCatchesList, which builds the grid, its decorations and the CatchAdapter
 * once. Later reloads go through refreshCatches, which puts a fresh list from FishingDataStore
 * into the adapter and applies the saved sort mode again. A reload follows any FishActivity result
 * and every resume that comes after a pause, tracked by needsRefresh. The options menu opens
 * either a sort dialog, whose choice is saved in AppSettings, or the catches map.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syrelix.fishmemo.activity.CatchesMapActivity;
import com.syrelix.fishmemo.adapter.CatchAdapter;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.EdgeShadowDecoration;
import com.syrelix.fishmemo.utils.SpacingItemDecoration;
import com.syrelix.fishmemo.views.StatsItemView;

import java.util.List;

public class CatchesFragment extends Fragment implements CatchAdapter.CatchClickListener {
	private MainActivity activity;
	private RecyclerView catchesList;
	private CatchAdapter catchesAdapter;
	private View rootView;
	private View emptyView;
	private List<Fish> catches;
	/**
	 * Set on every pause and cleared after the reload in onResume, so the first resume after
	 * creation does not reload what setupCatchesList has just loaded.
	 */
	private boolean needsRefresh = false;
	private StatsItemView catchesHeader;


	public CatchesFragment() {

	}

	public static CatchesFragment newInstance() {
		CatchesFragment fragment = new CatchesFragment();
		return fragment;
	}

	private void showEmptyState() {
		catchesList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void openCatchesMap() {
		Intent mapIntent = new Intent(activity, CatchesMapActivity.class);
		startActivity(mapIntent);
	}

	/**
	 * Needs setupCatchesList to have run first, because it uses catchesHeader and catchesAdapter
	 * without null checks. The choice between list and empty view is made on the adapter's item
	 * count after the new list is in place.
	 */
	private void refreshCatches() {
		DebugLog.debug("refreshCatches");
		catches =  FishingDataStore.listRecentFish();
		catchesHeader.bindTotalStats();
		catchesAdapter.fishes = catches;
		// Applies the saved sort mode again, this time to the new list; -1 is the default passed
		// to getCatchesSort.
		catchesAdapter.applySortOption(AppSettings.getInstance().getCatchesSort(-1));

		if(catchesAdapter.getItemCount() == 0) {
			showEmptyState();
		} else {
			showCatchesList();
		}
	}

	private void showCatchesList() {
		catchesList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void showSortDialog() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The preselected row is the saved sort index. Picking rows 0 to 3 calls the matching
		// sortByOption method and then saves that index, so the next dialog opens with it checked.
		// If the adapter is null the choice is neither applied nor saved, but the dialog still
		// closes.
		builder.setSingleChoiceItems(R.array.catches_sort_options, AppSettings.getInstance().getCatchesSort(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (catchesAdapter != null) {
					switch (which) {
						case 0:
							catchesAdapter.sortByTime();
							break;
						case 1:
							catchesAdapter.sortBySpecies();
							break;
						case 2:
							catchesAdapter.sortByWeight();
							break;
						case 3:
							catchesAdapter.sortByLength();
							break;
					}

					AppSettings.getInstance().setCatchesSort(which);
				}

				dialog.dismiss();
			}
		});

		builder.setTitle(getString(R.string.sort_by));
		builder.create().show();
	}

	@Override
	public void onCatchClicked(View view, int position, String fishUid, String logUid) {
		Intent fishIntent = new Intent(activity, FishActivity.class);
		// Request code 16 is sent both as an extra and as the request code; onActivityResult
		// reloads whatever code comes back.
		fishIntent.putExtra("requestCode", 16);
		fishIntent.putExtra("fishUid", fishUid);
		fishIntent.putExtra("logUId", logUid);
		startActivityForResult(fishIntent, 16);
	}

	public void setupCatchesList() {
		catches =  FishingDataStore.listRecentFish();

		int thumbWidth = AppUtils.cardWidth();
		// A multiplier of 1 keeps thumbnails square, so a card width of 300 gives 300 by 300.
		int thumbHeight = thumbWidth*1;

		DebugLog.debug("thumbWidth: "+thumbWidth);

		// The column count is 3 in landscape and 2 in portrait. The same value is passed to
		// EdgeShadowDecoration below, so the two must change together.
		catchesList.setLayoutManager(new GridLayoutManager(activity, AppUtils.isLandscape() ? 3 : 2));
		catchesList.addItemDecoration(new SpacingItemDecoration(1, 1));

		catchesHeader = new StatsItemView(getActivity(), getLayoutInflater(null), 0);
		catchesList.addItemDecoration(new EdgeShadowDecoration(catchesHeader.getView(), false, 1.0f, 0.0f, AppUtils.isLandscape() ? 3 : 2));

		catchesAdapter = new CatchAdapter(activity, thumbWidth, thumbHeight, catches);
		catchesAdapter.setClickListener(this);
		catchesList.setAdapter(catchesAdapter);
		catchesAdapter.applySortOption(AppSettings.getInstance().getCatchesSort(-1));

		if(catchesAdapter.getItemCount() > 0) {
			showCatchesList();
		} else {
			showEmptyState();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads for any request or result code, so edits or deletions made in FishActivity show
		// at once.
		refreshCatches();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must be a MainActivity; any other host fails this cast.
		activity = (MainActivity) context;
		((MainActivity) getActivity()).updateTitleForMenu(R.id.catches);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();

		inflater.inflate(R.menu.menu_catches, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The floating button and tab bar belong to the activity and are shared by its fragments,
		// so this screen hides them each time its view is built.
		activity.fab.clearAnimation();
		activity.fab.setVisibility(View.GONE);
		activity.tabLayout.setVisibility(View.GONE);

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_catches, container, false);

		catchesList = (RecyclerView) rootView
				.findViewById(R.id.catches_list);
		emptyView = rootView.findViewById(R.id.no_catches);

		setupCatchesList();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_sort:
				showSortDialog();
				break;
			case R.id.action_open_catches_map:
				openCatchesMap();
				break;
		}

		// Handled items still fall through to the superclass, and its return value is what the
		// menu receives.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		needsRefresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(needsRefresh) {
			refreshCatches();
			needsRefresh = false;
		}
	}
}
