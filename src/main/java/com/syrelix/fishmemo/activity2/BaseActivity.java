/*
 * Common base for screens that share a toolbar layout, a localized context, Google Analytics start
 * and stop reporting and runtime permission handling. Subclasses supply the layout and title.
 * onCreate sets them up, creates the PermissionHelper and caches whether location and storage
 * access are granted. Each onStart asks for storage permission unless skipPermissionCheck was set.
 * Results come back through onRequestPermissionsResult, which updates the cached flags and calls
 * the granted or denied hooks that subclasses can override.
 */
package com.syrelix.fishmemo.activity2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.PermissionHelper;

public abstract class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public abstract int getLayoutId();
    public abstract String getTitleText();
    private PermissionHelper permissionHelper;
    /**
     * Cached results from PermissionHelper, refreshed in onCreate, after a request completes and
     * on return from a pause. They are not re-read on each access.
     */
    public boolean locationGranted = false, storageGranted = false;
    private boolean paused = false;
    /**
     * One-shot switch: when true, the next onStart skips the storage request. onStart then sets it
     * back to false, so the following start asks again.
     */
    public boolean skipPermissionCheck = false;

    private void refreshPermissionState() {
        locationGranted = permissionHelper.hasLocationPermission();
        storageGranted = permissionHelper.hasStoragePermission();
    }

    public void requestStoragePermission() {
        permissionHelper.requestStoragePermissionIfNeeded(this);
    }

    public void requestLocationPermission() {
        permissionHelper.requestLocationPermissionIfNeeded(this);
    }

    /**
     * The granted and denied hooks only log here; subclasses override them to react to the user's
     * choice.
     */
    public void onStoragePermissionGranted() {
        DebugLog.debug("onStoragePermissionGranted");
    }

    public void onStoragePermissionDenied() {
        DebugLog.debug("onStoragePermissionDenied");
    }

    public void onLocationPermissionGranted() {
        DebugLog.debug("onLocationPermissionGranted");
    }

    public void onLocationPermissionDenied2() {
        DebugLog.debug("onLocationPermissionDenied");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through AppUtils.localizeContext before the activity attaches
        // it, so resources resolve through the returned context.
        super.attachBaseContext(AppUtils.localizeContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getTitleText());
        }
        // Created after the layout and before refreshPermissionState, which needs it; onStart and
        // onDestroy also rely on it existing.
        permissionHelper = new PermissionHelper();
        refreshPermissionState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissionHelper.dismissDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
    }

    /**
     * Callback received when a permissions request has been completed.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 1 is handled as storage and 2 as location, and other codes are ignored. An
        // empty grantResults, as when the request is interrupted, takes the denied path.
        if (requestCode == 1) {
            // The cached flag is read again from the helper, not from grantResults, so it matches
            // the permission's actual state.
            storageGranted = permissionHelper.hasStoragePermission();
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted();
            } else {
                onStoragePermissionDenied();
            }
        } else if (requestCode == 2) {
            locationGranted = permissionHelper.hasLocationPermission();
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                onLocationPermissionDenied2();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Flags are re-read only after a pause, since permissions may have changed while the
        // activity was in the background, for example in system settings.
        if (paused) {
            refreshPermissionState();
            paused = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!skipPermissionCheck) {
            requestStoragePermission();
        }
        skipPermissionCheck = false;
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
