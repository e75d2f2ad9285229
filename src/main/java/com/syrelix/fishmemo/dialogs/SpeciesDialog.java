/*
 * Lets the user choose a species from FishingDataStore.listSpecies(), with a search field that
 * narrows the list as the user types. onCreateDialog builds the views, and loadSpecies fills the
 * single SpeciesAdapter or refreshes it. Every text change runs filterSpecies against that
 * adapter, and a reload applies the current search text again so the filter is kept. The selection
 * listener and log uid must be set before the dialog is created, since they reach the adapter only
 * when it is first made. The optional button starts SpeciesActivity with request code 18, and
 * mShowing blocks a second show.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Species;
import com.syrelix.fishmemo.SpeciesActivity;
import com.syrelix.fishmemo.adapter.SpeciesAdapter;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.List;

public class SpeciesDialog extends DialogFragment {

    private AlertDialog mDialog;

    private RecyclerView mSpeciesList;
    private EditText mSearchField;

    private TextView mNoSpeciesAdded;
    private boolean mShowing = false;
    private List<Species> mSpecies;
    private SpeciesAdapter.SpeciesListener mSelectionListener;
    private SpeciesAdapter mSpeciesAdapter;
    private String mLogUid;

    public static SpeciesDialog newInstance() {
        SpeciesDialog dialog = new SpeciesDialog();
        return dialog;
    }

    /**
     * Empty text clears the filter. Any other text, including spaces only, is passed whole to the
     * adapter's filter.
     */
    private void filterSpecies() {
        if(mSpeciesAdapter == null) return;
        if(!mSearchField.getText().toString().equals("")) {
            mSpeciesAdapter.filter(mSearchField.getText().toString());
        } else {
            mSpeciesAdapter.resetFilter();
        }
    }

    private void showEmptyState() {
        mNoSpeciesAdded.setVisibility(View.VISIBLE);
        mSpeciesList.setVisibility(View.GONE);
    }

    private void showList() {
        mNoSpeciesAdded.setVisibility(View.GONE);
        mSpeciesList.setVisibility(View.VISIBLE);
    }

    private void openAddSpeciesActivity() {
        Intent i = new Intent(getActivity(), SpeciesActivity.class);
        i.putExtra("requestCode", 18);
        // Started from the host activity rather than a fragment, so the result is delivered to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(i, 18);
    }

    /**
     * Read only when loadSpecies first creates the adapter, so set this before the dialog is
     * created.
     */
    public void setSelectionListener(SpeciesAdapter.SpeciesListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Also read only at adapter creation, and saved in onSaveInstanceState under "logUId".
     */
    public void setLogUid(String logUid) {
        mLogUid = logUid;
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the uid is restored; the selection listener is not saved and must be set again
        // after recreation.
        if(savedInstanceState != null) {
            mLogUid = savedInstanceState.getString("logUId");
        }
        CustomDialogBuilder alertDialogBuilder = new CustomDialogBuilder(getActivity());
        alertDialogBuilder.setTitleText(getActivity().getResources().getString(R.string.species_dialog_title));
        alertDialogBuilder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));

        alertDialogBuilder.addCustomView(R.layout.dialog_species);
        View parent = alertDialogBuilder.getCustomViewContainer();

        mSpeciesList = (RecyclerView) parent.findViewById(R.id.species_list);
        mNoSpeciesAdded = (TextView) parent.findViewById(R.id.no_species_added);

        mSpeciesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The search field is looked up first, since the refresh branch of loadSpecies reads it.
        mSearchField = (EditText) parent.findViewById(R.id.search_field);
        loadSpecies();

        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterSpecies();
            }
        });

        alertDialogBuilder
                .setNegativeButton(R.string.cancel, null)
        ;
        alertDialogBuilder.setOptionalButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddSpeciesActivity();
            }
        });
        mDialog = alertDialogBuilder.create();
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the flag lets a later show call go through.
        mShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("logUId", mLogUid);
    }

    /**
     * Example: a first call with 5 species creates the adapter; a later call with 6 swaps in the
     * list, notifies, and reapplies the search text; a call with 0 shows the empty label instead.
     */
    public void loadSpecies() {
        mSpecies = FishingDataStore.listSpecies();
        if(mSpecies.size() == 0) {
            showEmptyState();
        }   else {
            showList();
            if(mSpeciesAdapter == null) {
                mSpeciesAdapter = new SpeciesAdapter(getActivity(), mSpecies);
                mSpeciesAdapter.setListener(mSelectionListener);
                mSpeciesAdapter.setSelectedId(mLogUid);
                mSpeciesList.setAdapter(mSpeciesAdapter);
            } else {
                if(mSpeciesList.getAdapter() != mSpeciesAdapter) {
                    mSpeciesList.setAdapter(mSpeciesAdapter);
                }
                mSpeciesAdapter.species = mSpecies;
                mSpeciesAdapter.notifyDataSetChanged();
                // Without this, a reload would show the unfiltered list while search text is still
                // present.
                filterSpecies();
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
