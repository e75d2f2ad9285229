/*
 * Draws map markers for catches. A lone catch gets a square icon of its main photo, or a fish
 * placeholder on grey. Two or more grouped catches get one marker with up to four stacked photos
 * and their summed catch amount. Photos are read from the photo directory, downsampled in two
 * passes and rotated by their EXIF orientation. The constructor builds two IconGenerators around
 * views kept in fields. Each render hook refills those shared views and calls makeIcon before
 * returning, so the bitmap shows the views as that hook left them.
 */
package com.syrelix.fishmemo.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.StackedDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FishClusterRenderer extends DefaultClusterRenderer<FishClusterItem> {
    private final IconGenerator itemIconGenerator;
    private final IconGenerator clusterIconGenerator;
    private final Context context;
    /**
     * clusterImageView and clusterSizeView sit inside the cluster layout, and itemImageView is the
     * item generator's whole content. All three are overwritten on every render rather than
     * rebuilt.
     */
    private final ImageView clusterImageView;
    private final ImageView itemImageView;
    private final TextView clusterSizeView;
    /**
     * Side length in pixels of the single-catch icon and of each stacked cluster photo.
     */
    private final int itemSize;

    public FishClusterRenderer(Context context, GoogleMap map, ClusterManager<FishClusterItem> clusterManager, LayoutInflater inflater) {
        super(context, map, clusterManager);

        this.context = context;

        itemIconGenerator = new IconGenerator(context);
        clusterIconGenerator = new IconGenerator(context);

        // Inflated with no parent. The cluster IconGenerator hosts this view and snapshots it on
        // every makeIcon call.
        View multiCatchInfoLayout = inflater.inflate(R.layout.map_multi_catch, null);
        clusterIconGenerator.setContentView(multiCatchInfoLayout);

        clusterImageView = (ImageView) multiCatchInfoLayout.findViewById(R.id.image);
        clusterSizeView = (TextView) multiCatchInfoLayout.findViewById(R.id.cluster_size);

        itemImageView = new ImageView(context);
        itemSize = (int) context.getResources().getDimension(R.dimen.custom_map_catch_item_size);
        itemImageView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));

        itemIconGenerator.setContentView(itemImageView);
    }

    /**
     * Reads the file twice: first only its bounds, then its pixels at a reduced inSampleSize. A
     * matrix then resizes and rotates the result. The target is 50 dp wide, with its height taken
     * from the image's aspect ratio. Example, if dpToPx(50) gives 150: a 4000x3000 photo gives
     * dstHeight 112 and scale max(26, 26) = 26. The decoder rounds that down to the power of two
     * 16, yielding 250x187. That is still larger than the target, so the extra pass scales it by
     * about 0.6 to roughly 150x112.
     */
    private Bitmap loadScaledBitmap(String path) {
        Bitmap scaledBitmap = null;
        try {
            InputStream in = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode allocates no pixels and only fills outWidth and outHeight.
            // The stream is then closed and reopened because this pass has consumed it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int imgWidth = options.outWidth;
            int imgHeight = options.outHeight;

            int dstWidth = AppUtils.dpToPx(50);
            float dstAspectRatio = ((float) imgWidth) / imgHeight;
            int dstHeight = (int) (dstWidth / dstAspectRatio);

            // Integer division: an image smaller than the target gives 0, which the decoder treats
            // like 1, so such an image is decoded at full size.
            int scale = Math.max(imgWidth / dstWidth, imgHeight / dstHeight);

            InputStream in2 = new FileInputStream(path);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            scaledBitmap = BitmapFactory.decodeStream(in2, null, options2);
            in2.close();

            // Check the resulting bitmap dimensions
            if (scaledBitmap.getWidth() + scaledBitmap.getHeight() >= dstWidth + dstHeight
                    && scaledBitmap.getWidth() > dstWidth) {
                // If the size is bigger than the given dimensions, do an additional pass

                float widthRatio = (float) AppUtils.dpToPx(50) / scaledBitmap.getWidth();
                // The height ratio uses the target height, so the aspect ratio is kept.
                float heightRatio =  (float) dstHeight / scaledBitmap.getHeight();
                // The rotation is the base and the scale is pre-concatenated, so pixels are
                // resized in their stored orientation and then rotated. Filtering smooths the
                // downscale.
                Matrix matrix = exifRotationMatrix(path);
                matrix.preScale(widthRatio, heightRatio);

                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } else {
                // Already within the target: only the EXIF rotation is applied, and an identity
                // matrix leaves the pixels as decoded.
                Matrix matrix = exifRotationMatrix(path);
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            // The method returns whatever scaledBitmap held when the IOException was thrown, null
            // if that was before the second decode. Other exceptions, such as a null result from
            // decodeStream reaching getWidth, propagate to the render hooks, which catch
            // Exception.
            Log.e("Image", e.getMessage(), e);
        }

        return scaledBitmap;
    }

    /**
     * Maps the EXIF orientation tag to a 90, 180 or 270 degree rotation. A missing tag reads as
     * ORIENTATION_NORMAL. Mirrored and transposed values match no case, so those images get the
     * identity matrix.
     */
    private Matrix exifRotationMatrix(String photoPath) {

        Matrix matrix = new Matrix();

        try {
            ExifInterface exif = new ExifInterface(photoPath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL: {
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    matrix.postRotate(90);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    matrix.postRotate(180);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    matrix.postRotate(270);
                    break;
                }
            }

        } catch (IOException ex) {
            // Unreadable EXIF data leaves the image unrotated.
        }

        return matrix;
    }

    @Override
    protected void onBeforeClusterItemRendered(FishClusterItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);

        if (item.getFish().mainPhoto != null) {
            try {
                // The same ImageView serves every item, so the grey background a previous
                // placeholder item set must be cleared before showing a photo.
                itemImageView.setBackgroundResource(0);
                itemImageView.setImageBitmap(loadScaledBitmap(new File(AppUtils.getPhotoDir(), item.getFish().mainPhoto).getPath()));
            } catch (Exception e) {
                itemImageView.setImageResource(R.drawable.ic_fish_96dp_light_grey);
                itemImageView.setBackgroundColor(context.getResources().getColor(R.color.grey600));
            }
        } else {
            itemImageView.setImageResource(R.drawable.ic_fish_96dp_light_grey);
            itemImageView.setBackgroundColor(context.getResources().getColor(R.color.grey600));
        }

        // makeIcon snapshots the view as it is now, so it has to come after the image is set
        // above.
        Bitmap icon = itemIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<FishClusterItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        // Limits the stacked photos to four. The list capacity is the smaller of this limit and
        // the cluster size.
        final int maxCount = 4;

        List<Drawable> catchPhotoDrawables = new ArrayList<Drawable>(Math.min(maxCount, cluster.getSize()));
        int width = itemSize;
        int height = itemSize;

        for (FishClusterItem item : cluster.getItems()) {
            // Draw 4 at most.
            if (catchPhotoDrawables.size() == maxCount) {
                break;
            }

            Drawable drawable;

            if (item.getFish().mainPhoto != null) {
                try {
                    drawable = new BitmapDrawable(context.getResources(), loadScaledBitmap(new File(AppUtils.getPhotoDir(), item.getFish().mainPhoto).getPath()));
                } catch (Exception e) {
                    drawable = context.getResources().getDrawable(R.drawable.ic_fish_96dp_light_grey);
                }
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ic_fish_96dp_light_grey);
            }

            // Every layer gets the same square bounds as the item icon, whatever the photo's
            // shape.
            drawable.setBounds(0, 0, width, height);
            catchPhotoDrawables.add(drawable);
        }
        StackedDrawable multiDrawable = new StackedDrawable(catchPhotoDrawables);
        multiDrawable.setBounds(0, 0, width, height);
        clusterImageView.setImageDrawable(multiDrawable);

        // Sums getAmount over all items, not only the four drawn. Example: three items with
        // amounts 2, 1 and 4 set the label to 7.
        int clusterSize = 0;
        for (FishClusterItem i : cluster.getItems()) {
            clusterSize += i.getFish().getAmount();
        }
        clusterSizeView.setText("" + clusterSize);

        // The text passed here is the item count, 3 in the example above, which is separate from
        // the summed amount on clusterSizeView.
        Bitmap icon = clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<FishClusterItem> cluster) {
        // Any group of two or more items becomes a cluster marker. A lone item keeps its own photo
        // icon.
        return cluster.getSize() > 1;
    }
}
