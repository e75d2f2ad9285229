/*
 * Lists all fishing logs in a RecyclerView, starts and stops the ongoing log from the shared
 * floating button, and opens logs or catches in their own activities. reloadLogs is the central
 * path: it refetches logs from FishingDataStore, takes the ongoing state from the first entry,
 * creates or refreshes the adapter and header, reapplies the stored sort and restores the scroll
 * position. It runs on view creation, on every activity result, on the "ongoingChanges" local
 * broadcast, and from refreshRunnable, which a Handler schedules for the moment the latest log's
 * start time arrives. The ongoing flag decides whether the button opens the stop or the start
 * dialog.
 */
package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syrelix.fishmemo.adapter.FishingLogAdapter;
import com.syrelix.fishmemo.adapter.PhotoAdapter;
import com.syrelix.fishmemo.dialogs.GpsSettingsDialog;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.EdgeShadowDecoration;
import com.syrelix.fishmemo.views.StatsItemView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class FishingLogFragment extends Fragment implements FishingLogAdapter.LogClickListener, PhotoAdapter.LogClickListener {
    private RecyclerView tripsList;
    private List<FishingLog> logs;
    private View emptyView;
    /**
     * Mirrors whether the first log of the last reloaded list is ongoing; an empty list leaves it
     * unchanged, and startFishing and stopFishing also set it.
     */
    private boolean ongoing = false;
    private AlertDialog.Builder dialogBuilder;
    private FishingLog newLog;
    private FloatingActionButton fab;
    private FishingLogAdapter tripsAdapter;
    private View rootView;
    private MainActivity activity;
    private StatsItemView headerAdapter;
    private boolean plannedUpdated = false;
    private Handler handler = new Handler();
    /**
     * Reloads the list, then reposts itself after getMillisUntilPlanned milliseconds whenever that
     * value is non-zero; a latest log starting 60000 ms from now schedules the next run one minute
     * later. Only a zero result, returned when there is no latest log, ends the chain.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadLogs();
            long nextToMillis = getMillisUntilPlanned();
            if (nextToMillis != 0) handler.postDelayed(this, nextToMillis);
            else handler.removeCallbacks(this);
            DebugLog.debug("Planned moved to Previous");
        }
    };

    public FishingLogFragment() {
        // Required empty public constructor
    }

    private void showSortDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setSingleChoiceItems(R.array.trips_sort_options, AppSettings.getInstance().getTripsSort(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tripsAdapter != null) {
                    // For every index except 0, applySort runs before the new index is saved
                    // below, so its inner sortBy uses the previously stored index and the specific
                    // sort method runs after it; switching from 1 to 2, for example, reattaches
                    // the plain adapter, sorts by 1, calls sortByRating, then stores 2. Index
                    // 0 sorts first and then rebuilds the sections.
                    switch (which) {
                        case 0:
                            tripsAdapter.sortByStartTime();
                            applySort(which);
                            break;
                        case 1:
                            applySort(which);
                            tripsAdapter.sortByCatches();
                            break;
                        case 2:
                            applySort(which);
                            tripsAdapter.sortByRating();
                            break;
                        case 3:
                            applySort(which);
                            tripsAdapter.sortByDuration();
                            break;
                        case 4:
                            applySort(which);
                            tripsAdapter.sortByPlace();
                            break;
                    }
                    // Stored only after sorting; later reloadLogs calls reapply this index.
                    // Nothing is sorted or stored while tripsAdapter is null, which holds until
                    // reloadLogs has seen a non-empty list.
                    AppSettings.getInstance().setTripsSort(which);
                }
                dialog.dismiss();
            }
        });

        dialogBuilder.setTitle(getString(R.string.sort_by));
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void openNewTrip() {
        Intent startNewActivity = new Intent(getActivity(), LogActivity.class);
        startNewActivity.putExtra("requestCode", 7);
        // Started from the fragment, so the result arrives in onActivityResult here, which reloads
        // the list.
        startActivityForResult(startNewActivity, 7);
    }

    private void toggleTracking() {
        // Tracking is toggled below whether or not the permission request has been answered yet.
        if (!activity.locationGranted) activity.requestLocationPermission();

        FishingLog log = FishingDataStore.getOngoingLog();
        if (log != null) {
            // Flips tracking on the ongoing log only; with no ongoing log nothing happens.
            FishingDataStore.setTrackingEnabled(!log.trackingEnabled, log);
            SnackbarUtils.showSnackbarNoLimit(rootView, getString(R.string.tracking_enabled));
            LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            // The GPS prompt depends on log.trackingEnabled as read after the toggle call, and
            // appears only when the GPS provider is off.
            if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER) && log.trackingEnabled)
                new GpsSettingsDialog(activity).show();
        }
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(MyApp.getInstance()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Opens selected log
     */
    private void openLog(String logUid, int fishingOngoing) {
        // An unknown uid opens nothing. The requestCode extra is 5 for fishingOngoing 0 and 6
        // otherwise, while the activity is always started with request code 5.
        FishingLog selected_log = FishingDataStore.getLog(logUid);

        if (selected_log != null) {
            Intent startEditLogActivity = new Intent(getActivity(), LogActivity.class);
            if (fishingOngoing == 0) {
                startEditLogActivity.putExtra("requestCode", 5);
            } else {
                startEditLogActivity.putExtra("requestCode", 6);
            }
            startEditLogActivity.putExtra("isFishingStarted", selected_log.onGoing);
            startEditLogActivity.putExtra("logUId", selected_log.uId);
            startActivityForResult(startEditLogActivity, 5);
        }
    }

    private void applySort(int which) {
        // Index 0 wraps tripsAdapter in a SectionedAdapter built from the current logs; any other
        // index reattaches the plain tripsAdapter and sorts it by the stored index, not by which.
        if (which == 0) showSections(SectionedAdapter.buildSections(logs, activity));
        else {
            //reset sections
            tripsList.setAdapter(tripsAdapter);
            tripsAdapter.applySortOption(AppSettings.getInstance().getTripsSort());
        }
    }

    /**
     * Opens selected catch
     */
    @Override
    public void onLogClicked(View cardView, int position, String fishUid, String logUid) {
        openCatch(fishUid, logUid);
    }

    private void openCatch(String fishUid, String logUid) {
        // Opens FishActivity only when the fish uid still resolves in the data store; the result
        // returns to this fragment.
        Fish selectedCatch = FishingDataStore.getFish(fishUid);

        if (selectedCatch != null) {
            Intent startEditCatchActivity = new Intent(activity, FishActivity.class);
            startEditCatchActivity.putExtra("requestCode", 16);
            startEditCatchActivity.putExtra("fishUid", fishUid);
            startEditCatchActivity.putExtra("logUId", logUid);
            startActivityForResult(startEditCatchActivity, 16);
        }
    }

    private void showSections(ArrayList<SectionedAdapter.SectionItem> sections) {
        //initialize your items array
        SectionedAdapter.SectionItem[] dummyArray = new SectionedAdapter.SectionItem[sections.size()];

        SectionedAdapter mSectionedAdapter = new SectionedAdapter(activity,
                R.layout.section, R.id.section_text, tripsAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummyArray));

        tripsList.setAdapter(mSectionedAdapter);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FishingLogFragment.
     */
    public static FishingLogFragment newInstance() {
        // The arguments are an empty Bundle; nothing in this class reads them.
        FishingLogFragment fragment = new FishingLogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void showStartDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setPositiveButton(getResources().getString(R.string.start), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The log is created and marked ongoing, the list is reloaded, and the new log is
                // opened.
                startNewLog();
                reloadLogs();
                openLog(newLog.uId, 0);
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getResources().getString(R.string.start_new_fishing));
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showStopDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setPositiveButton(getResources().getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ongoing log is looked up before stopFishing finishes it, then opened with
                // flag 1 before the list is reloaded.
                FishingLog ongoingLog = FishingDataStore.getOngoingLog();
                if (ongoingLog == null) {
                    ongoing = false;
                    reloadLogs();
                    return;
                }
                String ongoingUid = ongoingLog.uId;
                stopFishing();
                openLog(ongoingUid, 1);
                reloadLogs();
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getResources().getString(R.string.stop_fishing));
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void reloadLogs() {
        int firstVisibleItem = 0;

        //scroll position for trips
        int scrollOffset = 0;
        LinearLayoutManager layoutManager = null;
        // Scroll position is captured only when logs was already loaded; those calls cast the
        // manager set in onCreateView to LinearLayoutManager.
        if (logs != null) {
            layoutManager = (LinearLayoutManager) tripsList.getLayoutManager();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            scrollOffset = tripsList.computeVerticalScrollOffset();
        }

        logs = FishingDataStore.listLogsWithPlaceNames();

        // With no logs the list is hidden, the play icon is shown and ongoing keeps its previous
        // value.
        if (logs.size() == 0) {
            tripsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            showPlayButton();
        } else {
            ongoing = logs.get(0).onGoing;
            emptyView.setVisibility(View.GONE);
            tripsList.setVisibility(View.VISIBLE);

            // The adapter, header and edge decoration are created once, on the first non-empty
            // load; later loads swap in the new list, refresh the header and re-sort.
            if (tripsAdapter == null) {
                tripsAdapter = new FishingLogAdapter(getActivity(), logs);
                headerAdapter = new StatsItemView(activity, getLayoutInflater(null), 1);
                tripsList.addItemDecoration(new EdgeShadowDecoration(headerAdapter.getView(), false, 1f, 0f, 1));
            } else {
                tripsAdapter.logs = logs;
                headerAdapter.bindFishingTimeStats();
                tripsAdapter.applySortOption(AppSettings.getInstance().getTripsSort());
            }

            if (ongoing) showStopButton();
            else showPlayButton();

            // Listeners are set on every non-empty reload, for both new and reused adapters.
            tripsAdapter.setLogClickListener(this);
            tripsAdapter.setPhotoClickListener(this);

            // Sort 0 rebuilds the sectioned adapter from the fresh logs; any other value
            // reattaches the plain adapter.
            applySort(AppSettings.getInstance().getTripsSort());

            // The values saved at the top are passed to tripsList.h and tripsList.f only when they
            // were captured.
            if (layoutManager != null) {
                //restore scroll position
                tripsList.scrollToPosition(firstVisibleItem);
                tripsList.offsetChildrenVertical(scrollOffset);
            }
        }
    }

    /**
     * Milliseconds from now to the latest log's start time: a start 30000 ms ahead gives 30000, a
     * start already past gives a negative value, and no latest log gives 0.
     */
    private long getMillisUntilPlanned() {
        FishingLog nextLog = FishingDataStore.getLatestLog();
        if (nextLog != null) {
            return new DateTime(nextLog.startTime).getMillis() - DateTime.now().getMillis();
        }
        return 0L;
    }

    @Override
    public void onItemClick(View clickedView, int position, String logUid) {
        DebugLog.debug(String.valueOf(position));
        // Item clicks always pass flag 0, which gives requestCode extra 5.
        openLog(logUid, 0);
    }

    private void hideFab() {
        fab.hide();
    }

    private void registerRefreshReceiver() {
        // Registered in onStart and unregistered in onDetach; each "ongoingChanges" broadcast
        // reloads the list.
        LocalBroadcastManager.getInstance(MyApp.getInstance()).registerReceiver(refreshReceiver, new IntentFilter("ongoingChanges"));
    }

    private void showFab() {
        fab.show();
    }

    public void showPlayButton() {
        // fab is null on API 10 and below, so both icon setters skip it there.
        if (fab != null) fab.setImageResource(R.drawable.ic_play_white_24dp);
    }

    public void showStopButton() {
        if (fab != null) fab.setImageResource(R.drawable.ic_stop_white_24dp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A snackbar appears only for RESULT_OK, but the list reloads for every result.
        if (resultCode == Activity.RESULT_OK)
            SnackbarUtils.showSnackbarNoLimit(rootView, getString(R.string.saved));

        reloadLogs();
    }

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadLogs();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView and reloadLogs depend on this field, so attaching to anything but
        // MainActivity throws ClassCastException here.
        activity = (MainActivity) getActivity();
        ((MainActivity) getActivity()).updateTitleForMenu(R.id.fishing_log);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared before inflating, so only this fragment's items remain in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_fishing_log, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's shared tab layout and floating button, so activity must already be
        // set by onAttach.
        activity.tabLayout.setVisibility(View.GONE);

        if (savedInstanceState != null) {
            plannedUpdated = savedInstanceState.getBoolean("plannedUpdated");
        }
        rootView = inflater.inflate(R.layout.fragment_log_list, container, false);

        // On API 10 and below the shared button is hidden and fab stays null; every later use of
        // fab checks for null or is set up only when fab exists.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            activity.fab.clearAnimation();
            activity.fab.setVisibility(View.GONE);
            fab = null;
        } else {
            activity.fab.setVisibility(View.VISIBLE);
            fab = activity.fab;
            fab.show();

            fab.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is chosen from ongoing as set by the last reload, start or stop.
                    if (ongoing) showStopDialog();
                    else showStartDialog();
                }
            });
        }

        emptyView = rootView.findViewById(R.id.log_no_entries);

        tripsList = (RecyclerView) rootView.findViewById(R.id.fishing_log_list);
        if (fab != null)
            tripsList.addOnScrollListener(new ScrollDirectionListener() {
                @Override
                public void onHide() {
                    hideFab();
                }

                @Override
                public void onShow() {
                    showFab();
                }
            });
        // Set before reloadLogs, whose later calls cast this manager to LinearLayoutManager.
        tripsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        reloadLogs();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration made in onStart.
        unregisterRefreshReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_new_fishing:
                openNewTrip();
                break;
            case R.id.action_sort:
                showSortDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the fragment still treats a log as ongoing but the first stored log no
        // longer is; the countLogs check keeps get(0) from running on an empty list.
        if (FishingDataStore.countLogs() != 0 && !FishingDataStore.listLogsWithPlaceNames().get(0).onGoing && ongoing) {
            reloadLogs();
        }
        long nextToMillis = getMillisUntilPlanned();
        // Schedules refreshRunnable for the latest log's start time; onStop removes it again.
        if (nextToMillis != 0) handler.postDelayed(refreshRunnable, nextToMillis);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView.
        outState.putBoolean("plannedUpdated", plannedUpdated);
    }

    @Override
    public void onStart() {
        super.onStart();
        unregisterRefreshReceiver();
        registerRefreshReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) handler.removeCallbacks(refreshRunnable);
    }

    public void startFishing() {
        ongoing = true;
        OngoingService.startService();
        // Tracking is toggled right after the service starts, and only when the auto-start setting
        // is on.
        if (AppSettings.getInstance().getAutoStartTracking(false)) toggleTracking();
    }

    /**
     * Creates new fishing log
     */
    public void startNewLog() {
        // Creates the log with start and end both set to the current time as DateTime strings and
        // the boolean argument true, then marks it ongoing before startFishing runs.
        newLog = FishingDataStore.createFishingLog("",
                0.0f, DateTime.now().toString(), DateTime.now().toString(),
                "", true, "", null);

        FishingDataStore.markLogOngoing(newLog.uId);
        startFishing();
    }

    public void stopFishing() {
        // Does nothing unless ongoing is set; otherwise it finishes the store's ongoing log.
        if (ongoing) {
            FishingDataStore.markLogFinished(FishingDataStore.getOngoingLog().uId);
            ongoing = false;
            OngoingService.stopService();
        }
    }
}
