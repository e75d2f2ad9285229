/*
 * Checks and requests the location and storage runtime permissions. The request methods do nothing
 * when the permission is already granted. When the platform says a rationale is due, they show a
 * non-cancelable explanation dialog whose only button starts the system request; otherwise they
 * request straight away. Results reach the activity's onRequestPermissionsResult with request code
 * 2 for location and 1 for storage. The latest dialog is kept so dismissDialog can close it.
 */
package com.syrelix.fishmemo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;

import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;

public class PermissionHelper {

    /**
     * Used only for the permission checks. Prompts and requests use the Activity passed to each
     * call.
     */
    Context context;

    public PermissionHelper() {
        context = MyApp.getInstance();
    }

    public PermissionHelper(Context ctx) {
        context = ctx;
    }

    private AlertDialog dialog;

    public boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The parameter shadows the field. The check uses the field context, while the rationale and
     * the request use this activity.
     */
    public void requestLocationPermissionIfNeeded(final Activity context) {
        if (!hasLocationPermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRationale(context);
            } else {
                requestLocationPermission(context);
            }
        }
    }

    public void requestStoragePermissionIfNeeded(final Activity context) {
        if (!hasStoragePermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale(context);
            } else {
                requestStoragePermission(context);
            }
        }
    }

    private void showLocationRationale(final Activity context) {
        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(context);
        permissionDialog.setPositiveButton(context.getString(R.string.got_it), (dialog, which) -> requestLocationPermission(context));
        // Not cancelable, so the user can leave only through the button, which always goes on to
        // the system prompt.
        permissionDialog.setCancelable(false);
        permissionDialog.setMessage(context.getString(R.string.location_rationale));

        // Only the most recent dialog is tracked, and a new one overwrites the reference.
        dialog = permissionDialog.create();
        dialog.show();
    }

    private void requestLocationPermission(final Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }

    private void showStorageRationale(final Activity context) {
        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(context);
        permissionDialog.setPositiveButton(context.getString(R.string.got_it), (dialog, which) -> requestStoragePermission(context));
        permissionDialog.setCancelable(false);
        permissionDialog.setMessage(context.getString(R.string.read_storage_rationale));

        dialog = permissionDialog.create();
        dialog.show();
    }

    private void requestStoragePermission(final Activity context) {
        // The check tests only WRITE_EXTERNAL_STORAGE, but READ and WRITE are requested together.
        ActivityCompat.requestPermissions(context, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                1);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
