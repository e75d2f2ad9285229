/*
 * Launches the app's main activity under Robolectric with native graphics, prints the text of
 * every visible non-empty TextView in its window, then renders that window into a PNG file. The
 * weather and venue clients' static base URLs are pointed at local servers before the activity is
 * built, so any request it makes on creation goes to them. The view tree is printed before it is
 * measured and laid out at a fixed 1080 by 1920 size for the drawing.
 */
package com.syrelix.fishmemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foursquare.LocalVenueServer;
import com.openweathermap.LocalWeatherServer;
import com.syrelix.fishmemo.venues.FoursquareVenueSearch;
import com.syrelix.fishmemo.weather.WeatherApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command's example (see README): Robolectric plays the device, creates MyApp and
 * launches MainActivity; the example prints the visible texts and saves target/screen.png. The
 * weather and venue searches go to the local stand-in servers in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        LocalWeatherServer weather = new LocalWeatherServer();
        weather.start();
        WeatherApi.baseUrl = weather.baseUrl();
        FoursquareVenueSearch.baseUrl = LocalVenueServer.start().baseUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup, so views filled by them hold their text before
        // printing.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        print(root);
        // EXACTLY specs force the decor view to the bitmap's size; without measure and layout at
        // that size the draw would not fill the 1080 by 1920 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view cuts off its whole subtree, so visible children of an invisible
        // group are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first and pre-order: a group's own text, if it is a TextView, comes before its
        // children's in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
