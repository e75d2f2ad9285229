/*
 * Leaves a gap of the given size in dp between list items: at the right of each item in a
 * horizontal list (orientation 0) and at the bottom and right of each item in a vertical grid
 * (orientation 1).
 */
package com.syrelix.fishmemo.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int orientation;

    public SpacingItemDecoration(int spacingDp, int orientation) {
        this.spacing = AppUtils.dpToPx(spacingDp);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
        if (orientation == 1) {
            outRect.bottom = spacing;
        }
    }
}
