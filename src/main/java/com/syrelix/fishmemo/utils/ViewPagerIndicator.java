package com.syrelix.fishmemo.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.syrelix.fishmemo.R;

/**
 * Draws one dot per page; the active dot is twice the radius.
 */
public class ViewPagerIndicator extends View {

    private int itemCount = 0;

    private Paint paint = new Paint();
    private int activeColor = Color.BLACK;

    private int activeItem = 0;
    private float radius = 4f;
    private ViewPager viewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, 0, 0);
        try {
            // Attribute 1 is the radius and attribute 0 the colour. Without them the radius is 0,
            // so nothing visible is drawn, and the colour is white.
            radius = a.getDimension(1, 0.0f);
            activeColor = a.getColor(0, Color.WHITE);

        } finally {
            a.recycle();
        }

        paint.setAntiAlias(true);
        paint.setColor(activeColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int position = 0; position < itemCount; position++) {
            // This reduces to 6r·position + 2r; with r = 4 the centres are at 8, 32 and 56.
            float x = position * 2 * radius + +position * (4 * radius) + radius * 2;
            float y = radius * 2;

            if (position == activeItem)
                canvas.drawCircle(x, y, radius * 2, paint);
            else
                canvas.drawCircle(x, y, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float pad = radius * 2;
        // With r = 4 and 3 pages: width is 8 + 48 = 56, measured width 64 and height 16, so the
        // enlarged last dot (centre 56, radius 8) just fits.
        float width = pad + ((radius * 6) * (itemCount - 1));

        int contentWidth = (int) width;
        int contentHeight = (int) pad * 2;

        int measuredWidth = (int) (contentWidth + pad);

        setMeasuredDimension((int) measuredWidth, contentHeight);
    }

    public void setActiveItem(int i) {
        this.activeItem = i;
        invalidate();
        requestLayout();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The adapter must be set first. The page count is read once, so later adapter changes are
        // not seen.
        this.itemCount = viewPager.getAdapter().getCount();

        setActiveItem(viewPager.getCurrentItem());

        // setOnPageChangeListener replaces any listener already on the pager.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setActiveItem(position);
            }
        });
    }

}
