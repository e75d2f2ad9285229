/*
 * Shows one fishing log in three tabs (info, catches, weather) and lets the user create, start,
 * stop, save or delete it. onCreate reads the launch extras and requestCode before anything else.
 * After that, getLogUid picks the generated itemUid for a new log, or the given logUid otherwise.
 * Start and stop go through confirmation dialogs that update FishingDataStore, OngoingService, the
 * title and the tab fragments' receivers in a fixed order. The isOngoing, wasOngoing, itemUid,
 * requestCode and dialogVisible values are saved across recreation and reapplied by
 * refreshAfterRestore, while a local broadcast keeps the catches tab title in step with the stored
 * count.
 */
package com.syrelix.fishmemo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.syrelix.fishmemo.activity.TripTrackingActivity;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.dialogs.GpsSettingsDialog;
import com.syrelix.fishmemo.dialogs.MapTypeDialog;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import org.joda.time.DateTime;

public class LogActivity extends BaseActivity
{
	/**
	 * Read from the launch extras, or -1 when absent, and restored from saved state. The values 5,
	 * 6 and 7 select behavior in onCreate, getTitleText and the options menu.
	 * refreshPermissionState switches it to 5 once the log is stored.
	 */
	public int requestCode;
	public TabLayout tabLayout;
	public LocalBroadcastManager localBroadcastManager;
	public CustomViewPager viewPager;
	private View containerView;
	private TabPagerAdapter pagerAdapter;

	public Menu optionsMenu;
	/**
	 * isOngoing tells whether the log is running now. wasOngoing is set after a start, a stop, or
	 * a finish detected in onResume, and makes updateTitle and refreshAfterRestore treat the log
	 * as existing.
	 */
	public boolean isOngoing = false;
	private boolean stopFishing;
	private boolean notifCalling;
	private boolean dialogVisible;
	/**
	 * Most methods use these fragments without a null check, so they must be assigned before
	 * dialogs, menu actions, activity results or restore reach them.
	 */
	public LogInfoFragment fishInfoFragment;
	public CatchesFragment2 catchesFragment;
	public LogWeatherFragment weatherFragment;
	public String logUid;
	/**
	 * Generated only for requestCode 7 or read back from saved state; getLogUid prefers it over
	 * logUid.
	 */
	public String itemUid;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Set in onStop and cleared in onResume after the store is rechecked, so the recheck runs once
	 * per stop.
	 */
	private boolean wasStopped;

	public String placeUid;
	public boolean wasOngoing = false;

	/**
	 * Runs on the "ongoingChangesInEdit" local broadcast, which refreshAfterRestore also sends. It
	 * reloads the catch list and rewrites the second tab's title from the stored count; for
	 * example, three catches give the catches label followed by " (3)".
	 */
	public BroadcastReceiver ongoingChangesReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			catchesFragment.refreshCatches();
			tabLayout.getTabAt(1).setText(getString(R.string.catches)+" ("+FishingDataStore.countCatchesInLog(getLogUid())+")");
		}
	};

	public class TabPagerAdapter extends FragmentPagerAdapter
	{
		private int pageCount = 3;
		private Context context;

		public TabPagerAdapter(FragmentManager fm, Context context)
		{
			super(fm);
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		/**
		 * Tells the pager on notifyDataSetChanged that no page keeps its position, so it rebuilds
		 * pages and titles instead of reusing them.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return FragmentPagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position) {
                case 0:
                    return context.getString(R.string.fish_info_tab);
                case 1:
                    // When neither id is set, the store is not queried and the title ends in "
                    // (0)".
                    int catches = 0;
                    if (getLogUid() != null) {
                        catches = FishingDataStore.countCatchesInLog(getLogUid());
                    }
                    return context.getString(R.string.catches)+" ("+catches+")";
                case 2:
                    return context.getString(R.string.edit_fishing_weather_tab);
            }
			// Only reached for positions outside 0 to 2, which getCount never produces.
			return "Page " + position;
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
			case 0:
				return LogInfoFragment.newInstance();
			case 1:
				return CatchesFragment2.newInstance();
			case 2:
				return LogWeatherFragment.newInstance();
			}
			return null;
		}
	}

	private void cancelOngoingNotification() {
		NotificationManager notManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted under id 2; id 1 is cleared separately in onCreate when
		// the activity is opened from a notification.
		notManager.cancel(2);
	}

	/**
	 * dialogVisible stays true while the dialog is up, so onSaveInstanceState stores it and
	 * refreshAfterRestore shows the dialog again. Only Cancel resets the flag, because Delete
	 * finishes the activity.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				FishingDataStore.deleteLog(getLogUid());
				// The service is stopped only when this activity holds the log as ongoing. After
				// that, RESULT_OK is returned to the caller.
				if (isOngoing) {
					OngoingService.stopService();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				dialogVisible = false;
			}
		});
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.delete_log_title));
		builder.setMessage(getString(R.string.delete_log_message));
		AlertDialog dialog = builder.create();
		dialog.show();
		dialogVisible = true;
	}

	private void startFishActivity(boolean saved) {
		Intent fishActivityIntent = new Intent(this, FishActivity.class);
		fishActivityIntent.putExtra("ifLogWasSaved", saved);

		// A log created under requestCode 7 is addressed by the generated itemUid and also passes
		// placeUid; otherwise getLogUid supplies the id. Both the extra and the request code are
		// 4, which onActivityResult watches for.
		if (requestCode == 7) {
			fishActivityIntent.putExtra("logUId", itemUid);
			fishActivityIntent.putExtra("placeUid", placeUid);
		} else {
			fishActivityIntent.putExtra("logUId", getLogUid());
		}

		fishActivityIntent.putExtra("requestCode", 4);

		startActivityForResult(fishActivityIntent, 4);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// itemUid and wasOngoing are saved only when itemUid exists; otherwise restore reads
		// wasOngoing as false by default.
		if (itemUid != null) {
			outState.putString("itemUid", itemUid);
			outState.putBoolean("wasOngoing", wasOngoing);
		}
		outState.putBoolean("isOngoing", isOngoing);
		outState.putBoolean("dialogVisible", dialogVisible);
		outState.putInt("requestCodeState", requestCode);
		outState.putString("placeUid", placeUid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so requestCode, the ids and the flags are already
		// in place when it runs.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			requestCode = bundle.getInt("requestCode", -1);
			logUid = bundle.getString("logUId");

			notifCalling = bundle.getBoolean("notifCalling", false);
			stopFishing = bundle.getBoolean("stopFishing", false);

			if (logUid != null) {
				// The place id is looked up through the stored log; any exception along the way
				// leaves placeUid null.
				try {
					placeUid = FishingDataStore.getPlace(FishingDataStore.getLog(logUid).place).uId;
				} catch (Exception e) {
					placeUid = null;
				}
			}

			isOngoing = bundle.getBoolean("isFishingStarted");
			// When the activity is opened from a notification, id 1 is cleared and the ongoing
			// flag comes from the store instead of the extra.
			if (notifCalling) {
				NotificationManager notManager = (NotificationManager) LogActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
				notManager.cancel(1);
				isOngoing = FishingDataStore.isLogOngoing(logUid);
			}
			DebugLog.debug("isOngoing: "+isOngoing);
		}

		super.onCreate(savedInstanceState);
		containerView = findViewById(R.id.container);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// For 6 the stored log is finished at once. For 7 a new log gets a freshly generated
		// itemUid and a close icon as the up indicator. -1 and 5 change nothing here.
		switch (requestCode) {
			case -1:
				break;
			case 5:
				break;
			case 6:
				if (savedInstanceState == null) {
					FishingDataStore.markLogFinished(logUid);
				}
				isOngoing = false;
				break;
			case 7:
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
				itemUid = AppUtils.generateRandomId();
				break;
		}

		// The stop dialog is offered only on a fresh launch, not when the activity is recreated
		// from saved state.
		if (stopFishing && savedInstanceState == null) {
			showStopDialog();
		}

		DebugLog.debug("logUid: " + logUid);
		DebugLog.debug("newUid: " + itemUid);

		viewPager = (CustomViewPager) findViewById(R.id.fish_pager);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		tabLayout.setVisibility(View.VISIBLE);

		viewPager.setPagingEnabled(true);
		// With three pages, a limit of 2 keeps every tab alive from any position, so the fragments
		// stay available while the activity calls into them.
		viewPager.setOffscreenPageLimit(2);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);

		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
	}

	public void refreshPermissionState() {
		// Stores a log under itemUid from the info tab's current name, rating, times, notes and
		// target species, plus placeUid, with false for the flag argument. Switching requestCode
		// to 5 then makes the title and menu treat it as an existing log.
		FishingDataStore.createFishingLogWithId(
                itemUid,
                fishInfoFragment.logName.getText().toString(),
                fishInfoFragment.rating,
                fishInfoFragment.startTime.toString(),
                fishInfoFragment.endTime.toString(),
                placeUid,
                false,
                fishInfoFragment.notesEdit.getText().toString(),
                fishInfoFragment.targetSpeciesUid);

		requestCode = 5;
	}

	public void showStartDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.start), new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int which)
            {
				FishingLog log = FishingDataStore.getLog(getLogUid());

				// With no stored log, the log is first created with now as its start time. A
				// stored log whose info tab reports status 2 is re-saved with now as start and
				// reloaded. Any other stored log keeps its saved times.
				if (log == null) {
					fishInfoFragment.startTime = DateTime.now();
					refreshPermissionState();
					log = FishingDataStore.getLog(getLogUid());
				} else {
					if (fishInfoFragment.status == 2) {
						fishInfoFragment.startTime = DateTime.now();
						fishInfoFragment.saveLog();
						fishInfoFragment.loadLog();
						log = FishingDataStore.getLog(getLogUid());
					}
				}

				// Marks the log ongoing, reschedules the planned alarm, shows add-fish and starts
				// the service and the location and weather receivers. Tracking is toggled only
				// when the auto-start setting is true; it defaults to false.
				if (log != null) {
					FishingDataStore.markLogOngoing(log.uId);
					FishingDataStore.scheduleNextPlannedAlarm(null);

					isOngoing = true;
					wasOngoing = true;
					LogActivity.this.updateTitle();
					if (optionsMenu != null) {
						optionsMenu.findItem(com.syrelix.fishmemo.R.id.action_add_fish).setVisible(true);
					}
					fishInfoFragment.updateStatus();
					fishInfoFragment.setLocationEnabled(true);
					OngoingService.startService();
					boolean autoTrackingEnabled = AppSettings.getInstance().getAutoStartTracking(false);
					if (autoTrackingEnabled) {
						enableTracking();
					}
					fishInfoFragment.registerLocationReceiver();
					fishInfoFragment.updateMapBounds(false, false);
					weatherFragment.registerReceivers();
					weatherFragment.showUnavailableMessage();
				}
            }
        });
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(getResources().getString(R.string.start_new_fishing));
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	/**
	 * Enables tracking of the ongoing log and offers the GPS settings when tracking is on but GPS is off
	 */
	private void enableTracking() {
		// Permission is only requested here; the toggle below runs without waiting for the answer.
		if (!locationGranted) requestLocationPermission();

		FishingLog log = FishingDataStore.getOngoingLog();
		if (log != null) {

			// Sets the flag of whichever log the store reports as ongoing, which getOngoingLog
			// picks independently of getLogUid.
			FishingDataStore.setTrackingEnabled(true, log);

			SnackbarUtils.showSnackbarNoLimit(fishInfoFragment.rootView, getString(R.string.tracking_enabled));
			LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!enabled) {
				if (log.trackingEnabled) {
					GpsSettingsDialog trackingDialog = new GpsSettingsDialog(this);
					trackingDialog.show();
				}
			}
		}
	}

	public void showStopDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.stop), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
					{
						// The notification is cleared and the log is finished and stopped in the
						// store before the info tab saves an end time of now and switches mode.
						// The service and receivers are shut down last, and wasOngoing keeps the
						// edit title.
						cancelOngoingNotification();
						FishingDataStore.markLogFinished(getLogUid());
						FishingDataStore.stopFishingLog(getLogUid());
						isOngoing = false;
						wasOngoing = true;
						LogActivity.this.updateTitle();
						fishInfoFragment.endTime = DateTime.now();

						fishInfoFragment.saveLog();
						fishInfoFragment.initFromMode();
						fishInfoFragment.updateStatus();
						fishInfoFragment.setLocationEnabled(false);
						OngoingService.stopService();
						weatherFragment.unregisterReceivers();
						weatherFragment.showUnavailableMessage();
						fishInfoFragment.unregisterLocationReceiver();
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(getResources().getString(R.string.stop_fishing));
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	public String getLogUid() {
		// A log created here wins; for example, requestCode 7 yields the generated id even if the
		// intent also carried logUId.
		return itemUid != null ? itemUid : logUid;
	}

	public void registerOngoingReceiver() {
		// Registered on every onStart and removed only in onDestroy.
		localBroadcastManager.registerReceiver(ongoingChangesReceiver, new IntentFilter("ongoingChangesInEdit"));
	}

	public Fragment getPagerFragment(int position) {
		// Finds a pager page by the tag AppUtils.viewPagerTag builds from the pager's view id
		// and the position.
		return getSupportFragmentManager().findFragmentByTag(AppUtils.viewPagerTag(viewPager.getId(), position));
	}

	public void startAddFish(int typeButtonClicked) {
		// Fixes the start date and stores the log first, so the opened screen gets true for
		// ifLogWasSaved. 0 opens the fish screen, 1 opens trip tracking, and any other value only
		// saves.
		fishInfoFragment.fixStartDate();
		refreshPermissionState();
		showEditTitle();
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_delete_log).setVisible(true);
		}
		switch (typeButtonClicked) {
			case 0:
				startFishActivity(true);
				break;
			case 1:
				startTripTracking(true);
				break;
			default:
				break;
		}
	}

	public void startTripTracking(boolean wasSaved) {
		Intent fishActivityIntent = new Intent(this, TripTrackingActivity.class);
		fishActivityIntent.putExtra("ifLogWasSaved", wasSaved);
		fishActivityIntent.putExtra("logUid", getLogUid());
		startActivityForResult(fishActivityIntent, 987);
	}

	@Override
	protected void onResume() {
		super.onResume();

		DebugLog.debug("onResume");

		// after the activity was stopped, check whether the log is still ongoing
		if (wasStopped && isOngoing) {
			// If the store stopped reporting the log as ongoing while the activity was stopped,
			// the flags switch to finished and the info tab refreshes its status; otherwise the
			// log is only reloaded.
			if (!FishingDataStore.isLogOngoing(getLogUid())) {
				isOngoing = false;
				wasOngoing = true;
				if (fishInfoFragment != null) {
					fishInfoFragment.updateStatus();
					fishInfoFragment.loadLog();
				}
			} else if (fishInfoFragment != null) {
				fishInfoFragment.loadLog();
			}
			wasStopped = false;
		}

		updateTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both 4 and 16 refresh the catch list and the tab count for any result; only RESULT_OK
		// also shows the saved snackbar.
		if (requestCode == 4 || requestCode == 16) {
			if (resultCode == RESULT_OK) {
				catchesFragment.refreshCatches();
				SnackbarUtils.showSnackbarNoLimit(containerView, getString(R.string.saved));
			} else {
				catchesFragment.refreshCatches();
			}
			tabLayout.getTabAt(1).setText(getString(R.string.catches)+" ("+FishingDataStore.countCatchesInLog(getLogUid())+")");
		}
		// The species dialog starts the add screen from this activity, so its result is handed on.
		if (requestCode == 18) fishInfoFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerOngoingReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onResume reads this to recheck the ongoing state once.
		wasStopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(ongoingChangesReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DebugLog.debug("restore");

		// Null when it was not saved, so getLogUid falls back to the logUid onCreate read again
		// from the intent.
		itemUid = savedInstanceState.getString("itemUid");
		isOngoing = savedInstanceState.getBoolean("isOngoing");

		wasOngoing = savedInstanceState.getBoolean("wasOngoing", false);
		dialogVisible = savedInstanceState.getBoolean("dialogVisible", false);
		requestCode = savedInstanceState.getInt("requestCodeState");
		placeUid = savedInstanceState.getString("placeUid");

		// Uses the tab fragments directly, so they must already exist when restore runs.
		refreshAfterRestore();
	}

	private void refreshAfterRestore() {
		// Reloads weather and catches and sends the broadcast that ongoingChangesReceiver handles,
		// which also rewrites the catches tab title.
		if (getLogUid() != null) {
			weatherFragment.loadWeather();
			catchesFragment.loadCatches();
			localBroadcastManager.sendBroadcast(new Intent("ongoingChangesInEdit"));
		}

		if (dialogVisible) {
			showDeleteDialog();
		}

		DebugLog.debug("statusOngoing: "+(fishInfoFragment.status == 0));

		if (itemUid != null) {
			if (FishingDataStore.getLog(itemUid) != null) {
				if (wasOngoing) {
					fishInfoFragment.loadLog();
				}
			}
		}
		// Brings the info tab's status in line with the restored flags. If the log is ongoing and
		// the status is not 1, the status is updated. If it is not ongoing, the update happens
		// when the status is 1 or the log was ongoing.
		if (isOngoing && fishInfoFragment.status != 1) {
			fishInfoFragment.updateStatus();
		} else if (!isOngoing) {
			if (fishInfoFragment.status == 1 || wasOngoing) {
				fishInfoFragment.updateStatus();
			}
		}

		updateTitle();
	}

	public void showEditTitle() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeAsUpIndicator(0);
			setTitle(R.string.title_activity_edit_log);
		}
	}

	public void showOngoingTitle() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeAsUpIndicator(0);
			setTitle(R.string.title_ongoing_fishing);
		}
	}

	public void updateTitle() {
		// Ongoing takes priority over edit. A new log under itemUid keeps its current title until
		// it exists in the store.
		if (isOngoing) {
			showOngoingTitle();
		} else if (wasOngoing) {
			showEditTitle();
		} else if (itemUid != null) {
			if (FishingDataStore.getLog(itemUid) != null) {
				showEditTitle();
			}
		}
	}

	@Override
	public String getTitleText() {
		// For 5, the edit title is returned only while the log is not ongoing. Null is returned
		// for -1, for an ongoing 5 and for unknown codes.
		switch (requestCode) {
			case -1:
				return null;
			case 5:
				if (!isOngoing) {
					return getString(R.string.title_activity_edit_log);
				}
				return null;
			case 6:
				return getString(R.string.title_activity_edit_log);
			case 7:
				return getString(R.string.title_activity_add_log);
			default:
				return null;
		}
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_log;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_log, menu);
		// Only requestCode 5 shows delete up front; startAddFish reveals it later for a log saved
		// here.
		if (requestCode == 5) menu.findItem(R.id.action_delete_log).setVisible(true);
		FishingLog log = FishingDataStore.getLog(getLogUid());
		// Add-fish is hidden for a log that starts in the future and shown for one already
		// started. With no stored log, the info tab's start time decides. Equal times leave the
		// menu's default.
		if (log != null && new DateTime(log.startTime).getMillis() > DateTime.now().getMillis()) {
			menu.findItem(R.id.action_add_fish).setVisible(false);
		} else if (log != null && new DateTime(log.startTime).getMillis() < DateTime.now().getMillis()) {
			menu.findItem(R.id.action_add_fish).setVisible(true);
		} else if (log == null && fishInfoFragment.startTime.getMillis() < DateTime.now().getMillis()) {
			menu.findItem(R.id.action_add_fish).setVisible(true);
		}
		// Kept so the start dialog and startAddFish can change item visibility later.
		optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id) {
			case R.id.action_save_log: {
				saveLog();
				break;
			}
			case R.id.action_add_fish:{
				// With a stored log the fish screen opens directly; otherwise startAddFish stores
				// the log first.
				if (FishingDataStore.getLog(getLogUid()) != null) {
					startFishActivity(false);
				} else {
					startAddFish(0);
				}
				break;
			}
			case R.id.action_delete_log:{
				showDeleteDialog();
				break;
			}
			case R.id.action_map_type:
				if (fishInfoFragment != null && fishInfoFragment.map != null) {
					new MapTypeDialog(this, fishInfoFragment.map).show();
				}
				break;
			case R.id.action_settings: {
				// Returns without passing the item to the superclass.
				return true;
			}
			case android.R.id.home: {
				// Leaving through up returns RESULT_CANCELED, and the code still falls through to
				// the superclass call.
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private void saveLog() {
		// Fixes the start date before saving, then finishWithSavedResult returns RESULT_OK.
		fishInfoFragment.fixStartDate();
		fishInfoFragment.saveLog();
		finishWithSavedResult();
	}

	private void finishWithSavedResult() {
		// Uses the "ongoingChanges" action, not the "ongoingChangesInEdit" action this activity
		// listens to, so its own receiver is not triggered.
		LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(new Intent("ongoingChanges"));
		setResult(RESULT_OK);
		finish();
	}
}
