/*
 * Lets the user pick several images from the device's media store and returns their file paths to
 * the caller. onCreate queries all external images with the newest first, drops any that sit in
 * the app's own photo folder, and shows the rest in a grid whose adapter tracks the selection.
 * updateSelectionState keeps the action bar count, the empty message and the select button in step
 * with that selection. The selection survives recreation through the saved instance state.
 */
package com.syrelix.fishmemo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.utils.AppUtils;

public class MultiplePhotoPickerActivity extends BaseActivity {

  private final static String SELECTED_PHOTOS_URLS_ARRAY_LIST_STATE_KEY =
    "SELECTED_PHOTOS_URLS_ARRAY_LIST_STATE_KEY";

  private GridView photoGrid;
  private PhotoPickerAdapter adapter;
  /**
   * Paths of every listed image, filled once in onCreate; the adapter keeps the chosen subset
   * separately.
   */
  private ArrayList<String> photoPaths;
  private TextView countLabel;
  private TextView emptyText;

  public MultiplePhotoPickerActivity() {
    photoPaths = new ArrayList<String>();
  }

  /**
   * Sends the chosen paths back under the selected_photos key together with RESULT_OK.
   */
  private void returnSelectedPhotos() {
    Intent returnIntent = new Intent();
    returnIntent.putStringArrayListExtra("selected_photos",
      adapter.getSelectedPaths());
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  @Override public int getLayoutId() {
    return R.layout.activity_multiple_photo_picker;
  }

  @Override public String getTitleText() {
    return getString(R.string.title_activity_multiple_photo_picker);
  }

  /**
   * With no images the label is left blank and the empty message replaces the grid; otherwise it
   * shows the selected count, e.g. two picks give the selected string followed by ": 2".
   * Invalidating the menu reruns onPrepareOptionsMenu, so the select button follows the count.
   */
  public void updateSelectionState() {
    String txt = "";
    if(photoPaths.size() > 0) {
      txt = getString(R.string.selected) + ": " + adapter.getSelectedPaths().size();
      photoGrid.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.GONE);
    } else {
      photoGrid.setVisibility(View.GONE);
      emptyText.setVisibility(View.VISIBLE);
    }
    countLabel.setText(txt);
    supportInvalidateOptionsMenu();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LayoutInflater inflater = LayoutInflater.from(this);
    // The count label is inflated without a parent and becomes the action bar's custom view; the
    // mask limits the change to the custom-view flag.
    countLabel = (TextView) inflater.inflate(R.layout.photo_numbering, null);

    ActionBar connActionBar = getSupportActionBar();
    if (connActionBar != null) {
      connActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
      connActionBar.setCustomView(countLabel);
    }

    emptyText = (TextView) findViewById(R.id.no_photos_found);

    final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
    // Sorting by _ID descending puts the most recently added images first.
    String orderBy = MediaStore.Images.Media._ID + " DESC";

    Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
    int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

    for (int i = 0; i < imagecursor.getCount(); i++) {
      imagecursor.moveToPosition(i);
      int id = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
      // Each image's parent folder is compared with the app's photo directory path.
      String folder = new File(imagecursor.getString(id)).getParent();
      // Skip photos that already live in the app's own photo folder
      if(!folder.equals(AppUtils.getPhotoDir().getPath()))
        photoPaths.add(imagecursor.getString(image_column_index));
    }
    imagecursor.close();

    photoGrid = (GridView) findViewById(R.id.phone_image_grid);
    // Cells are the card width less 2dp, and the adapter gets that same value for both dimensions,
    // so thumbnails are square.
    int w = AppUtils.cardWidth() - AppUtils.dpToPx(2);
    photoGrid.setColumnWidth(w);
    adapter = new PhotoPickerAdapter(this, w, w * 1, photoPaths);

    // Restores the selection that onSaveInstanceState stored before the activity was recreated.
    if (savedInstanceState != null) {
      ArrayList<String> selected =
        savedInstanceState.getStringArrayList(SELECTED_PHOTOS_URLS_ARRAY_LIST_STATE_KEY);
      adapter.setSelectedPaths(selected);
    }

    photoGrid.setAdapter(adapter);

    updateSelectionState();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_multiple_photo_picker, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.item_select: {
        returnSelectedPhotos();
        return true;
      }
      // Finishing without setResult leaves the caller with RESULT_CANCELED.
      case android.R.id.home: {
        finish();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem selectButton = menu.findItem(R.id.item_select);
    // The select button shows only while at least one image is selected.
    selectButton.setVisible(adapter.getSelectedPaths().size() > 0);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putStringArrayList(SELECTED_PHOTOS_URLS_ARRAY_LIST_STATE_KEY,
      adapter.getSelectedPaths());
  }
}
