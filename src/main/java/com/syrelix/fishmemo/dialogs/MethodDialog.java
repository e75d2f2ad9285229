/*
 * Lists the fishing methods from FishingDataStore in a RecyclerView, with a search field that
 * filters the adapter on each edit and an empty-state text when there are no methods. An optional
 * button opens MethodActivity for a result with request code 22. Picking an item is handled by the
 * host activity, which is cast to FishActivity, so this dialog must be hosted by one. logUserId
 * goes to the adapter as the selected id and is kept across recreation in the saved bundle.
 * loadMethods is public so the host can refresh the list while the dialog is open.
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

import com.syrelix.fishmemo.FishActivity;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Method;
import com.syrelix.fishmemo.MethodActivity;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.adapter.MethodAdapter;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.List;

public class MethodDialog extends DialogFragment {


    private List<Method> methods;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private MethodAdapter adapter;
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

    public static MethodDialog newInstance() {
        return new MethodDialog();
    }

    /**
     * adapter stays null when the first load found no methods, so searching then does nothing; an
     * empty search text resets the filter.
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

    private void startMethodActivity() {
        Intent intent = new Intent(getActivity(), MethodActivity.class);
        intent.putExtra("requestCode", 22);
        // Started from the activity, so the result is delivered to the activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, 22);
    }

    public void setLogUserId(String uId) {
        this.logUserId = uId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read before loadMethods, which gives logUserId to a newly built adapter.
        if (savedInstanceState != null) {
            logUserId = savedInstanceState.getString("logUId");
        }

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitleText(getActivity().getResources().getString(R.string.method_dialog_title));
        builder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
        builder.addCustomView(R.layout.dialog_method);

        View view = builder.getCustomViewContainer();

        recyclerView = (RecyclerView) view.findViewById(R.id.method_list);
        emptyView = (TextView) view.findViewById(R.id.no_methods_added);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Called before searchField is assigned; with adapter still null on this first call, the
        // path that uses searchField through applySearch is not taken.
        loadMethods();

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
                startMethodActivity();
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
     * An empty list shows only the empty view and leaves any existing adapter untouched. Otherwise
     * the first call builds the adapter, and later calls swap in the new list, redraw it and
     * reapply the current search so the filter still holds.
     */
    public void loadMethods() {
        methods = FishingDataStore.listMethods();
        if (methods.size() != 0) {
            showList();
            if (adapter == null) {
                adapter = new MethodAdapter(getActivity(), methods);
                // Throws ClassCastException if the host activity is not a FishActivity.
                adapter.setListener((FishActivity) getActivity());
                adapter.setSelectedId(logUserId);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.methods = methods;
                adapter.notifyDataSetChanged();
                applySearch();
            }
        } else {
            showEmpty();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call while showing returns without adding another fragment.
        if (showing) return;
        super.show(manager, tag);
        showing = true;
    }
}
