/*
 * Recolours drawables with a colour resource through AndroidX DrawableCompat, using the
 * application's resources to resolve both drawables and colours. The two tintDrawable variants
 * differ only in whether the drawable comes from a resource id or is passed in. The view helpers
 * are built on tintDrawable.
 */
package com.syrelix.fishmemo.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;

public class DrawableTinter {
    public static Drawable tintDrawableFromResource(int resource, int color) {
        // Wrapping and then calling mutate() gives this drawable its own state, so the tint does
        // not spread to other users of the same resource.
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(MyApp.getInstance().getResources().getDrawable(resource));
        drawable.mutate();
        int fooColor = MyApp.getInstance().getResources().getColor(color);
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, fooColor);
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
        drawable.mutate();
        int fooColor = MyApp.getInstance().getResources().getColor(color);
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, fooColor);
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
    }

    public static void tintImageView(ImageView imageView, int color) {
        // Tints whatever drawable the ImageView currently holds and sets the result back on the
        // view.
        Drawable drawable = DrawableTinter.tintDrawable(imageView.getDrawable(), color);
        imageView.setImageDrawable(drawable);
        imageView.requestLayout();
    }

    public static void tintTextDrawables(TextView textView) {
        // Index 1 of getCompoundDrawables() is the top drawable. It is tinted white and set as the
        // only compound drawable; the start, end and bottom slots are cleared to null.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, DrawableTinter.tintDrawable(textView.getCompoundDrawables()[1], R.color.white), null, null);
    }
}
