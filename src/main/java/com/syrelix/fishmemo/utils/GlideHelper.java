/*
 * The one place where image loads start, so every screen goes through the same Glide manager.
 */
package com.syrelix.fishmemo.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideHelper {

    public static RequestManager glideWith(Context context) {
        return Glide.with(context);
    }
}
