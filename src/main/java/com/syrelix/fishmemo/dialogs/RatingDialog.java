/*
 * Shows a fixed list of six rating choices in a RecyclerView inside a CustomDialogBuilder dialog,
 * and sends clicks straight to the parent fragment. buildRatings turns string resources into
 * Rating objects whose value is their list position. onCreateDialog hands those to a RatingAdapter
 * and registers the parent fragment as its click listener, so the dialog must be hosted by a
 * LogInfoFragment. The mShowing flag, set in show and cleared in onDismiss, blocks a second show
 * while one is up.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.syrelix.fishmemo.LogInfoFragment;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Rating;
import com.syrelix.fishmemo.adapter.RatingAdapter;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RatingDialog extends DialogFragment {

    private AlertDialog mDialog;

    private RecyclerView mRatingsList;

    private boolean mShowing = false;

    public static RatingDialog newInstance() {
        RatingDialog dialog = new RatingDialog();
        return dialog;
    }

    /**
     * The value is the array index: unrated gives 0, bad 1, average 2, good 3, very good 4 and
     * excellent 5. Reordering the strings changes the values clicks report.
     */
    private List<Rating> buildRatings() {
        List<Rating> ratings = new ArrayList<>();

        Resources res = getContext().getResources();
        String[] list = {res.getString(R.string.unrated),
                res.getString(R.string.bad),
                res.getString(R.string.average),
                res.getString(R.string.good),
                res.getString(R.string.very_good),
                res.getString(R.string.excellent),};
        for(int i = 0; i< list.length;i++) {
            Rating rating = new Rating();
            rating.title = list[i];
            rating.value = i;
            ratings.add(rating);
        }

        return ratings;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialogBuilder alertDialogBuilder = new CustomDialogBuilder(getActivity());
        alertDialogBuilder.setTitleText(getActivity().getResources().getString(R.string.new_log_rating_dialog_title));
        alertDialogBuilder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
        alertDialogBuilder.addCustomView(R.layout.dialog_rating);
        View parent = alertDialogBuilder.getCustomViewContainer();

        mRatingsList = (RecyclerView) parent.findViewById(R.id.new_log_rating_list);

        RatingAdapter ratingAdapter = new RatingAdapter(getActivity(), buildRatings());

        mRatingsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The parent must be a LogInfoFragment; any other parent type throws ClassCastException
        // here.
        ratingAdapter.setOnRatingClickListener((LogInfoFragment) getParentFragment());
        mRatingsList.setAdapter(ratingAdapter);

        alertDialogBuilder
                .setNegativeButton(R.string.cancel, null)
        ;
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
    public void show(FragmentManager manager, String tag) {
        // A repeat call while the flag is set returns without adding a second fragment.
        if(mShowing) return;
        super.show(manager, tag);
        mShowing = true;
    }
}
