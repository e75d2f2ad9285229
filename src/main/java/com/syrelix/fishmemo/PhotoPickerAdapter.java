/*
 * Provides the cells of a multi-photo picker grid, where each item is a file path shown as a
 * fixed-size thumbnail with a checkbox and a tinted overlay while it is checked. Tapping a cell
 * adds its path to or removes it from the shared selectedPaths list, then asks the owning activity
 * to refresh, so the activity can read the current selection through getSelectedPaths. Views are
 * recycled, so getView rebinds the tag, the click listener, the image and the checked state on
 * every call.
 */
package com.syrelix.fishmemo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerAdapter extends ArrayAdapter<String>
{
  private final MultiplePhotoPickerActivity activity;
  private LayoutInflater inflater;
  
  private final int itemWidth;
  private final int itemHeight;
  private final int overlayColor;
  /**
   * Paths the user has ticked, in tap order. The click handler adds a path only when the list does
   * not already contain it.
   */
  private ArrayList<String> selectedPaths = new ArrayList<>();
  
  /**
   * Caches a cell's child views so recycled cells skip repeated findViewById lookups; it is stored
   * as the cell root's tag.
   */
  class PhotoViewHolder
  {
    final View container;
    final ImageView thumbnail;
    final CheckBox checkBox;
    final View overlay;
    
    public PhotoViewHolder(View view)
    {
      container = view.findViewById(R.id.item_container);
      thumbnail = (ImageView) view.findViewById(R.id.photo_thumbnail);
      checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
      overlay = view.findViewById(R.id.item_overlay);
    }
  }
  
  public PhotoPickerAdapter(MultiplePhotoPickerActivity activity, int itemWidth, int itemHeight,
                            ArrayList<String> objects)
  {
    super(activity, R.layout.multiple_photo_picker_item, objects);
    this.activity = activity;
    this.itemWidth = itemWidth;
    this.itemHeight = itemHeight;
    this.inflater = activity.getLayoutInflater();
    this.overlayColor = activity.getResources().getColor(R.color.ongoing_map_overlay);
  }
  
  /**
   * Called after every check change so the overlay always matches the box: tinted and visible
   * while checked, and GONE (taking no layout space) otherwise.
   */
  private void updateItemState(CheckBox checkBox, View overlay)
  {
    if (checkBox.isChecked())
    {
      overlay.setBackgroundColor(overlayColor);
      overlay.setVisibility(View.VISIBLE);
    }
    else overlay.setVisibility(View.GONE);
  }
  
  /**
   * Returns the field itself rather than a copy, so later taps change the list the caller holds.
   */
  public ArrayList<String> getSelectedPaths()
  {
    return selectedPaths;
  }
  
  /**
   * Swaps the list by reference; a cell shows the new selection only when getView next binds it.
   */
  public void setSelectedPaths(ArrayList<String> selectedPaths)
  {
    this.selectedPaths = selectedPaths;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    PhotoViewHolder holder;
    if (convertView == null)
    {
      convertView = inflater.inflate(R.layout.multiple_photo_picker_item, parent, false);
      
      // Only newly inflated cells are sized here, and recycled cells keep this size, which is why
      // the sizes are fixed for the adapter's life.
      convertView.getLayoutParams().width = itemWidth;
      convertView.getLayoutParams().height = itemHeight;
      
      holder = new PhotoViewHolder(convertView);
      convertView.setTag(holder);
    }
    else holder = (PhotoViewHolder) convertView.getTag();
    
    // The tag carries the path this cell shows now, so the click handler reads the right path even
    // after the view is recycled for another position.
    holder.checkBox.setTag(getItem(position));
    holder.container.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.item_checkbox);
        if (checkBox.isChecked())
        {
          selectedPaths.remove(checkBox.getTag());
          checkBox.setChecked(false);
        }
        else
        {
          if (!selectedPaths.contains(checkBox.getTag()))
            selectedPaths.add((String) checkBox.getTag());
          checkBox.setChecked(true);
        }
        activity.updateSelectionState();
        updateItemState(checkBox, v.findViewById(R.id.item_overlay));
      }
    });
    
    File file = new File(getItem(position));
    
    ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestManager) GlideHelper.glideWith(activity))
      .load(file).signature(AppUtils.fileCacheKey(file)))
      .override(itemWidth, itemHeight)).centerCrop())
      .placeholder(R.drawable.ic_cancel_grey600_24dp))
      .into(holder.thumbnail);
    
    // The checked state comes from selectedPaths, not from the recycled view. For example, a cell
    // reused from a ticked path "a" for an unticked path "b" is unchecked here.
    holder.checkBox.setChecked(selectedPaths.contains(getItem(position)));
    updateItemState(holder.checkBox, holder.overlay);
    
    return convertView;
  }
}
