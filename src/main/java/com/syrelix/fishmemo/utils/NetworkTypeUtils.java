/*
 * Classifies the device's active network as Wi-Fi, mobile or none through ConnectivityManager, and
 * maps that class to an integer code.
 */
package com.syrelix.fishmemo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeUtils {
    /**
     * getNetworkCode compares against these fields, and its literal results 1, 2 and 0 equal their
     * starting values.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE = 0;

    public static int getNetworkType(Context context) {
        int status;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network. Any type other than Wi-Fi or mobile also falls
        // through to TYPE_NONE.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                status = TYPE_WIFI;
            }
            else {
                if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    status = TYPE_MOBILE;
                }
                else status = TYPE_NONE;
            }
            return status;
        }
        else return TYPE_NONE;
    }

    public static int getNetworkCode(Context context) {
        int conn = getNetworkType(context);
        // status starts at 0, so a value matching none of the branches returns 0.
        int status = 0;
        if (conn == NetworkTypeUtils.TYPE_WIFI) {
            status = 1;
        } else if (conn == NetworkTypeUtils.TYPE_MOBILE) {
            status = 2;
        } else if (conn == NetworkTypeUtils.TYPE_NONE) {
            status = 0;
        }
        return status;
    }
}
