package com.syrelix.fishmemo.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables in one square, as the cluster icon of the catches map
 * (FishClusterRenderer): one fills the bounds, two sit side by side, three or four share the
 * quarters. Written from its caller; the class was missing from the first commit.
 */
public class StackedDrawable extends Drawable {

    private final List<Drawable> drawables;

    public StackedDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int count = Math.min(drawables.size(), 4);
        if (count == 0) {
            return;
        }
        int halfWidth = bounds.width() / 2;
        int halfHeight = bounds.height() / 2;
        for (int i = 0; i < count; i++) {
            Rect cell;
            if (count == 1) {
                cell = new Rect(bounds);
            } else if (count == 2) {
                cell = new Rect(bounds.left + i * halfWidth, bounds.top, bounds.left + (i + 1) * halfWidth, bounds.bottom);
            } else {
                int column = i % 2;
                int row = i / 2;
                cell = new Rect(bounds.left + column * halfWidth, bounds.top + row * halfHeight,
                        bounds.left + (column + 1) * halfWidth, bounds.top + (row + 1) * halfHeight);
            }
            drawCropped(canvas, drawables.get(i), cell);
        }
    }

    /**
     * Scales the drawable to cover the cell, keeping its aspect ratio, and clips what overflows.
     */
    private void drawCropped(Canvas canvas, Drawable drawable, Rect cell) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : cell.width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : cell.height();
        float scale = Math.max((float) cell.width() / width, (float) cell.height() / height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        int left = cell.centerX() - scaledWidth / 2;
        int top = cell.centerY() - scaledHeight / 2;

        canvas.save();
        canvas.clipRect(cell);
        drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : drawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
