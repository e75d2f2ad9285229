/*
 * Edits a species record and shows its catches along with aggregated statistics. onCreate reads
 * requestCode and logUId from the intent extras, loads the species, fills the form, and asks
 * FishSelectPresenter to load data for it. The presenter answers through the
 * FishSelectView.Presenter callbacks, each of which writes into one stat text view. onResume
 * reloads the catch list when the species exists. Saving creates a species for request 18 or
 * updates one for 19, and both saving and deleting finish with RESULT_OK.
 */
package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.adapter.FishInfoAdapter;
import com.syrelix.fishmemo.dto.FishingDetails;
import com.syrelix.fishmemo.executor.background.BackgroundExecutor;
import com.syrelix.fishmemo.executor.main.MainThreadPoster;
import com.syrelix.fishmemo.presenter.view.FishSelectView;
import com.syrelix.fishmemo.presenter.view.impl.FishSelectPresenter;

public class SpeciesActivity extends BaseActivity implements FishInfoAdapter.FishInfoListener, FishSelectView.Presenter{
    private RecyclerView recyclerView;
    /**
     * uId of the species being edited, taken from the "logUId" extra; it is null when the screen
     * opens to create a species.
     */
    private String logUId = null;
    private FishInfoAdapter adapter;
    private List<Fish> fishList;
    private EditText titleEdit;
    private EditText notesEdit;

    private View bottomInfoLayout;
    private TextView catchesCountView;
    private TextView largestCatchView;
    private TextView longestCatchView;
    private TextView bestPlaceView;
    private TextView bestHourView;
    private TextView bestBaitView;
    private TextView bestMethodView;
    private TextView bestPressureView;
    private TextView bestWindSpeedView;
    private TextView bestWindDirectionView;
    private TextView bestHumidityView;
    private TextView bestTemperatureView;

    /**
     * 18 creates a new species and 19 edits an existing one; the value stays 0 when no extras
     * arrive.
     */
    private int requestCode;

    private Species species;

    private View container;

    private FishSelectPresenter presenter;

    private void refreshPermissionState() {
        // Loads the catches for logUId; the first call builds the adapter and the divider, and
        // later calls only swap the list, so repeated resumes add no extra decorations.
        fishList = FishingDataStore.listFishByFishName(logUId);
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(
                    androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.line_divider, null)));
            adapter = new FishInfoAdapter(this, fishList);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateFishes(fishList);
        }
        // The summary area is hidden when there are no catches; with 4 catches the header reads
        // the catches label followed by (4).
        if (fishList.size() > 0) {
            catchesCountView.setText(getString(R.string.catches) + "(" + fishList.size() + ")");
            bottomInfoLayout.setVisibility(View.VISIBLE);
        } else {
            bottomInfoLayout.setVisibility(View.GONE);
        }
    }

    private void saveSpecies() {
        String title = titleEdit.getText().toString();
        String notes = notesEdit.getText().toString();

        // Stays null for an update, so the caller gets RESULT_OK with no data; a requestCode other
        // than 18 or 19 saves nothing but still finishes with RESULT_OK.
        Intent i = null;
        switch (requestCode){
            case 18:
                Species newSpecies = FishingDataStore.createSpecies(title, notes);
                i = new Intent();
                // The new record's uId goes back to the caller under the same "logUId" key used
                // for input.
                i.putExtra("logUId", newSpecies.uId);
                break;
            case 19:
                FishingDataStore.updateSpecies(logUId, title, notes);
                break;
        }
        finishWithResult(i);
    }

    private void confirmDelete() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by uId and finishes at once; the caller receives RESULT_OK with no data,
                // the same as after an update.
                FishingDataStore.deleteSpecies(logUId);
                finishWithResult(null);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the two buttons close this dialog.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.delete_species));
        builder.create().show();
    }

    private void finishWithResult(Intent i) {
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_species;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_species);
    }

    /**
     * Presenter callbacks map to views in pairs: showLoading and showMessage write bestHourView,
     * hideLoading and showError write largestCatchView, refresh and showCity write
     * longestCatchView, clearView and showStatus write bestPlaceView, clearSelection and
     * onNameSelected write bestBaitView, and onDone and onFilterChanged write bestMethodView.
     */
    @Override
    public void showLoading() {
        bestHourView.setText(getString(R.string.no_data));
    }

    @Override
    public void onItemClick(View view, String fishUid) {
        // The fish is looked up again by uid, and the click does nothing if it no longer exists.
        Fish fish = FishingDataStore.getFish(fishUid);
        if (fish != null) {
            Intent intent = new Intent(this, FishActivity.class);
            // 16 is used both as the extra and as the request code; on return, onResume reloads
            // the list.
            intent.putExtra("requestCode", 16);
            intent.putExtra("fishUid", fish.uId);
            intent.putExtra("logUId", fish.logId);
            startActivityForResult(intent, 16);
        }
    }

    @Override
    public void showWeather(FishingDetails f) {
        // Views are filled by position: gear name into bestPressureView, method into
        // bestWindSpeedView, and so on. A null value leaves the view as it was, such as the
        // placeholder from showEmpty.
        if(f.getGearName() != null){
            bestPressureView.setText(f.getGearName());
        }
        if(f.getMethod() != null){
            bestWindSpeedView.setText(f.getMethod());
        }
        if(f.getBait() != null){
            bestWindDirectionView.setText(f.getBait());
        }
        if(f.getSpecies() != null){
            bestHumidityView.setText(f.getSpecies());
        }
        if(f.getNotes() != null){
            bestTemperatureView.setText(f.getNotes());
        }

    }

    @Override
    public void showError(String s) {
        largestCatchView.setText(s);
    }

    @Override
    public void hideLoading() {
        largestCatchView.setText(getString(R.string.no_data));
    }

    @Override
    public void showMessage(String s) {
        bestHourView.setText(s);
    }

    @Override
    public void refresh() {
        longestCatchView.setText(getString(R.string.no_data));
    }

    @Override
    public void showCity(String s) {
        longestCatchView.setText(s);
    }

    @Override
    public void clearView() {
        bestPlaceView.setText(getString(R.string.no_data));
    }

    @Override
    public void showStatus(String s) {
        bestPlaceView.setText(s);
    }

    @Override
    public void showEmpty() {
        bestPressureView.setText(getString(R.string.line));
        bestWindSpeedView.setText(getString(R.string.line));
        bestWindDirectionView.setText(getString(R.string.line));
        bestHumidityView.setText(getString(R.string.line));
        bestTemperatureView.setText(getString(R.string.line));
    }


    @Override
    public void clearSelection() {
        bestBaitView.setText(getString(R.string.no_data));
    }

    @Override
    public void onNameSelected(String s) {
        bestBaitView.setText(s);
    }

    @Override
    public void onFilterChanged(String s) {
        bestMethodView.setText(s);
    }

    @Override
    public void onDone() {
        bestMethodView.setText(getString(R.string.no_data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = findViewById(R.id.container);

        // Without extras, requestCode stays 0 and logUId stays null, so getSpecies is asked for
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            requestCode = bundle.getInt("requestCode");
            logUId = bundle.getString("logUId");
        }

        titleEdit = (EditText) findViewById(R.id.species_title);
        notesEdit = (EditText)findViewById(R.id.species_notes);

        bottomInfoLayout = findViewById(R.id.bottom_fish_info_layout);
        catchesCountView = (TextView) findViewById(R.id.cluster_catches_count);

        recyclerView = (RecyclerView) findViewById(R.id.cluster_list);

        largestCatchView = (TextView) findViewById(R.id.tb_stats_largest_catch);
        longestCatchView = (TextView) findViewById(R.id.tb_stats_longest_catch);
        bestPlaceView = (TextView) findViewById(R.id.tb_stats_best_place);
        bestHourView = (TextView) findViewById(R.id.tb_stats_best_hour);

        findViewById(R.id.tb_stats_bait_card).setVisibility(View.VISIBLE);
        findViewById(R.id.tb_stats_method_card).setVisibility(View.VISIBLE);

        bestBaitView = (TextView) findViewById(R.id.tb_stats_best_bait);
        bestMethodView = (TextView) findViewById(R.id.tb_stats_best_method);

        bestPressureView = (TextView) findViewById(R.id.tb_stats_best_pressure);
        bestWindSpeedView = (TextView) findViewById(R.id.tb_stats_best_wind_speed);
        bestWindDirectionView = (TextView) findViewById(R.id.tb_stats_best_wind_direction);
        bestHumidityView = (TextView) findViewById(R.id.tb_stats_best_humidity);
        bestTemperatureView = (TextView) findViewById(R.id.tb_stats_best_temperature);

        // A null result keeps the form empty and stops onResume from loading catches.
        species = FishingDataStore.getSpecies(logUId);

        presenter = new FishSelectPresenter(BackgroundExecutor.getInstance(), MainThreadPoster.getInstance(), this);
        if (species != null){
            titleEdit.setText(species.title);
            notesEdit.setText(species.notes);

            // The presenter is keyed by the species uId; without a species it is called with null.
            presenter.selectByName(species.uId);
        } else {
            presenter.selectByName(null);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_species, menu);
        // A species that is still being created cannot be deleted, so the delete action is hidden
        // for request 18.
        if (requestCode == 18){
            MenuItem delete = menu.findItem(R.id.action_delete_species);
            delete.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.action_save_species:
                // Only the title is required and notes may be empty; a title made only of spaces
                // passes this check.
                if (!titleEdit.getText().toString().equals("")){
                    saveSpecies();
                } else {
                    SnackbarUtils.showSnackbar(container, getString(R.string.title_field_empty));
                }
                break;
            case R.id.action_delete_species:
                confirmDelete();
                break;
        }
        // Every item, handled here or not, is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches are reloaded on each resume, for example after returning from FishActivity, but
        // only when the species exists.
        if (species != null) {
            refreshPermissionState();
        }
    }
}
