/*
 * Lists the baits from FishingDataStore in a RecyclerView, with a search field that filters the
 * adapter as the user types and an empty-state text when there are no baits. An optional button
 * opens BaitActivity for a result with request code 20. Picking an item is handled by the host
 * activity, which is cast to FishActivity, so this dialog must be hosted by one. logUserId is
 * handed to the adapter as the selected id and survives recreation through the saved bundle.
 * loadBaits is public so the host can call it again to refresh the list while the dialog is open.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelix.fishmemo.Bait;
import com.syrelix.fishmemo.BaitActivity;
import com.syrelix.fishmemo.FishActivity;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.adapter.BaitAdapter;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.List;

public class BaitDialog extends DialogFragment {


    private List<Bait> baits;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private BaitAdapter adapter;
    private String logUserId;
    private EditText searchField;
    private androidx.appcompat.app.AlertDialog dialog;

    public boolean isShowing() {
        return showing;
    }

    /**
     * Set in show and cleared in onDismiss; a show call while it is true does nothing.
     */
    private boolean showing = false;

    public static BaitDialog newInstance() {
        return new BaitDialog();
    }

    /**
     * adapter is null when the first load found no baits, so searching then does nothing; an empty
     * search text resets the filter to the full list.
     */
    private void applySearch() {
        if (adapter == null) return;
        if (!searchField.getText().toString().equals("")) {
            adapter.filter(searchField.getText().toString());
        } else {
            adapter.resetFilter();
        }
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void startBaitActivity() {
        Intent intent = new Intent(getActivity(), BaitActivity.class);
        intent.putExtra("requestCode", 20);
        // Started from the activity, so the result arrives in the activity's onActivityResult
        // rather than in this fragment.
        getActivity().startActivityForResult(intent, 20);
    }

    public void setLogUserId(String uId) {
        this.logUserId = uId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Restored before loadBaits, which passes logUserId to a new adapter as the selected id.
        if (savedInstanceState != null) {
            logUserId = savedInstanceState.getString("logUId");
        }

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitleText(getActivity().getResources().getString(R.string.bait_dialog_title));
        builder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
        builder.addCustomView(R.layout.dialog_bait);

        View view = builder.getCustomViewContainer();

        recyclerView = (RecyclerView) view.findViewById(R.id.bait_list);
        emptyView = (TextView) view.findViewById(R.id.no_baits_added);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Runs before searchField is looked up; on this first call adapter is still null, so the
        // branch that calls applySearch is not reached.
        loadBaits();

        searchField = (EditText) view.findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                applySearch();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.setOptionalButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaitActivity();
            }
        });

        dialog = builder.create();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("logUId", logUserId);

    }

    /**
     * With no baits, only the empty view is shown and any existing adapter is left as it was.
     * Otherwise the first call builds the adapter, and later calls swap in the new list, redraw it
     * and reapply the current search text so the filter still holds.
     */
    public void loadBaits() {
        baits = FishingDataStore.listBaits();
        if (baits.size() != 0) {
            showList();
            if (adapter == null) {
                adapter = new BaitAdapter(getActivity(), baits);
                // Throws ClassCastException if the host activity is not a FishActivity.
                adapter.setListener((FishActivity) getActivity());
                adapter.setSelectedId(logUserId);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.baits = baits;
                adapter.notifyDataSetChanged();
                applySearch();
            }
        } else {
            showEmpty();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (showing) return;
        super.show(manager, tag);
        showing = true;
    }
}
