/*
 * Shows the Drive backups that the host activity finds and restores the one the user picks. The
 * activity drives it through DriveListener: onConnecting and onClientReady update the status text
 * and keep the client, and onMetadataLoaded passes file metadata to showBackupFiles, which hands
 * MetadataBuffer instances to the adapter and releases them when they are replaced or on detach. A
 * tapped file is confirmed in a dialog and restored by DriveRestoreTask, whose callbacks show and
 * dismiss a progress dialog and report the outcome in a snackbar. A tap made before storage
 * permission is granted is parked in pendingRestore and pendingFile and replayed from onResumed.
 */
package com.syrelix.fishmemo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.MetadataBuffer;
import com.syrelix.fishmemo.DividerItemDecoration;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.SnackbarUtils;
import com.syrelix.fishmemo.activity.BackupAndRestoreActivity;
import com.syrelix.fishmemo.adapter.DriveBackupAdapter;
import com.syrelix.fishmemo.utils.BackupUtils;

public class DriveRestoreFragment extends Fragment implements BackupAndRestoreActivity.DriveListener,
        DriveBackupAdapter.DriveClickListener,
        BackupUtils.DriveRestoreTask.DriveRestoreCallback {

    private BackupAndRestoreActivity activity;
    private View rootView;
    private TextView statusText;
    private View statusLayout;
    private RecyclerView fileList;
    /**
     * Kept from onClientReady and read when the restore button is tapped, not when the
     * confirmation dialog opens.
     */
    private GoogleApiClient driveClient;
    /**
     * Outlives the view: it holds the current MetadataBuffer and is reattached to each new
     * RecyclerView in onCreateView.
     */
    private DriveBackupAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    public void onConnecting() {
        if (statusText != null)
            statusText.setText(getString(R.string.connecting_to_drive) + "...");
    }

    @Override
    public void onClientReady(GoogleApiClient client) {
        driveClient = client;
        if (statusText != null) {
            statusText.setText(getString(R.string.searching_for_backup_files) + "...");
        }
    }

    @Override
    public void onMetadataLoaded(MetadataBuffer buffer) {
        showBackupFiles(buffer);
    }

    @Override
    public void onDriveConnectionFailed() {
        // showBackupFiles ends by setting the no-files text, so the failure message is written
        // after it to take its place.
        showBackupFiles(null);
        if (statusText != null)
            statusText.setText(getString(R.string.unable_to_connect_to_drive));
    }

    @Override
    public void onPaused() {
        // The flag is dropped on pause only when no file is parked, so a restore asked for during
        // the permission dialog survives until onResumed.
        if (pendingFile == null)
            pendingRestore = false;
    }

    @Override
    public void onResumed() {
        // The file is replayed only if permission is now granted, and pendingFile is cleared only
        // then. The flag is cleared on every resume, so a denied request does not replay on a
        // later resume unless the user taps again.
        if (pendingRestore && pendingFile != null && activity.storageGranted) {
            showRestoreConfirmation(pendingFile);
            pendingFile = null;
        }
        pendingRestore = false;
    }

    @Override
    public void onRestoreStarted() {
        // A new dialog is made for each restore; dismissProgress drops the reference once it has
        // been dismissed.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.restoring_data) + "...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onRestoreCancelled() {
        dismissProgress();
        // getString and the snackbar need an attached fragment, and the task may finish after the
        // fragment has detached.
        if (isAdded())
            SnackbarUtils.showSnackbar(rootView, getString(R.string.not_enough_space));
    }

    @Override
    public void onRestoreFinished(boolean success) {
        dismissProgress();
        if (success) {
            if (activity != null) {
                // Only a successful restore sets the activity's result flag, and only while the
                // activity is still attached.
                activity.setResultFlag(true);
            }
            if (isAdded())
                SnackbarUtils.showSnackbar(rootView, getString(R.string.restore_successful));
        } else {
            if (isAdded())
                SnackbarUtils.showSnackbar(rootView, getString(R.string.restore_failed));
        }
    }

    @Override
    public void onInvalidBackup() {
        dismissProgress();
        if (isAdded())
            SnackbarUtils.showSnackbar(rootView, getString(R.string.file_not_ready));
    }

    // A restore requested before storage permission was granted, resumed once it is.
    private boolean pendingRestore = false;
    private DriveFile pendingFile = null;

    @Override
    public void onDriveFileClicked(int position, final DriveFile file) {
        // Without permission the file is parked and the permission request is started; onResumed
        // shows the confirmation once the grant arrives.
        if (!activity.storageGranted) {
            activity.requestStoragePermission();
            pendingRestore = true;
            pendingFile = file;
            return;
        }
        showRestoreConfirmation(file);
        pendingRestore = false;
    }

    private void showRestoreConfirmation(final DriveFile file) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setPositiveButton(getString(R.string.restore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new BackupUtils.DriveRestoreTask(DriveRestoreFragment.this, driveClient, file).execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.restore_data));
        builder.setMessage(getResources().getString(R.string.restore_data_message));
        builder.create().show();
    }

    public static DriveRestoreFragment newInstance() {
        DriveRestoreFragment fragment = new DriveRestoreFragment();
        return fragment;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_drive, container, false);
        statusLayout = rootView.findViewById(R.id.drive_status_layout);
        statusText = (TextView) rootView.findViewById(R.id.drive_status_text);
        fileList = (RecyclerView) rootView.findViewById(R.id.drive_file_list);
        // activity was set in onAttach, which runs before onCreateView.
        fileList.setLayoutManager(new LinearLayoutManager(activity));
        fileList.addItemDecoration(new DividerItemDecoration(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.line_divider, null)));
        // On a recreated view the adapter already holds a buffer, so passing that same buffer back
        // reattaches the adapter to the new list without releasing it.
        if (adapter != null)
            showBackupFiles(adapter.metadataBuffer);
        return rootView;
    }

    private void showBackupFiles(MetadataBuffer buffer) {
        if (adapter == null) {
            adapter = new DriveBackupAdapter(activity, buffer);
            adapter.setListener(this);
        } else {
            // The old buffer is released only when a different one replaces it. Example: with
            // buffer A shown, B arriving releases A and shows B; passing A again, as onCreateView
            // does, releases nothing.
            if (adapter.metadataBuffer != null && adapter.metadataBuffer != buffer)
                adapter.metadataBuffer.release();
            adapter.metadataBuffer = buffer;
            adapter.notifyDataSetChanged();
        }
        // Metadata can arrive before the view exists; the adapter then keeps the buffer until
        // onCreateView attaches it.
        if (fileList == null)
            return;
        if (fileList.getAdapter() != adapter)
            fileList.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            showFileList();
        } else {
            showEmptyState();
        }
        // The text is set on both branches but can only be seen when showEmptyState has made the
        // status layout visible.
        statusText.setText(getString(R.string.no_backup_files_found));
    }

    private void showEmptyState() {
        if (fileList.getVisibility() == View.VISIBLE) {
            fileList.setVisibility(View.GONE);
        }
        if (statusLayout.getVisibility() == View.GONE) {
            statusLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showFileList() {
        if (statusLayout.getVisibility() == View.VISIBLE) {
            statusLayout.setVisibility(View.GONE);
        }
        if (fileList.getVisibility() == View.GONE) {
            fileList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BackupAndRestoreActivity) context;
        activity.setDriveListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The buffer is released whenever one is held, so a null buffer from a failed
        // connection is never touched.
        if (adapter != null && adapter.metadataBuffer != null) {
            adapter.metadataBuffer.release();
            adapter.metadataBuffer = null;
        }
        // Unregistering stops the activity from calling into a detached fragment; the adapter is
        // kept, with no buffer, for a later attach.
        activity.setDriveListener(null);
        activity = null;
        driveClient = null;
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
