/*
 * Shows one bait for creating or editing, together with statistics and the catches that used it.
 * onCreate reads the request code and bait id from the launching intent and binds every view. It
 * builds FishEditPresenter on the background executor and main-thread poster, with this activity
 * as its view, then loads the bait and passes its uId, or null, to the presenter. The presenter's
 * results come back through the FishEditView.Presenter callbacks below, which fill the top-bar
 * statistic text views. onResume reloads the catch list, but only for an existing bait, and saving
 * or deleting goes through FishingDataStore before the activity finishes with RESULT_OK.
 */
package com.syrelix.fishmemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelix.fishmemo.adapter.FishInfoAdapter;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.executor.background.BackgroundExecutor;
import com.syrelix.fishmemo.executor.main.MainThreadPoster;
import com.syrelix.fishmemo.dto.FishingDetails;
import com.syrelix.fishmemo.presenter.view.FishEditView;
import com.syrelix.fishmemo.presenter.view.impl.FishEditPresenter;

import java.util.List;

public class BaitActivity extends BaseActivity implements FishInfoAdapter.FishInfoListener, FishEditView.Presenter {

    /**
     * Request code that states why this activity was created
     */
    private int requestCode;

    /**
     * Bait id
     */
    private String logUId;

    /**
     * Bait
     */
    private Bait bait;

    /**
     * Bait title
     */
    private EditText titleInput;

    /**
     * Bait notes
     */
    private EditText notesInput;

    // top bar list components
    private TextView largestCatchText;
    private TextView longestCatchText;
    private TextView bestPlaceText;
    private TextView bestHourText;
    private TextView bestSpeciesText;
    private TextView bestMethodText;

    // lower list components
    private TextView catchesCountText;
    private RecyclerView catchesList;

    private FishInfoAdapter catchesAdapter;

    private View containerView;
    /**
     * Catches recorded with this bait, replaced on every resume and handed to the adapter when it
     * is first created.
     */
    private List<Fish> fishes;

    private View bottomInfoLayout;

    /**
     * Built in onCreate with this activity as its view; its results land in the callbacks further
     * down, each of which writes one fixed statistic text view.
     */
    private FishEditView presenter;

    /**
     * These five text views are filled from FishingDetails in showWeather or reset to the line
     * string in showEmpty.
     */
    private TextView pressureText;
    private TextView windSpeedText;
    private TextView windDirectionText;
    private TextView humidityText;
    private TextView bestTemperatureText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bait;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_bait);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = findViewById(R.id.container);
        // When the intent has no extras, requestCode keeps its default of 0 and logUId stays null;
        // when a key is missing, getInt gives 0 and getString gives null.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode");
            logUId = bundle.getString("logUId");
        }

        titleInput = (EditText) findViewById(R.id.bait_title);
        notesInput = (EditText) findViewById(R.id.bait_notes);

        largestCatchText = (TextView) findViewById(R.id.tb_stats_largest_catch);
        longestCatchText = (TextView) findViewById(R.id.tb_stats_longest_catch);
        bestPlaceText = (TextView) findViewById(R.id.tb_stats_best_place);
        bestHourText = (TextView) findViewById(R.id.tb_stats_best_hour);

        findViewById(R.id.tb_stats_species_card).setVisibility(View.VISIBLE);
        findViewById(R.id.tb_stats_method_card).setVisibility(View.VISIBLE);

        bestSpeciesText = (TextView) findViewById(R.id.tb_stats_best_species);
        bestMethodText = (TextView) findViewById(R.id.tb_stats_best_method);

        pressureText = (TextView) findViewById(R.id.tb_stats_best_pressure);
        windSpeedText = (TextView) findViewById(R.id.tb_stats_best_wind_speed);
        windDirectionText = (TextView) findViewById(R.id.tb_stats_best_wind_direction);
        humidityText = (TextView) findViewById(R.id.tb_stats_best_humidity);
        bestTemperatureText = (TextView) findViewById(R.id.tb_stats_best_temperature);

        bottomInfoLayout = findViewById(R.id.bottom_fish_info_layout);
        catchesCountText = (TextView) findViewById(R.id.cluster_catches_count);
        catchesList = (RecyclerView) findViewById(R.id.cluster_list);

        // The presenter needs this activity as its callback target, so it is created only after
        // every text view it may write has been bound.
        presenter = new FishEditPresenter(
                BackgroundExecutor.getInstance(),
                MainThreadPoster.getInstance(),
                this);

        // logUId holds the bait id at this point. A found bait fills both inputs and passes its
        // uId to the presenter. A null result (a new bait or an unknown id) passes null instead
        // and also keeps onResume from loading catches.
        bait = FishingDataStore.getBait(logUId);
        if (bait != null) {
            titleInput.setText(bait.title);
            notesInput.setText(bait.notes);
            presenter.showDateError(bait.uId);
        } else {
            presenter.showDateError(null);
        }
    }

    /**
     * Hide delete menu option if same activity was called for creating Bait
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bait, menu);

        // Request code 20 means a new bait is being created, and it has nothing to delete yet.
        if (requestCode == 20) {
            final MenuItem item = menu.findItem(R.id.action_delete_bait);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_bait:
                // Only an exactly empty title is rejected; a title made only of spaces is not
                // equal to "" and is saved.
                if (!titleInput.getText().toString().equals("")) {
                    saveBait();
                } else {
                    SnackbarUtils.showSnackbar(containerView,
                            getString(R.string.title_field_empty));
                }
                break;
            case R.id.action_delete_bait:
                confirmDeleteBait();
                break;
            // Up navigation leaves without saving and reports RESULT_CANCELED, unlike save and
            // delete, which report RESULT_OK.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
        }

        // Every branch still falls through to the base handler, and its return value is the one
        // reported.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new bait has no catches yet, so the list is loaded only when a bait was found in
        // onCreate.
        if (bait != null) {
            refreshPermissionState();
        }
    }

    private void refreshPermissionState() {

        // Reloaded on each resume so that catches changed in FishActivity show after returning
        // here.
        fishes = FishingDataStore.listFishByBait(logUId);

        // The first call sets up the layout manager, the divider, the listener and the adapter;
        // later calls only hand the fresh list to the existing adapter.
        if (catchesAdapter == null) {
            catchesList.setLayoutManager(new LinearLayoutManager(this));
            catchesList.addItemDecoration(new DividerItemDecoration(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.line_divider, null)));

            catchesAdapter = new FishInfoAdapter(this, fishes);

            catchesAdapter.setListener(this);
            catchesList.setAdapter(catchesAdapter);
        } else {
            catchesAdapter.updateFishes(fishes);
        }

        // For example, three catches set the text to the catches string followed by "(3)" and show
        // the bottom panel. An empty list hides the panel and leaves the count text unchanged.
        if (fishes.size() > 0) {
            catchesCountText.setText(getString(R.string.catches) + "(" + fishes.size() + ")");
            bottomInfoLayout.setVisibility(View.VISIBLE);
        } else {
            bottomInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Save bait information data.
     */
    private void saveBait() {
        final String title = titleInput.getText().toString();
        final String notes = notesInput.getText().toString();

        final Intent responseIntent;
        final Bait bait;

        // Request code 20 creates a record and returns its new uId under "logUId" for the caller.
        // Code 21 updates the bait named by logUId in place and returns no data. Any other code
        // saves nothing but still finishes.
        switch (requestCode) {
            case 20:
                bait = FishingDataStore.createBait(
                        title,
                        notes);

                responseIntent = new Intent();
                responseIntent.putExtra("logUId", bait.uId);
                break;
            case 21:
                FishingDataStore.updateBait(
                        logUId,
                        title,
                        notes);

                responseIntent = null;
                break;
            default:
                responseIntent = null;
        }

        // RESULT_OK is sent for all three branches, including the one that saved nothing.
        finishWithResult(responseIntent);
    }

    /**
     * Present user a alert dialog that asks for confirmation if user really whats to delete this
     * bait data.
     */
    private void confirmDeleteBait() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The delete listener removes the bait by logUId and closes the screen with RESULT_OK and
        // no data, the same result a parent gets after an edit.
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FishingDataStore.deleteBait(logUId);
                finishWithResult(null);
            }
        });

        // Cancel only dismisses the dialog, leaving both the bait and the screen as they are.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.setMessage(getString(R.string.delete_bait));
        builder.create().show();
    }

    /**
     * Meant to finish activity with sending some result information to parent activity.
     */
    private void finishWithResult(final Intent responseIntent) {
        // A null intent sends RESULT_OK with no extras.
        setResult(RESULT_OK, responseIntent);
        finish();
    }

    /**
     * Each callback below writes one fixed statistic text view, and the empty variants write the
     * no_data string. setName and onSave both target the best-species text, so whichever runs last
     * decides what is shown.
     */
    @Override
    public void setName(String name) {
        bestSpeciesText.setText(name);
    }

    @Override
    public void onSave() {
        bestSpeciesText.setText(getString(R.string.no_data));
    }

    /**
     * refresh and showCity share the longest-catch text.
     */
    @Override
    public void refresh() {
        longestCatchText.setText(getString(R.string.no_data));
    }

    /**
     * showLoading and showMessage share the best-hour text.
     */
    @Override
    public void showLoading() {
        bestHourText.setText(getString(R.string.no_data));
    }

    /**
     * hideLoading and showError share the largest-catch text.
     */
    @Override
    public void hideLoading() {
        largestCatchText.setText(getString(R.string.no_data));
    }

    @Override
    public void onItemClick(final View view, final String logUId) {
        final Fish fish = FishingDataStore.getFish(logUId);
        if (fish != null) {
            Intent intent = new Intent(this, FishActivity.class);
            intent.putExtra("requestCode", 16);
            intent.putExtra("fishUid", fish.uId);
            intent.putExtra("logUId", fish.logId);
            startActivityForResult(intent, 16);
        }
    }

    @Override
    public void showMessage(String message) {
        bestHourText.setText(message);
    }

    @Override
    public void showError(String status) {
        largestCatchText.setText(status);
    }

    @Override
    public void showCity(String city) {
        longestCatchText.setText(city);
    }

    /**
     * clearView and showStatus share the best-place text.
     */
    @Override
    public void clearView() {
        bestPlaceText.setText(getString(R.string.no_data));
    }

    @Override
    public void showStatus(String statusText) {
        bestPlaceText.setText(statusText);
    }

    @Override
    public void onNameChanged(String method) {
        bestMethodText.setText(method);
    }

    @Override
    public void onCancel() {
        bestMethodText.setText(getString(R.string.no_data));
    }

    @Override
    public void showWeather(FishingDetails details) {
        // Only non-null fields overwrite their view. A null field keeps whatever the view showed
        // before, such as the line placeholder from showEmpty.
        if (details.getGearName() != null) {
            pressureText.setText(details.getGearName());
        }
        if (details.getMethod() != null) {
            windSpeedText.setText(details.getMethod());
        }
        if (details.getBait() != null) {
            windDirectionText.setText(details.getBait());
        }
        if (details.getSpecies() != null) {
            humidityText.setText(details.getSpecies());
        }
        if (details.getNotes() != null) {
            bestTemperatureText.setText(details.getNotes());
        }

    }

    @Override
    public void showEmpty() {
        // Resets all five detail views to the same line string, so the full set reads as having no
        // data.
        pressureText.setText(getString(R.string.line));
        windSpeedText.setText(getString(R.string.line));
        windDirectionText.setText(getString(R.string.line));
        humidityText.setText(getString(R.string.line));
        bestTemperatureText.setText(getString(R.string.line));
    }
}
