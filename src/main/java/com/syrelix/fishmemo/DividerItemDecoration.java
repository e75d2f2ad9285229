/*
 * Draws a divider drawable between the items of a RecyclerView that uses a LinearLayoutManager,
 * vertically or horizontally. getItemOffsets reserves the divider's intrinsic height or width
 * before each item, and b paints the divider just after each visible child, skipping items of view
 * type 10 and the adapter's last item. A null drawable makes both methods do nothing beyond the
 * superclass.
 */
package com.syrelix.fishmemo;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private boolean drawLastDivider = false;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    private Drawable divider;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // A view for which parent.e returns less than 1 gets no offset, so no space is reserved
        // before it.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }

        // Vertical lists reserve space above each item and horizontal ones to its left; a drawable
        // 2px tall gives each later item a 2px top offset.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    /**
     * Throws IllegalStateException for any layout manager that is not a LinearLayoutManager or a
     * subclass of one.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a RecyclerWrapContentManager.");
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // The bounds across the list come from the parent's padding and stay fixed; the bounds
        // along it are set for each child in the loop.
        int orientation = getOrientation(parent);
        int childCount  = parent.getChildCount();

        int top, bottom, left, right, size;

        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            top = 0;
            bottom = 0;
        } else {
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            left = 0;
            right = 0;
        }

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts just past the child's bottom margin. A child ending at 200
                // with a 4px margin and a 2px divider gets a divider painted from 204 to 206.
                top = view.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else {
                left = view.getRight() + params.rightMargin;
                right = left + size;
            }

            // no divider under view type 10 or under the last item
            if(parent.getAdapter().getItemViewType(parent.getChildAdapterPosition(view)) != 10 && parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                divider.setBounds(left + 0, top, right + 0, bottom);
                divider.draw(c);
            }
        }

        if (drawLastDivider && childCount > 0) {
            View lastChild = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                top = lastChild.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else {
                left = lastChild.getRight() + params.rightMargin;
                right = left + size;
            }

            divider.setBounds(left + 0, top, right, bottom);
            divider.draw(c);
        }

        // Alpha is set after this pass's drawing, so it takes effect on the next draw.
        divider.setAlpha(150);
    }
}
