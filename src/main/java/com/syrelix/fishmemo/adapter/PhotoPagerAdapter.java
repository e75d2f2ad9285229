/*
 * Feeds a ViewPager with one page per photo path, loading each image through Glide into a page
 * inflated for that position. When a page is created while layoutParamsSet is false, it also sets
 * the pager container's height. That height is three quarters of the screen width in portrait, or
 * half the screen height in landscape. Page taps are passed to PhotoPagerListener with the page
 * index.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.viewpager.widget.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;
import java.util.ArrayList;

/**
 *   Horizontal swiping view
 *   for showing the photos of a catch.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    public interface PhotoPagerListener {
        void onPhotoClicked(int position);
    }

    Context context;
    LayoutInflater inflater;
    public ArrayList<String> photoPaths;
    PhotoPagerListener listener;
    /**
     * Set once the container height has been applied; resetting it to false lets the next
     * instantiated page apply the height again.
     */
    public boolean layoutParamsSet = false;

    public PhotoPagerAdapter(Context context, ArrayList<String> paths, PhotoPagerListener listener) {

        this.context = context;
        photoPaths = paths;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photoPaths.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Pages are keyed by their own root view, which is what instantiateItem returns.
        return v == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // The keys are Views while photoPaths holds Strings, so indexOf finds no match and
        // POSITION_NONE is returned. This makes the pager recreate its pages on each
        // notifyDataSetChanged.
        int pos = photoPaths.indexOf(object);
        if (pos == -1)
            return POSITION_NONE;
        return pos;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.item_catches_card_pager, container, false);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ImageView photoView = (ImageView) itemView.findViewById(R.id.photo);

        // For example, a 1080-pixel-wide portrait screen gives 810 pixels, and in landscape a
        // 1080-pixel-high screen gives 540.
        int ANIMATION_HEIGHT = (int) (metrics.widthPixels * 0.75f);
        if (AppUtils.isLandscape()) {
            ANIMATION_HEIGHT = metrics.heightPixels / 2;
        }

        applyPagerHeight(container, ANIMATION_HEIGHT);
        DebugLog.debug("file: " + photoPaths.get(position));
        File file = new File(photoPaths.get(position));
        // The image is decoded at screen width by the pager height and center-cropped; the file
        // signature forces a reload when the file changes.
        GlideHelper.glideWith(context).load(file.getPath())
                .signature(AppUtils.fileCacheKey(file)).override(metrics.widthPixels, ANIMATION_HEIGHT).centerCrop().placeholder(R.drawable.ic_no_photo_grey600_24dp).into(photoView);
        container.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener from the constructor is called without a null check, so it must not
                // be null.
                listener.onPhotoClicked(position);
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    private void applyPagerHeight(ViewGroup container, int height) {
        if (!layoutParamsSet) {
            container.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            layoutParamsSet = true;
        }
    }
}
