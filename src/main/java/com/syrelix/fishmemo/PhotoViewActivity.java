/*
 * Shows the photos of one fishing log in a swipeable ViewPager, starting at the page passed in the
 * intent, and lets the user delete or share the current photo. The log id and start page come from
 * the intent extras, and the list of photo file paths comes from AppUtils.getPhotoPaths. Deleting
 * removes the file through FishingDataStore and the entry from the shared photoPaths list, then
 * refreshes the adapter. When the last photo is deleted, the activity finishes with RESULT_OK.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private String logUid;
    private int currentItem;
    private ViewGroup container;

    /**
     * Full file paths. The adapter holds this same list, so removing an entry here changes what
     * the pager shows after notifyDataSetChanged.
     */
    private ArrayList<String> photoPaths;

    /**
     * Builds one page per path, each an inflated item layout with a zoomable PhotoView. The page
     * View itself is the key object for the ViewPager.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        Context context;
        ArrayList<String> photoPaths;
        LayoutInflater inflater;

        public PhotoPagerAdapter(Context context, ArrayList<String> photoPaths) {
            this.context = context;
            this.photoPaths = photoPaths;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // instantiateItem returns page Views, so looking one up in the path list finds no
            // match and POSITION_NONE is returned. This makes notifyDataSetChanged after a delete
            // rebuild the live pages from the updated list.
            int idx = photoPaths.indexOf(object);
            if (idx == -1)
                return POSITION_NONE;
            else
                return idx;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View itemView = inflater.inflate(R.layout.item_photo_view, container, false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            PhotoView imageView =  itemView.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            TextView testText = itemView.findViewById(R.id.testText);
            // Limits decoding to the screen size. The "photoView" signature suffix keeps this
            // full-screen version in a separate cache entry from other sizes of the same file.
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            File file = new File(photoPaths.get(position));
            GlideHelper.glideWith(context)
                    .load(file.getPath())
                    .signature(AppUtils.fileCacheKeyWithSuffix(file, "photoView"))
                    .override(width, height)
                    .centerInside()
                    .into(imageView);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_photo_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = findViewById(R.id.container);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current page in memory.
        viewPager.setOffscreenPageLimit(1);

        Bundle extras = getIntent().getExtras();
        logUid = extras.getString("logUId");
        currentItem = extras.getInt("currentItem");

        photoPaths = AppUtils.getPhotoPaths(logUid);

        pagerAdapter = new PhotoPagerAdapter(this, photoPaths);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete_photo) {
            // Asks for confirmation and then deletes the current photo.
            refreshPermissionState();
        }

        if (id == android.R.id.home) {
            // The home button finishes with RESULT_CANCELED, so the caller can tell that nothing
            // was deleted.
            setResult(RESULT_CANCELED);
            finish();
        }

        if (id == R.id.action_share_photo) {
            sharePhoto();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable confirmation dialog. Confirming deletes the current photo's file by
     * its name and moves to the previous page.
     */
    private void refreshPermissionState() {
        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this);
        deleteAlert.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = new File(photoPaths.get(viewPager.getCurrentItem())).getName();
                FishingDataStore.deletePhotoFile(logUid, fileName);
                photoPaths.remove(viewPager.getCurrentItem());
                // Computed after the removal. For example, deleting page 2 of 3 moves to page 1,
                // and deleting page 0 gives −1, which is clamped to 0 below.
                int index = viewPager.getCurrentItem()-1;
                pagerAdapter.notifyDataSetChanged();
                // With no photos left, the activity finishes with RESULT_OK, since the pager would
                // otherwise be empty.
                if (photoPaths.size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
                else {
                    if (index < 0) {
                        index = 0;
                    }
                    viewPager.setCurrentItem(index);
                    SnackbarUtils.showSnackbarNoLimit(container, getString(R.string.deleted));
                }
            }
        });
        deleteAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteAlert.setCancelable(false);
        deleteAlert.setMessage(getString(R.string.delete_photo_message));
        deleteAlert.create().show();
    }

    /**
     * Shares the current file as a content URI from the app's FileProvider, because a plain file
     * URI cannot be given to other apps. The chooser title combines the app name with the share
     * label.
     */
    private void sharePhoto() {
        Uri photoUri = FileProvider.getUriForFile(this, "com.syrelix.fishmemo.fileProvider",
                new File(photoPaths.get(viewPager.getCurrentItem())));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        startActivityForResult(Intent.createChooser(sendIntent, getText(R.string.app_name) + " - " +
                getText(R.string.share_photo)), 145);
    }
}
