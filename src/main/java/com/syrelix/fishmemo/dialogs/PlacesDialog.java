/*
 * Lets the user pick a place for a log from the list returned by FishingDataStore.listPlaces(), or
 * shows an empty-state label when that list is empty. The caller calls configure before showing,
 * because the click listener and selected uid reach the adapter only when refreshPlaces first
 * creates it. Later calls to refreshPlaces reload the list into that same adapter. The optional
 * button starts PlacesActivity for result through the parent fragment with request code 14, and an
 * OK result seen in onActivityResult dismisses the dialog. The mShowing flag, set in show and
 * cleared in onDismiss, blocks a second show while one is up.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.PlacesActivity;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.adapter.PlacesAdapter;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.util.List;

public class PlacesDialog extends DialogFragment {

    private AlertDialog mDialog;

    private RecyclerView mPlacesList;
    private TextView mNoPlacesFound;

    /**
     * Latest list read from the store; each refreshPlaces call replaces it.
     */
    private List<Places> placesList;
    /**
     * Handed to the adapter only when it is first created, so changing it after that has no effect
     * on clicks.
     */
    public PlacesAdapter.PlaceClickListener mPlaceClickListener;

    public boolean mShowing = false;
    /**
     * Copied into the adapter's showEditControls when the adapter is created; defaults to true.
     */
    public boolean mNotEditable = true;
    private PlacesAdapter mPlacesAdapter;
    /**
     * Passed to the adapter as the selected id, and saved under "logUId" so it survives
     * recreation.
     */
    private String mLogUid;

    public static PlacesDialog newInstance() {
        PlacesDialog dialog = new PlacesDialog();
        return dialog;
    }

    /**
     * Keeps the label and the list mutually exclusive, so exactly one of them is visible.
     */
    private void showEmptyState() {
        mNoPlacesFound.setVisibility(View.VISIBLE);
        mPlacesList.setVisibility(View.GONE);
    }

    private void showList() {
        mNoPlacesFound.setVisibility(View.GONE);
        mPlacesList.setVisibility(View.VISIBLE);
    }

    /**
     * getParentFragment() is dereferenced, so the dialog must be shown from a fragment's child
     * fragment manager; 14 is sent both as the extra and as the request code.
     */
    private void openPlacesActivity() {
        Intent i = new Intent(getActivity(), PlacesActivity.class);
        i.putExtra("requestCode", 14);
        getParentFragment().startActivityForResult(i, 14);
    }

    /**
     * Call before the dialog is created, since both values are read when refreshPlaces builds the
     * adapter.
     */
    public void configure(String logUid, PlacesAdapter.PlaceClickListener listener) {
        mLogUid = logUid;
        mPlaceClickListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug("result");
        // dismissAllowingStateLoss lets the dismissal go through even if the host has already
        // saved its state.
        if(resultCode == Activity.RESULT_OK) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the uid is restored; the click listener from configure is not saved and must be set
        // again after recreation.
        if(savedInstanceState != null) {
            mLogUid = savedInstanceState.getString("logUId");
        }
        CustomDialogBuilder alertDialogBuilder = new CustomDialogBuilder(getActivity());
        alertDialogBuilder.setTitleText(getActivity().getResources().getString(R.string.new_log_place_dialog_title));
        alertDialogBuilder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
        alertDialogBuilder.addCustomView(R.layout.dialog_log_place);
        View parent = alertDialogBuilder.getCustomViewContainer();

        mPlacesList = (RecyclerView) parent.findViewById(R.id.new_log_place_dialog_list);
        mNoPlacesFound = (TextView) parent.findViewById(R.id.no_places_found);

        mPlacesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must run after both views are found and the layout manager is set, because refreshPlaces
        // toggles and fills them.
        refreshPlaces();

        alertDialogBuilder
                .setNegativeButton(R.string.cancel, null)
        ;
        alertDialogBuilder.setOptionalButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacesActivity();
            }
        });
        mDialog = alertDialogBuilder.create();
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the flag lets the next show call go through.
        mShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("logUId", mLogUid);
    }

    /**
     * Example: a first call with 3 places creates the adapter; a later call with 4 swaps in the
     * new list and notifies; a call with 0 shows the empty state and leaves the adapter holding
     * its old list.
     */
    public void refreshPlaces() {
        placesList = FishingDataStore.listPlaces();
        if(placesList.size() == 0) {
            showEmptyState();
        }   else {
            showList();
            if(mPlacesAdapter == null) {
                mPlacesAdapter = new PlacesAdapter(getActivity(), placesList);
                mPlacesAdapter.showEditControls = mNotEditable;
                mPlacesAdapter.setOnPlaceClickListener(mPlaceClickListener);
                mPlacesAdapter.setSelectedId(mLogUid);
                mPlacesList.setAdapter(mPlacesAdapter);
            } else {
                mPlacesAdapter.places = placesList;
                mPlacesAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        // A repeat call while the flag is set returns without adding a second fragment.
        if(mShowing) return;
        super.show(manager, tag);
        mShowing = true;
    }
}
