/*
 * Lists the backup files returned by BackupUtils.listBackups and lets the user restore, delete or
 * upload each one. updateFileList rebuilds the list on view creation, on each resume, after a
 * delete and after the activity reports a new backup. It shows the empty view when storage
 * permission is missing or no file exists. A restore is confirmed in a dialog, then runs directly
 * for a database file or through FileRestoreTask, whose callbacks manage a progress dialog and a
 * result snackbar. A tap made before storage permission is granted is parked in pendingFile and
 * replayed from onResumed.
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

import com.syrelix.fishmemo.DividerItemDecoration;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.SnackbarUtils;
import com.syrelix.fishmemo.activity.BackupAndRestoreActivity;
import com.syrelix.fishmemo.adapter.BackupAdapter;
import com.syrelix.fishmemo.utils.BackupUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.io.File;

public class SdCardRestoreFragment extends Fragment implements BackupAndRestoreActivity.BackupListener,
        BackupAdapter.BackupClickListener,
        BackupUtils.FileRestoreTask.FileRestoreCallback {

    private BackupAndRestoreActivity activity;
    private View rootView;
    private View emptyView;
    private RecyclerView fileList;
    private BackupAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    public void onDelete(File file) {
        // delete returns false when the file could not be removed; the list is reloaded only after
        // a successful delete.
        if (file.delete()) {
            SnackbarUtils.showSnackbar(rootView, getString(R.string.deleted));
            updateFileList();
        } else {
            SnackbarUtils.showSnackbar(rootView, getString(R.string.error_while_performing_action));
        }
    }

    @Override
    public void onResumed() {
        // Refreshed first, because a permission granted while paused makes the backup folder
        // readable now.
        updateFileList();
        // The parked file is replayed only with permission; the flag is cleared on every resume,
        // and the file only after its dialog is shown.
        if (pendingRestore && pendingFile != null && activity.storageGranted) {
            showRestoreDialog(pendingFile);
            pendingFile = null;
        }
        pendingRestore = false;
    }

    @Override
    public void onBackupSaved() {
        updateFileList();
    }

    @Override
    public void onPaused() {
        // The parked restore is kept across a pause, since the permission dialog pauses the
        // activity before the grant; onResumed clears it.
    }

    @Override
    public void onRestoreStarted() {
        // A new dialog is made for each restore; the direct database path in showRestoreDialog
        // never calls this, so no progress dialog appears for it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.restoring_data) + "...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onRestoreCancelled() {
        dismissProgress();
        if (isAdded())
            SnackbarUtils.showSnackbar(rootView, getString(R.string.not_enough_space));
    }

    @Override
    public void onRestoreFinished(boolean success) {
        dismissProgress();
        if (success) {
            // Only a successful restore sets the activity's result flag, and only while the
            // fragment is still attached.
            if (activity != null) {
                activity.setResultFlag(true);
            }
            if (isAdded())
                SnackbarUtils.showSnackbar(rootView, getString(R.string.restore_successful));
        } else {
            if (isAdded())
                SnackbarUtils.showSnackbar(rootView, getString(R.string.restore_failed));
        }
    }

    // A restore requested before storage permission was granted, resumed once it is.
    private File pendingFile;
    private boolean pendingRestore = false;

    @Override
    public void onItemClicked(View view, int position, final File file) {
        if (!activity.storageGranted) {
            activity.requestStoragePermission();
            pendingRestore = true;
            pendingFile = file;
            return;
        }
        showRestoreDialog(file);
        pendingRestore = false;
    }

    private void showRestoreDialog(final File file) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setPositiveButton(getString(R.string.restore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A bare database file is restored directly, any other backup through the restore task.
                if (file.getName().split("\\.").length > 1) {
                    if (file.getName().split("\\.")[1].equals("db")) {
                        DebugLog.debug("restoring DB only");
                        // Runs on the calling thread and reports straight through
                        // onRestoreFinished, skipping onRestoreStarted.
                        boolean success = BackupUtils.restoreFromPath(file.getPath());
                        onRestoreFinished(success);
                    } else {
                        new BackupUtils.FileRestoreTask(SdCardRestoreFragment.this, file).execute();
                    }
                } else {
                    new BackupUtils.FileRestoreTask(SdCardRestoreFragment.this, file).execute();
                }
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

    @Override
    public void onUpload(File file) {
        // Uploading goes through the activity; once the fragment is detached, only an error
        // snackbar is shown.
        if (activity != null) {
            activity.uploadBackupFile(file);
        } else {
            SnackbarUtils.showSnackbar(rootView, getString(R.string.error_while_performing_action));
        }
    }

    public static SdCardRestoreFragment newInstance() {
        SdCardRestoreFragment fragment = new SdCardRestoreFragment();
        return fragment;
    }

    private void updateFileList() {
        // Without permission the files are not read and the adapter is left as it was.
        if (!activity.storageGranted) {
            showEmptyState();
            return;
        }
        if (adapter == null) {
            // The adapter is created on the first call made with permission and is attached to the
            // list only then; later calls swap its files and notify it.
            adapter = new BackupAdapter(activity, BackupUtils.listBackups());
            fileList.setAdapter(adapter);
            adapter.setListener(this);
        } else {
            adapter.files = BackupUtils.listBackups();
            adapter.notifyDataSetChanged();
        }
        if (adapter.files.size() > 0) {
            showFileList();
        } else {
            showEmptyState();
        }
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
        rootView = inflater.inflate(R.layout.fragment_sdcard, container, false);
        emptyView = rootView.findViewById(R.id.no_files_found_view);
        fileList = (RecyclerView) rootView.findViewById(R.id.sd_card_file_list);
        fileList.setLayoutManager(new LinearLayoutManager(activity));
        fileList.addItemDecoration(new DividerItemDecoration(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.line_divider, null)));
        // Needs activity from onAttach and the views found above, so it runs last.
        updateFileList();
        return rootView;
    }

    private void showEmptyState() {
        if (fileList.getVisibility() == View.VISIBLE) {
            fileList.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() == View.GONE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showFileList() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        if (fileList.getVisibility() == View.GONE) {
            fileList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BackupAndRestoreActivity) context;
        activity.setBackupListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgress();
        // Unregistering stops backup events from reaching a detached fragment.
        activity.setBackupListener(null);
        activity = null;
    }
}
