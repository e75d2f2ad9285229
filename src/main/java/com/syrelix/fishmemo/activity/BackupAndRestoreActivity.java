/*
 * Backup and restore screen. Two tabs host SdCardRestoreFragment (backups on storage) and
 * DriveRestoreFragment (backups on Google Drive); each registers as this activity's listener while
 * attached. The button makes a backup with BackupTask, uploadBackupFile sends one to Drive with
 * DriveUploadTask, and DriveBackupQueryTask lists the Drive backups. Google sign-in is a plain
 * stand-in here: the Drive client is the local LocalDriveClient, which needs no account.
 * setResultFlag(true) tells the caller that restored data replaced its own.
 */
package com.syrelix.fishmemo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.LocalDriveClient;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.material.tabs.TabLayout;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.fragments.DriveRestoreFragment;
import com.syrelix.fishmemo.fragments.SdCardRestoreFragment;
import com.syrelix.fishmemo.tasks.BackupTask;
import com.syrelix.fishmemo.tasks.DriveBackupQueryTask;
import com.syrelix.fishmemo.tasks.DriveUploadTask;

import java.io.File;

/**
 * Results from the Drive client and from the query and upload tasks arrive here. They reach the
 * tabs only through the two listener fields, which the tab fragments set while they are attached.
 */
public class BackupAndRestoreActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DriveBackupQueryTask.DriveQueryCallback, DriveUploadTask.DriveUploadCallback {

    /**
     * Gets this activity's resume and pause calls, plus a notice after each backup task ends.
     */
    public interface BackupListener {
        void onResumed();

        void onPaused();

        void onBackupSaved();
    }

    /**
     * Its calls come from this activity's connection, query and lifecycle callbacks.
     */
    public interface DriveListener {
        void onConnecting();

        void onClientReady(GoogleApiClient client);

        void onMetadataLoaded(MetadataBuffer buffer);

        void onDriveConnectionFailed();

        void onPaused();

        void onResumed();
    }

    private BackupListener backupListener;
    private DriveListener driveListener;
    private GoogleApiClient driveClient;
    private ProgressDialog uploadDialog;
    private boolean resultFlag = false;

    // The Drive listing waits here until the Drive fragment has its views.
    private boolean driveResultPending = false;
    /**
     * Decides which call deliverDriveResult makes. It is set by a connection failure and cleared
     * by a query result.
     */
    private boolean driveFailed = false;
    /**
     * Holds the latest query result until the Drive tab has a view to show it in.
     */
    private MetadataBuffer driveBuffer;

    /**
     * When the Drive listener's view is created, it is given the client if already connected, plus
     * any listing that is waiting.
     */
    private final FragmentManager.FragmentLifecycleCallbacks viewCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                  @NonNull View v, Bundle savedInstanceState) {
                    // Other fragments are ignored; only the one registered as Drive listener is
                    // served.
                    if (f == driveListener) {
                        if (driveClient != null && driveClient.isConnected()) {
                            driveListener.onClientReady(driveClient);
                        }
                        deliverDriveResult();
                    }
                }
            };

    @Override
    public int getLayoutId() {
        return R.layout.activity_backup_and_restore;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.backup_and_restore);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so it also sees fragments re-created there. false
        // limits it to this manager's own fragments, not nested ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(viewCallbacks, false);
        super.onCreate(savedInstanceState);

        ViewPager pager = (ViewPager) findViewById(R.id.backup_pager);
        pager.setAdapter(new BackupPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = (TabLayout) findViewById(R.id.backup_tabs);
        tabs.setupWithViewPager(pager);
        findViewById(R.id.backup_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBackup();
            }
        });

        // The connection starts right away, usually before any tab has registered. That is why
        // results are held in the pending fields.
        connectDrive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only tabs that have registered are told.
        if (backupListener != null) backupListener.onResumed();
        if (driveListener != null) driveListener.onResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (backupListener != null) backupListener.onPaused();
        if (driveListener != null) driveListener.onPaused();
    }

    @Override
    protected void onDestroy() {
        // Drops the callbacks, closes an open upload dialog and disconnects the client before the
        // activity goes.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(viewCallbacks);
        if (uploadDialog != null && uploadDialog.isShowing()) uploadDialog.dismiss();
        if (driveClient != null) driveClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setBackupListener(BackupListener listener) {
        backupListener = listener;
    }

    public void setDriveListener(DriveListener listener) {
        driveListener = listener;
    }

    /**
     * True once data was restored, so the calling screen reloads its data.
     */
    public void setResultFlag(boolean flag) {
        resultFlag = flag;
        // The result is set at once, so it holds however the screen is left.
        setResult(resultFlag ? RESULT_OK : RESULT_CANCELED);
    }

    /**
     * Writes a new backup to storage with BackupTask, then lets the storage list reload.
     */
    private void createBackup() {
        // Without storage access a request is made and the backup is not started; the user has to
        // tap again.
        if (!storageGranted) {
            requestStoragePermission();
            return;
        }
        new BackupTask() {
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // The storage tab is told after every run, whether or not it succeeded.
                if (backupListener != null) backupListener.onBackupSaved();
            }
        }.execute();
    }

    public void uploadBackupFile(File file) {
        // An upload is refused with a toast until onConnected, or after the connection failed.
        if (driveClient == null || !driveClient.isConnected()) {
            Toast.makeText(this, getString(R.string.unable_to_connect_to_drive), Toast.LENGTH_LONG).show();
            return;
        }
        new DriveUploadTask(driveClient, this, file).execute();
    }

    private void connectDrive() {
        if (driveListener != null) driveListener.onConnecting();
        driveClient = new LocalDriveClient(this);
        driveClient.registerConnectionCallbacks(this);
        driveClient.registerConnectionFailedListener(this);
        driveClient.connect();
    }

    private void queryDrive() {
        new DriveBackupQueryTask(driveClient, this).execute();
    }

    private void deliverDriveResult() {
        // Delivery needs a pending result and a Drive listener that is a fragment with a view;
        // otherwise viewCallbacks delivers it later. The flag is cleared first, so each result is
        // delivered at most once.
        if (!driveResultPending || !(driveListener instanceof Fragment)
                || ((Fragment) driveListener).getView() == null) {
            return;
        }
        driveResultPending = false;
        if (driveFailed) {
            driveListener.onDriveConnectionFailed();
        } else {
            driveListener.onMetadataLoaded(driveBuffer);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (driveListener != null) driveListener.onClientReady(driveClient);
        // A fresh listing is queried on each connect.
        queryDrive();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // The failure is kept like a result, so a tab whose view appears later still learns of it.
        driveFailed = true;
        driveResultPending = true;
        deliverDriveResult();
    }

    @Override
    public void onQueryStarted() {
    }

    @Override
    public void onQueryProgress(int progress) {
    }

    @Override
    public void onQueryResult(MetadataBuffer result) {
        // A successful listing clears an earlier failure.
        driveFailed = false;
        driveBuffer = result;
        driveResultPending = true;
        deliverDriveResult();
    }

    @Override
    public void onUploadStarted() {
        // The dialog cannot be cancelled and stays until onUploadResult dismisses it.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage(getString(R.string.uploading_backup) + "...");
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    @Override
    public void onUploadProgress(int progress) {
    }

    @Override
    public void onUploadResult(boolean success) {
        // It is dismissed only if still showing, for example not after the activity already closed
        // it.
        if (uploadDialog != null && uploadDialog.isShowing()) uploadDialog.dismiss();
        Toast.makeText(this, getString(success ? R.string.upload_successful : R.string.upload_failed),
                Toast.LENGTH_LONG).show();
        // The Drive list is read again so the new backup shows up.
        if (success) queryDrive();
    }

    /**
     * getItem is called only for a position the fragment manager has no fragment for yet. Position
     * 0 is the storage tab, and any other position is the Drive tab.
     */
    private class BackupPagerAdapter extends FragmentPagerAdapter {

        BackupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? SdCardRestoreFragment.newInstance() : DriveRestoreFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Two tabs: storage and Drive.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.storage_backups : R.string.drive_backups);
        }
    }
}
