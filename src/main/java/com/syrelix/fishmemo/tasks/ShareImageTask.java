/*
 * Builds a shareable PNG of a catch photo. The worker thread decodes the photo, reduces it to
 * about 1024 pixels wide and rotates it by its EXIF orientation. It then hands the bitmap to the
 * main thread, which draws a panel of catch details into its bottom-right corner. A CountDownLatch
 * makes the worker wait for that drawing before it writes the PNG into the app cache directory.
 * The callback gets onPrepare before the work starts and, at the end, onImageReady with the file,
 * or null on failure.
 */
package com.syrelix.fishmemo.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syrelix.fishmemo.Bait;
import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.Method;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Species;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.views.CatchShareView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;

public class ShareImageTask extends AsyncTask<Void, Void, File> {

    private Fish fish;
    private Bitmap bitmap;
    private String imagePath;
    private final Activity activity;

    private ShareCallback listener;
    /**
     * Released once by onProgressUpdate after the overlay is drawn; resizeImage blocks on it
     * before saving.
     */
    private final CountDownLatch overlayDrawn = new CountDownLatch(1);

    public ShareImageTask(Activity activity, Fish fish, String path, ShareCallback callback){
        this.fish = fish;
        this.imagePath = path;
        listener = callback;

        this.activity = activity;
    }

    private File resizeImage(String path) {
        // Open the bitmap file and scale it down to specified width and height
        try {
            InputStream is = new FileInputStream(path);

            BitmapFactory.Options option = new BitmapFactory.Options();
            // The first pass reads only the image dimensions and decodes no pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, option);
            is.close();

            int width = 1024;
            int height = 1024;
            int bitmapWidth = option.outWidth;
            int bitmapHeight = option.outHeight;

            float aspectRatio = ((float) bitmapWidth) / ((float) bitmapHeight);
            DebugLog.debug("aspectRatio: " + aspectRatio);

            // Example: a 4000x3000 photo has aspect 1.333, roughHeight 768 and roughScale max(3,
            // 3) = 3. BitmapFactory rounds that down to a power of two, 2, giving about 2000x1500.
            // Photos narrower than 1024 give 0, which means no subsampling.
            int roughHeight = (int) ((float) width / aspectRatio);
            int roughScale = Math.max(bitmapWidth / width, bitmapHeight / roughHeight);

            is = new FileInputStream(path);
            option = new BitmapFactory.Options();
            option.inSampleSize = roughScale;
            Bitmap roughBitmap = BitmapFactory.decodeStream(is, null, option);
            is.close();
            if (roughBitmap == null) {
                return null;
            }

            DebugLog.debug("roughBitmapWidth: " + roughBitmap.getWidth() + " roughBitmapHeight: " + roughBitmap.getHeight());

            float scaleWidth = 1;
            float scaleHeight = 1;
            // Exact scaling happens only when the sampled image is wider than 1024 and not smaller
            // overall than the target. In the example, 2000 > 1024, both factors become 0.512 and
            // the result is 1024x768; smaller images keep their size.
            if (((roughBitmap.getWidth() + roughBitmap.getHeight()) >= (width + roughHeight)) && (roughBitmap.getWidth() > width)) {
                scaleWidth = (float) width / (float) roughBitmap.getWidth();
                scaleHeight = (float) roughHeight / (float) roughBitmap.getHeight();
            }
            DebugLog.debug("scaleWidth: " + scaleWidth + " scaleHeight: " + scaleHeight);

            Matrix matrix = readExifRotation(path);
            // preScale applies the scale before the EXIF rotation, so the target size refers to
            // the unrotated image, and a 90 or 270 rotation swaps the final width and height.
            matrix.preScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap = Bitmap.createBitmap(roughBitmap, 0, 0, roughBitmap.getWidth(),
                roughBitmap.getHeight(), matrix, true);
            // A mutable ARGB_8888 copy is made because the overlay is drawn into this bitmap
            // through a Canvas.
            bitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            DebugLog.debug("bitmapWidth: " + bitmap.getWidth() + " bitmapHeight: " + bitmap.getHeight());

            resizedBitmap.recycle();
            roughBitmap.recycle();

            // publishProgress moves the overlay drawing to the main thread, and the worker then
            // waits on the latch until the overlay has been drawn into bitmap.
            publishProgress();
            overlayDrawn.await();

            // Save the scaled bitmap using some stream
            File tempImage = new File(activity.getCacheDir(), AppUtils.buildPhotoFileName(0, ".png"));
            // createNewFile returns false if the name already exists; then nothing is written and
            // null is returned.
            if (tempImage.createNewFile()) {
                FileOutputStream outPut = new FileOutputStream(tempImage);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
                outPut.flush();
                outPut.close();
                return tempImage;
            }
        } catch (IOException | InterruptedException e) {
            // An I/O error or an interrupted wait is logged and ends in null.
            Log.e("Image", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Adds a rotation only for the three EXIF rotate values; any other orientation, or a failed
     * read, leaves the identity matrix.
     */
    private Matrix readExifRotation(String path) {
        Matrix matrix = new Matrix();

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException ignored) { }

        return matrix;
    }

    @Override
    protected File doInBackground(Void... params) {
        return resizeImage(imagePath);
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        listener.onImageReady(file, fish);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread while the worker waits; countDown must come after the drawing so
        // the saved file includes the panel.
        drawCatchOverlay(fish, bitmap);
        overlayDrawn.countDown();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onPrepare();
    }

    private void drawCatchOverlay(Fish f, Bitmap b) {
        CatchShareView view = (CatchShareView) activity.getLayoutInflater()
                .inflate(R.layout.layout_catch_share, null);
        TextView dateText = (TextView) view.findViewById(R.id.share_date);
        TextView speciesText = (TextView) view.findViewById(R.id.share_species);
        TextView weightText = (TextView) view.findViewById(R.id.share_weight);
        TextView lengthText = (TextView) view.findViewById(R.id.share_length);
        TextView methodText = (TextView) view.findViewById(R.id.share_method);
        TextView baitText = (TextView) view.findViewById(R.id.share_bait);
        TextView placeText = (TextView) view.findViewById(R.id.share_place);

        Species species = null;
        Method method = null;
        Bait bait = null;
        Places place = null;
        FishingLog fishingLog = null;

        // Each lookup runs only for a non-empty reference, and anything not found shows the
        // unknown string. The place is found through the catch's log, so a catch without a log, or
        // whose log is missing, shows an unknown place.
        if (f.fishName != null && !f.fishName.equals("")){
            species = FishingDataStore.getSpecies(f.fishName);
        }
        if (f.method != null && !f.method.equals("")){
            method = FishingDataStore.getMethod(f.method);
        }
        if (f.bait != null && !f.bait.equals("")){
            bait = FishingDataStore.getBait(f.bait);
        }
        if (f.logId != null && !f.logId.equals("")){
            fishingLog = FishingDataStore.getLog(f.logId);
            if (fishingLog != null){
                if (fishingLog.place != null && !fishingLog.place.equals("")){
                    place = FishingDataStore.getPlace(fishingLog.place);
                }
            }
        }

        DateTime date = new DateTime(f.time);
        // Values are appended after the label text already in the layout, each behind a colon.
        dateText.append(": " + date.toString(AppUtils.timePattern()) + date.toString(", MMM dd, YYYY"));
        speciesText.append(": " + ((species != null) ? species.title
            : activity.getString(R.string.unknown)));
        weightText.append(": " + AppUtils.formatWeight(f.weight, true));
        lengthText.append(": " + AppUtils.convertLength(f.length) + " " + AppUtils.lengthUnitName());
        methodText.append(": " + ((method != null) ? method.title
            : activity.getString(R.string.unknown)));
        baitText.append(": " + ((bait != null) ? bait.title
            : activity.getString(R.string.unknown)));
        placeText.append(": " + ((place != null) ? place.name
            : activity.getString(R.string.unknown)));

        // Unspecified specs let the panel take its natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        DebugLog.debug("childWidth: " + view.getMeasuredWidth());
        DebugLog.debug("childHeight: " + view.getMeasuredHeight());

        float wFactor = .3f;
        float w = b.getWidth() * wFactor;

        // layout gives the view its measured width and height. view.draw paints from the canvas
        // origin, so the translate below does the positioning.
        view.layout(b.getWidth() - view.getMeasuredWidth(),
                b.getHeight() - view.getMeasuredHeight(),
                b.getWidth(), b.getHeight());

        // The panel is scaled to 30% of the bitmap width: for a 1024-wide bitmap w is 307.2, so a
        // panel measured 600 wide gets scale 0.512.
        float scale = w / view.getMeasuredWidth();
        view.setScale(scale, scale);

        // These offsets put the scaled panel flush against the right and bottom edges, for example
        // 1024 - 307 = 717 across.
        int xTranslation = b.getWidth() - (int) (view.getWidth() * scale);
        int yTranslation = b.getHeight() - (int) (view.getHeight() * scale);

        Canvas c = new Canvas(b);
        c.save();
        c.translate(xTranslation, yTranslation);

        view.draw(c);
        c.restore();
    }

    public interface ShareCallback{
        void onPrepare();
        void onImageReady(File file, Fish fish);
    }
}
