/*
 * Measures a RecyclerView that wraps its content. When either dimension is not fixed, onMeasure
 * asks the recycler for each item view in turn and measures it with measureChild. It sums the item
 * sizes along the orientation, stopping at the limit, and takes the cross size from the first
 * item. The last measured item's size sits in childSize, which cacheChildSize seeds with a guess
 * and setOrientation clears, so a failed or skipped measurement reuses the previous item's size.
 * When built from a RecyclerView whose over-scroll mode was OVER_SCROLL_IF_CONTENT_SCROLLS, each
 * pass also turns over-scrolling off or on depending on whether the content fits.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.graphics.Rect;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class RecyclerLinearLayoutManager extends LinearLayoutManager {
    private boolean skipChildMeasure;
    /**
     * Width then height of the most recent item, written by measureChild and read by onMeasure;
     * the values carry over from one item to the next and from one measure pass to the next.
     */
    private final int[] childSize = new int[2];
    /**
     * Shared by all instances: once the lookup or write fails, forceParamsChanged stops trying for
     * the rest of the process, and the Field found by the first lookup is cached.
     */
    private static boolean reflectionAllowed = true;
    private static Field cachedLayoutField;
    /**
     * Fallback length along the scroll axis, used to seed childSize before any item has been
     * measured.
     */
    private int defaultSize = 100;
    private final RecyclerView recyclerView;
    /**
     * Over-scroll mode read from the RecyclerView at construction and stays 0 with the Context
     * constructors; onMeasure compares it with 1, the value of
     * View.OVER_SCROLL_IF_CONTENT_SCROLLS.
     */
    private int layoutDirection = 0;
    /**
     * One Rect filled by calculateItemDecorationsForChild on every measureChild call.
     */
    private final Rect decorRect = new Rect();

    public RecyclerLinearLayoutManager(Context context) {
        super(context);
        // Without a RecyclerView reference, the over-scroll adjustment at the end of onMeasure
        // does not run.
        recyclerView = null;
    }

    public RecyclerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        recyclerView = null;
    }

    public RecyclerLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        layoutDirection = ViewCompat.getOverScrollMode(recyclerView);
    }

    public RecyclerLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        this.recyclerView = recyclerView;
        layoutDirection = ViewCompat.getOverScrollMode(recyclerView);
    }

    public static int unspecifiedSpec() {
        // UNSPECIFIED has mode bits of zero, so this spec is the int 0; onMeasure passes it to
        // measureChild as the size along the scroll axis.
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private void skipItem(int item) {
    }

    private void cacheChildSize(int maxWidth, int maxHeight, boolean orientationIsVertical) {
        int measuredDimension = defaultSize;
        // Seeds only while both entries are zero, which is on first use or after setOrientation;
        // for example, vertical with maxWidth 720 gives childSize {720, 100}.
        if (childSize[0] == 0 && childSize[1] == 0) {
            if (orientationIsVertical) {
                childSize[0] = maxWidth;
                childSize[1] = measuredDimension;
            } else {
                childSize[0] = measuredDimension;
                childSize[1] = maxHeight;
            }
        }
    }

    // Sets the private flag field "c" of the layout params to true via reflection;
    // reflection is switched off for good after the first failure.
    private static void forceParamsChanged(RecyclerView.LayoutParams params) {
        if (reflectionAllowed)
            try {
                if (cachedLayoutField == null) {
                    cachedLayoutField = RecyclerView.LayoutParams.class.getDeclaredField("c");
                    cachedLayoutField.setAccessible(true);
                }
                cachedLayoutField.set(params, true);
            } catch (NoSuchFieldException e) {
                disableReflection();
            } catch (IllegalAccessException e) {
                disableReflection();
            }
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int maxWidth, int maxHeight, int[] measuredDimension) {
        View view;
        try {
            // When the recycler cannot supply this position, measuredDimension is left as it was,
            // so the caller counts the previous item's size again.
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        forceParamsChanged(params);
        calculateItemDecorationsForChild(view, decorRect);
        // The room used by padding, margins and left/right decorations is subtracted from
        // maxWidth; canScrollHorizontally tells getChildMeasureSpec whether this is the scrolling
        // axis.
        int childWidthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(maxWidth, getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin + getLeftDecorationWidth(view) + getRightDecorationWidth(view), params.width, canScrollHorizontally());
        int childHeightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(maxHeight, getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin + getBottomDecorationHeight(view) + getTopDecorationHeight(view), params.height, canScrollVertically());
        view.measure(childWidthSpec, childHeightSpec);
        // Stores the outer size, which is the decorated size plus margins; a 300px-tall view with
        // 8px of top and bottom decoration in total and 4px margins on each side stores 316 as its
        // height.
        measuredDimension[0] = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
        measuredDimension[1] = getDecoratedMeasuredHeight(view) + params.bottomMargin + params.topMargin;
        forceParamsChanged(params);
        // The view goes back to the recycler once measured, so measuring leaves no attached
        // children.
        recycler.recycleView(view);
    }

    private static void disableReflection() {
        reflectionAllowed = false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        boolean widthLimit = (widthMode != View.MeasureSpec.UNSPECIFIED);
        boolean heightLimit = (heightMode != View.MeasureSpec.UNSPECIFIED);
        boolean widthExact = (widthMode == View.MeasureSpec.EXACTLY);
        boolean heightExact = (heightMode == View.MeasureSpec.EXACTLY);
        int unspecified = unspecifiedSpec();
        // With both sizes fixed, the content cannot change the result, so the standard
        // LinearLayoutManager measurement is used.
        if (widthExact && heightExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        boolean orientationIsVertical = getOrientation() == VERTICAL;
        cacheChildSize(widthSize, heightSize, orientationIsVertical);
        int width = 0;
        int height = 0;
        recycler.clear();
        int count = state.getItemCount();
        int adapterCount = getItemCount();
        // Walks the adapter's items; positions at or beyond state.getItemCount() are not measured
        // but still add the last stored size.
        for (int i = 0; i < adapterCount; i++) {
            if (orientationIsVertical) {
                if (!skipChildMeasure) {
                    if (i < count) {
                        measureChild(recycler, i, widthSize, unspecified, childSize);
                    } else {
                        skipItem(i);
                    }
                }
                height += childSize[1];
                if (i == 0) {
                    // The cross-axis size is taken from the first item only.
                    width = childSize[0];
                }
                // Stops once the summed height reaches a bounded limit; with AT_MOST 500 and 120px
                // items it stops after the fifth item, at 600.
                if (heightLimit && height >= heightSize) {
                    break;
                }
            } else {
                if (!skipChildMeasure) {
                    if (i < count) {
                        measureChild(recycler, i, unspecified, heightSize, childSize);
                    } else {
                        skipItem(i);
                    }
                }
                width += childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
                if (widthLimit && width >= widthSize) {
                    break;
                }
            }
        }
        int measuredWidth;
        int measuredHeight;
        if (widthExact) {
            measuredWidth = widthSize;
        } else {
            // Wrap case: content plus padding, clamped to the limit when one exists.
            measuredWidth = width + (getPaddingLeft() + getPaddingRight());
            if (widthLimit) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }
        if (heightExact) {
            measuredHeight = heightSize;
        } else {
            // In the example above, 600 summed with zero padding is clamped to the 500 limit.
            measuredHeight = height + (getPaddingTop() + getPaddingBottom());
            if (heightLimit) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        if (recyclerView != null && layoutDirection == 1) {
            // Disable over-scrolling when the content fits
            boolean measureOk = (orientationIsVertical && (!heightLimit || measuredHeight < heightSize)) || (!orientationIsVertical && (!widthLimit || measuredWidth < widthSize));
            // Content fits when the axis is unbounded or the clamped size is strictly below the
            // limit: three 120px items give 360 < 500, so NEVER; the clamped 500 equals the limit,
            // so ALWAYS.
            ViewCompat.setOverScrollMode(recyclerView, measureOk ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // childSize can still be null here because LinearLayoutManager's constructors call
        // setOrientation before this subclass's field initializers run; zeroing it lets
        // cacheChildSize seed it again for the new axis.
        if (childSize != null && getOrientation() != orientation) {
            childSize[0] = 0;
            childSize[1] = 0;
        }
        super.setOrientation(orientation);
    }
}
