/*
 * Debug logging for the whole app: every message goes to logcat under one tag.
 */
package com.syrelix.fishmemo.utils;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "FishMemo";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
