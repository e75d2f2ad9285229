/*
 * Edits one fishing method. It loads the method named by the logUId extra into the title and notes
 * fields, asks a FishDetailPresenter for its statistics, and lists the catches made with it. The
 * presenter calls back through the show... methods, and each of those writes one text view or a
 * placeholder. The requestCode extra sets the mode: 22 for a new method and 23 for an existing
 * one. Saving or deleting finishes with RESULT_OK, while the home button finishes with
 * RESULT_CANCELED.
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

import java.util.List;

import com.syrelix.fishmemo.adapter.FishInfoAdapter;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.executor.background.BackgroundExecutor;
import com.syrelix.fishmemo.executor.main.MainThreadPoster;
import com.syrelix.fishmemo.dto.FishingDetails;
import com.syrelix.fishmemo.presenter.view.FishDetailView;
import com.syrelix.fishmemo.presenter.view.impl.FishDetailPresenter;

public class MethodActivity extends BaseActivity implements FishInfoAdapter.FishInfoListener, FishDetailView.Presenter {
    /**
     * Mode passed by the caller; stays 0 when the intent has no extras, and then saving stores
     * nothing but still finishes with RESULT_OK.
     */
    private int requestCode;
    /**
     * Id of the method being edited, used as the key for loading it, listing its catches, updating
     * and deleting; stays null when the intent has no extras.
     */
    private String logUid;
    private List<Fish> fishes;
    /**
     * Null when logUid matches no stored method; the form then starts empty and onResume never
     * loads a catch list.
     */
    private Method method;
    private FishDetailPresenter detailPresenter;

    private View rootView;
    private EditText titleInput;
    private EditText notesInput;
    private RecyclerView catchesList;
    private TextView catchesCountText;
    private View bottomInfoLayout;
    private TextView largestCatchText;
    private TextView longestCatchText;
    private TextView bestPlaceText;
    private TextView bestHourText;
    private TextView bestSpeciesText;
    private TextView bestBaitText;
    private TextView bestPressureText;
    private TextView bestWindSpeedText;
    private TextView bestWindDirectionText;
    private TextView bestHumidityText;
    private TextView bestTemperatureText;

    private FishInfoAdapter adapter;

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_method);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = findViewById(R.id.container);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            requestCode = args.getInt("requestCode");
            logUid = args.getString("logUId");
        }

        titleInput = (EditText) findViewById(R.id.method_title);
        notesInput = (EditText) findViewById(R.id.method_notes);
        largestCatchText = (TextView) findViewById(R.id.tb_stats_largest_catch);
        longestCatchText = (TextView) findViewById(R.id.tb_stats_longest_catch);
        bestPlaceText = (TextView) findViewById(R.id.tb_stats_best_place);
        bestHourText = (TextView) findViewById(R.id.tb_stats_best_hour);
        // Both cards are forced visible so the species and bait results from the presenter have a
        // place to appear.
        findViewById(R.id.tb_stats_species_card).setVisibility(View.VISIBLE);
        findViewById(R.id.tb_stats_bait_card).setVisibility(View.VISIBLE);
        bestSpeciesText = (TextView) findViewById(R.id.tb_stats_best_species);
        bestBaitText = (TextView) findViewById(R.id.tb_stats_best_bait);
        bestPressureText = (TextView) findViewById(R.id.tb_stats_best_pressure);
        bestWindSpeedText = (TextView) findViewById(R.id.tb_stats_best_wind_speed);
        bestWindDirectionText = (TextView) findViewById(R.id.tb_stats_best_wind_direction);
        bestHumidityText = (TextView) findViewById(R.id.tb_stats_best_humidity);
        bestTemperatureText = (TextView) findViewById(R.id.tb_stats_best_temperature);
        bottomInfoLayout = findViewById(R.id.bottom_fish_info_layout);
        catchesCountText = (TextView) findViewById(R.id.cluster_catches_count);
        catchesList = (RecyclerView) findViewById(R.id.cluster_list);

        // The activity is passed as the presenter's view, so results arrive through the show...
        // callbacks further down.
        detailPresenter = new FishDetailPresenter(BackgroundExecutor.getInstance(),
            MainThreadPoster.getInstance(), this);

        method = FishingDataStore.getMethod(logUid);
        if (method != null) {
            titleInput.setText(method.title);
            notesInput.setText(method.notes);
            detailPresenter.loadDetailByName(method.uId);
        } else {
            detailPresenter.loadDetailByName(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_method, menu);
        // A method that is still being created cannot be deleted
        if(requestCode == 22)
            menu.findItem(R.id.action_delete_method).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_method: {
                // Only an exactly empty title blocks saving and shows the snackbar; a title of
                // spaces is not equal to the empty string and is saved.
                if (!titleInput.getText().toString().equals(""))
                    saveMethod();
                else
                    SnackbarUtils.showSnackbar(rootView, getString(R.string.title_field_empty));
                break;
            }
            case R.id.action_delete_method: {
                confirmDelete();
                break;
            }

            case android.R.id.home: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }
        // Each case breaks instead of returning, so the superclass handler also runs for these ids
        // and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches are reloaded on every resume so changes made in the fish screen opened from the
        // list appear on return.
        if(method != null) {
            loadFishes();
        }
    }

    /**
     * Fetches the catches for logUid on every call. The layout manager, divider and adapter are
     * set up only on the first call; adding the decoration again on each resume would stack extra
     * dividers, so later calls just pass the new list to the existing adapter.
     */
    private void loadFishes() {
        fishes = FishingDataStore.listFishByMethod(logUid);

        if (adapter == null) {
            catchesList.setLayoutManager(new LinearLayoutManager(this));
            catchesList.addItemDecoration(new DividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.line_divider, null)));
            adapter = new FishInfoAdapter(this, fishes);
            adapter.setListener(this);
            catchesList.setAdapter(adapter);
        } else
            adapter.updateFishes(fishes);

        if (fishes.size() > 0) {
            // The count is appended to the catches string, e.g. three catches give that string
            // followed by (3).
            catchesCountText.setText(getString(R.string.catches) + "(" + fishes.size() + ")");
            bottomInfoLayout.setVisibility(View.VISIBLE);
        } else {
            // With no catches the bottom info area is hidden and the count text keeps whatever it
            // showed before.
            bottomInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads both fields and, depending on requestCode, creates or updates the method, then
     * finishes with RESULT_OK.
     */
    private void saveMethod() {
        Intent returnData = null;
        String name = titleInput.getText().toString();
        String notes = notesInput.getText().toString();
        Method m;
        // 22 creates a new method, 23 updates the existing one
        switch (requestCode) {
            case 22: {
                m = FishingDataStore.createMethod(name, notes);
                returnData = new Intent();
                // The new method's uId goes back to the caller under the same logUId key this
                // screen reads on start.
                returnData.putExtra("logUId", m.uId);
                break;
            }
            case 23: {
                // An update sends back no data intent, since the id the caller passed in does not
                // change.
                FishingDataStore.updateMethod(logUid, name, notes);
                break;
            }
        }

        finishWithResult(returnData);
    }

    /**
     * Asks for confirmation before deleting. The
     * delete listener removes the method by logUid and finishes with RESULT_OK and no data; the
     * cancel listener only dismisses the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FishingDataStore.deleteMethod(logUid);
                finishWithResult(null);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.setMessage(getString(R.string.delete_method));
        builder.create().show();
    }

    private void finishWithResult(Intent returnData) {
        setResult(RESULT_OK, returnData);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_method;
    }

    /**
     * Opens the tapped catch in FishActivity with request code 16, sending its uId and, under
     * logUId, the fish's own logId field. A uid that no longer resolves to a fish makes the tap do
     * nothing.
     */
    @Override
    public void onItemClick(View view, String catchUid) {
        Fish fish = FishingDataStore.getFish(catchUid);
        if (fish != null) {
            Intent intent = new Intent(this, FishActivity.class);
            intent.putExtra("requestCode", 16);
            intent.putExtra("fishUid", fish.uId);
            intent.putExtra("logUId", fish.logId);
            startActivityForResult(intent, 16);
        }
    }

    /**
     * Each best-value callback writes the presenter's text into its view, and each matching
     * showNo... callback writes the shared no_data string instead.
     */
    @Override
    public void showStatus(String s) {
        bestPlaceText.setText(s);
    }

    @Override
    public void clearView() {
        bestPlaceText.setText(getString(R.string.no_data));
    }

    @Override
    public void showMessage(String s) {
        bestHourText.setText(s);
    }

    @Override
    public void showLoading() {
        bestHourText.setText(getString(R.string.no_data));
    }

    @Override
    public void showCity(String s) {
        longestCatchText.setText(s);
    }

    @Override
    public void refresh() {
        longestCatchText.setText(getString(R.string.no_data));
    }

    @Override
    public void showError(String s) {
        largestCatchText.setText(s);
    }

    @Override
    public void hideLoading() {
        largestCatchText.setText(getString(R.string.no_data));
    }

    @Override
    public void setName(String s) {
        bestSpeciesText.setText(s);
    }

    @Override
    public void onCancel() {
        bestSpeciesText.setText(getString(R.string.no_data));
    }

    @Override
    public void onNameChanged(String s) {
        bestBaitText.setText(s);
    }

    @Override
    public void onSave() {
        bestBaitText.setText(getString(R.string.no_data));
    }

    /**
     * Copies each non-null detail into the five lower stat views: gear name, method, bait, species
     * and notes go to the views held by the pressure, wind speed, wind direction, humidity and
     * temperature fields, in that order. A null value leaves the view's previous text, such as the
     * line placeholder from showEmpty.
     */
    @Override
    public void showWeather(FishingDetails details) {
        if(details.getGearName() != null)
            bestPressureText.setText(details.getGearName());
        if(details.getMethod() != null)
            bestWindSpeedText.setText(details.getMethod());
        if(details.getBait() != null)
            bestWindDirectionText.setText(details.getBait());
        if(details.getSpecies() != null)
            bestHumidityText.setText(details.getSpecies());
        if(details.getNotes() != null)
            bestTemperatureText.setText(details.getNotes());
    }

    /**
     * Resets all five detail views to the line string, which showWeather then overwrites
     * field by field.
     */
    @Override
    public void showEmpty() {
        bestPressureText.setText(getString(R.string.line));
        bestWindSpeedText.setText(getString(R.string.line));
        bestWindDirectionText.setText(getString(R.string.line));
        bestHumidityText.setText(getString(R.string.line));
        bestTemperatureText.setText(getString(R.string.line));
    }
}
