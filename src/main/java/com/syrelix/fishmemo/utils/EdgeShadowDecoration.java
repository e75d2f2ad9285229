/*
 * Reserves space in front of the first items of a RecyclerView and draws a supplied view in that
 * gap. The view moves by a parallax factor as the list scrolls, and an optional gradient shadow
 * can sit at the edge next to the first item. getItemOffsets measures the view when it has no size
 * yet and uses its measured width or height as the leading offset. onDraw reads that same measured
 * size, lays the view out, clips to the gap in front of adapter position 0 and draws it there. The
 * horizontal flag picks the x or the y axis in both methods.
 */
package com.syrelix.fishmemo.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class EdgeShadowDecoration extends RecyclerView.ItemDecoration {
    private final View shadowView;
    private final boolean horizontal;

    // parallax multiplier: on drawing it's multiplied by delta, where
    // delta = (position of the item) - (view width or height)
    private final float parallax;

    /**
     * Thickness of the gradient strip in pixels. Zero or below turns the strip off and leaves
     * shadowPaint null, and each use of the paint is guarded by the same test.
     */
    private final float shadowSize;
    /**
     * Number of leading adapter positions that receive the offset, so 1 offsets only the first
     * item.
     */
    private final int shadowItemCount;

    private final Paint shadowPaint;

    public EdgeShadowDecoration(View shadowView, boolean horizontal, float parallax, float shadowSize, int shadowItemCount) {
        this.shadowView = shadowView;
        this.horizontal = horizontal;
        this.parallax = parallax;
        this.shadowSize = shadowSize;
        this.shadowItemCount = shadowItemCount;

        // The gradient starts at shadowSize with alpha 0x37, stays solid to the midpoint, then
        // fades to alpha 0x03 at 0. CLAMP extends the end colours beyond that span. The darkest
        // edge is later placed against the first item.
        if (this.shadowSize > 0) {
            shadowPaint = new Paint();
            shadowPaint.setShader(
                    this.horizontal
                            ? new LinearGradient(this.shadowSize, 0,
                            0, 0,
                            new int[] {
                                    Color.argb(0x37, 0, 0, 0),
                                    Color.argb(0x37, 0, 0, 0),
                                    Color.argb(0x03, 0, 0, 0)
                            },
                            new float[] { 0f, 0.5f, 1f },
                            Shader.TileMode.CLAMP)
                            : new LinearGradient(0, this.shadowSize,
                            0, 0,
                            new int[] {
                                    Color.argb(0x37, 0, 0, 0),
                                    Color.argb(0x37, 0, 0, 0),
                                    Color.argb(0x03, 0, 0, 0)
                            },
                            new float[] { 0f, 0.5f, 1f },
                            Shader.TileMode.CLAMP));
        } else {
            shadowPaint = null;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The view is laid out again on every draw, spanning the parent's left and right at its
        // measured height. It relies on the measurement done in getItemOffsets.
        shadowView.layout(
                parent.getLeft(), 0,
                parent.getRight(), shadowView.getMeasuredHeight());

        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);

            // the view is drawn only before the item at position 0
            if (parent.getChildAdapterPosition(child) != 0) {
                continue;
            }

            c.save();

            if (horizontal) {
                // Clipping to the strip between the parent's leading edge and the first item keeps
                // the view from painting over any item.
                c.clipRect(parent.getLeft(), parent.getTop(),
                        child.getLeft(), parent.getBottom());

                int margin = shadowView.getMeasuredWidth();
                // Worked example: with a view width of 200 and the list at rest, the item's left
                // is 200 and the offset is 0. After scrolling so the left is 50, the delta is
                // -150, and with parallax 0.5 the offset is -75, so the view moves half as fast as
                // the items.
                float offset = (child.getLeft() - margin) * parallax;

                c.translate(offset, 0);
                shadowView.draw(c);

                if (shadowSize > 0) {
                    // Translations add up, so the net shift is child.getLeft() - shadowSize. This
                    // puts the strip's right edge, at x = shadowSize, exactly on the item's left
                    // edge.
                    c.translate(child.getLeft() - offset - shadowSize, 0);
                    c.drawRect(parent.getLeft(), parent.getTop(), shadowSize, parent.getBottom(), shadowPaint);
                }
            } else {
                c.clipRect(parent.getLeft(), parent.getTop(),
                        parent.getRight(), child.getTop());

                int margin = shadowView.getMeasuredHeight();
                float offset = (child.getTop() - margin) * parallax;

                c.translate(0, offset);
                shadowView.draw(c);

                if (shadowSize > 0) {
                    c.translate(0, child.getTop() - offset - shadowSize);
                    c.drawRect(parent.getLeft(), parent.getTop(), parent.getRight(), shadowSize, shadowPaint);
                }
            }

            // restore undoes the clip and both translations. The loop then stops, since only one
            // child can be at position 0.
            c.restore();
            break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < shadowItemCount) {
            if (horizontal) {
                // The view is measured lazily, bounded by the parent's size. If measuring still
                // gives 0, it is tried again on the next call.
                if (shadowView.getMeasuredWidth() <= 0) {
                    shadowView.measure(
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                }

                outRect.set(shadowView.getMeasuredWidth(), 0, 0, 0);
            } else {
                if (shadowView.getMeasuredHeight() <= 0) {
                    shadowView.measure(
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                }

                outRect.set(0, shadowView.getMeasuredHeight(), 0, 0);
            }
        } else {
            // Items at or beyond shadowItemCount get no extra space.
            outRect.setEmpty();
        }
    }
}
