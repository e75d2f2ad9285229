/*
 * Static helpers for short user messages: a toast for an invalid time that uses the application
 * context fetched once when the class loads, and long or short snackbars that swallow any
 * exception thrown while building or showing them.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;
import android.widget.Toast;

public class SnackbarUtils {

    private static Context appContext = MyApp.getInstance();

    public static void showInvalidTime() {
        Toast.makeText(appContext, appContext.getString(R.string.invalid_time), Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(View view, String text) {
        // Snackbar.make throws when the view has no suitable parent; that and a null view are
        // caught, and nothing is shown.
        try {
            if (view.getContext() != null) {
                Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e){
        }
    }

    public static void showSnackbarNoLimit(View view, String text) {
        try {
            if (view.getContext() != null) {
                Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e){
        }
    }
}
