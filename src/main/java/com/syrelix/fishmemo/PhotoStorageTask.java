/*
 * Moves the photo folder's files to another storage location on a background thread, hosted in a
 * retained fragment that has no UI of its own. onCreate reads both paths and the storage type from
 * the arguments and starts MoveFilesTask at once. The task checks free space, copies the top-level
 * files, deletes them from the source and reports to the parent fragment through PhotoStorageListener.
 * The moving flag and progressDialog are shared by the fragment and the task, so a fragment
 * attached again while work runs shows the dialog again.
 */
package com.syrelix.fishmemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;

import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.io.File;
import java.io.IOException;

public class PhotoStorageTask extends Fragment
{
  private static String oldPathKey = "OLD_STORAGE_PATH";
  private static String newPathKey = "NEW_STORAGE_PATH";
  private static String selectedStorageKey = "SELECTED_STORAGE";
  private String oldPath;
  private String newPath;
  /**
   * Handed back unchanged in onMoveSuccess so the parent learns which storage was chosen.
   */
  private int storageType;
  private ProgressDialog progressDialog;
  /**
   * Set at the start of doInBackground and cleared in onPostExecute; onAttach reads it to bring
   * the progress dialog back.
   */
  private boolean moving;
  private PhotoStorageListener callback;
  
  public static PhotoStorageTask newInstance(String oldPath, String newPath, int selectedStorage)
  {
    PhotoStorageTask fragment = new PhotoStorageTask();
    Bundle args = new Bundle();
    args.putString(oldPathKey, oldPath);
    args.putString(newPathKey, newPath);
    args.putInt(selectedStorageKey, selectedStorage);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
  
    // The parent fragment must implement PhotoStorageListener or this cast throws
    // ClassCastException. The callback is nulled in onDetach, so results that arrive while
    // detached are dropped.
    callback = (PhotoStorageListener) getParentFragment();
    
    if (moving) progressDialog = ProgressDialog.show(getContext(), "", "Loading. Please wait...", true);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    if (getArguments() != null)
    {
      oldPath = getArguments().getString(oldPathKey);
      newPath = getArguments().getString(newPathKey);
      storageType = getArguments().getInt(selectedStorageKey);
    }

    // With the instance retained, onCreate, and with it the task start, does not run again on
    // rotation; only onAttach and onDetach repeat.
    setRetainInstance(true);
    new MoveFilesTask(oldPath, newPath).execute();
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
    
    callback = null;
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
  }
  
  private class MoveFilesTask extends AsyncTask<String, Void, Boolean>
  {
    private final String sourcePath;
    private final String targetPath;
    
    public MoveFilesTask(String sourcePath, String targetPath)
    {
      this.sourcePath = sourcePath;
      this.targetPath = targetPath;
    }
  
    /**
     * Sums only the regular files directly inside path and skips subdirectories, just as the copy
     * loop does.
     */
    private long totalSize(File path)
    {
      long result = 0;
      for (File file : path.listFiles()) if (file.isFile()) result += file.length();
      return result;
    }

    @Override
    protected Boolean doInBackground(String... strings)
    {
      moving = true;
  
      try
      {
        File sourceDir = new File(sourcePath);
        sourceDir.mkdirs();
        File targetFile = new File(targetPath);
        // If the target folder does not exist yet, free space is measured on its parent, the place
        // where it will be created.
        long availableSpace = targetFile.exists() ? targetFile.getFreeSpace() : targetFile.getParentFile().getFreeSpace();
        DebugLog.debug("available space: " + availableSpace + ", src size: " + totalSize(sourceDir));
        // Aborts before anything is copied; the exception message reaches the parent through
        // onMoveError.
        if (availableSpace < totalSize(sourceDir)) throw new Exception(getString(R.string.not_enough_space));

        String[] children = sourceDir.list();
        for (String child : children)
        {
          File fileToMove = new File(sourceDir, child);
          if (fileToMove.isDirectory()) continue;
  
          AppUtils.copyFile(fileToMove, new File(targetFile, child));
        }
  
        // Reached only if every copy returned normally, so a failed copy leaves the source in
        // place.
        for (String child : children)
        {
          File movedFile = new File(sourceDir, child);
          if (movedFile.isFile()) movedFile.delete();
        }
        sourceDir.delete();
      }
      catch (final Exception e)
      {
        if (callback != null)
        {
          // doInBackground runs off the main thread, so the error callback is posted to the main
          // looper.
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              if (callback != null) callback.onMoveError(e.getMessage());
            }
          });
        }
        
        e.printStackTrace();
        return false;
      }
  
      return true;
    }
  
    @Override
    protected void onPostExecute(Boolean success)
    {
      moving = false;
      // Success is reported only while a callback is attached; the dialog is closed either way.
      if (success && callback != null) callback.onMoveSuccess(storageType);
      if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
  
    @Override
    protected void onPreExecute()
    {
      progressDialog = ProgressDialog.show(getContext(), "", "Moving photos. Please wait...", true);
    }
  }
  
  interface PhotoStorageListener
  {
    void onMoveSuccess(int selectedStorageType);
    
    void onMoveError(String message);
  }
}
