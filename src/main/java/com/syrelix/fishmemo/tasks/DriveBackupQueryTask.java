/*
 * Lists the backup files stored in the app's backup folder on Google Drive. doInBackground blocks
 * on each Drive call in turn: it requests a sync, searches for a folder titled FishMemo_backups,
 * takes the first match and lists its children. onPreExecute and onPostExecute tell the callback
 * that the query started and what it returned. A null result means no folder was found, no buffer
 * came back or the listing failed.
 */
package com.syrelix.fishmemo.tasks;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.syrelix.fishmemo.utils.DebugLog;

import java.util.Iterator;

public class DriveBackupQueryTask extends AsyncTask<String, Integer, MetadataBuffer> {
    DriveQueryCallback callback;
    private final GoogleApiClient client;

    public interface DriveQueryCallback {
        void onQueryStarted();

        void onQueryProgress(int progress);

        void onQueryResult(MetadataBuffer result);
    }

    public DriveBackupQueryTask(GoogleApiClient client, DriveQueryCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    private GoogleApiClient getClient() {
        return this.client;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onQueryStarted();
    }

    @Override
    protected MetadataBuffer doInBackground(String... paths) {
        DriveId folderId = null;
        // Waits for the sync to finish before querying, so the search sees recent changes on Drive
        // and not only the local cache.
        Drive.DriveApi.requestSync(getClient()).await();
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "FishMemo_backups"))
                .build();
        // The query is not limited to the root folder, so a folder with this title anywhere in
        // Drive can match. When several match, the first one returned is used.
        DriveApi.MetadataBufferResult queryResult =
                Drive.DriveApi.query(getClient(), query).await();
        MetadataBuffer queryDataBuffer = queryResult.getMetadataBuffer();
        if (queryDataBuffer == null) return null;

        Iterator<Metadata> metadataIterator = queryDataBuffer.iterator();
        DebugLog.debug("queryDataBuffer: " + queryDataBuffer.singleRefIterator().hasNext());

        if (metadataIterator.hasNext()) {
            Metadata folderExists = metadataIterator.next();
            DebugLog.debug("folderExists: " + folderExists.getTitle() + " folderId: " + folderExists.getDriveId());
            folderId = folderExists.getDriveId();
        } else {
            return null;
        }
        // The search buffer is released once the folder id has been read. The children buffer
        // returned below is not released here, so that is left to the receiver of onQueryResult.
        queryDataBuffer.release();
        DriveApi.MetadataBufferResult folderChildrenResult = folderId.asDriveFolder().listChildren(getClient()).await();
        if (folderChildrenResult.getStatus().isSuccess()) {
            return folderChildrenResult.getMetadataBuffer();
        } else {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        callback.onQueryProgress(values[0]);
    }

    @Override
    protected void onPostExecute(MetadataBuffer result) {
        super.onPostExecute(result);
        callback.onQueryResult(result);
    }
}
