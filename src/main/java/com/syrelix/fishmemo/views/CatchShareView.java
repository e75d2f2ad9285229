/*
 * A LinearLayout that applies a stored horizontal and vertical scale factor to the canvas at the
 * end of its own draw step; both factors start at 1.0, meaning no scaling.
 */
package com.syrelix.fishmemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CatchShareView extends LinearLayout
{
    private float scaleX = 1.0f;

    private float scaleY = 1.0f;

    public CatchShareView(Context context)
    {
        super(context);
    }

    public CatchShareView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * New factors are only stored here and are used the next time onDraw runs.
     */
    public void setScale(float scaleX, float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Children are drawn after onDraw, so the scale applies to them
        canvas.scale(scaleX, scaleY);
    }

}
