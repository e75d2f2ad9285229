/*
 * Stand-in for the Google Drive service behind the old Drive Android API: the "Drive" is the
 * folder files/drive of the client's context. Each entry is stored as "<created millis>-<title>",
 * so several entries may share a title as on Drive. Every call is answered at once through a
 * PendingResult that already holds its result.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class LocalDrive implements DriveApi {

    private static final String SCRATCH_DIR = ".contents";

    static File root(GoogleApiClient client) {
        File root = new File(client.getContext().getFilesDir(), "drive");
        root.mkdirs();
        return root;
    }

    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            File scratchDir = new File(root(client), SCRATCH_DIR);
            scratchDir.mkdirs();
            File scratch = File.createTempFile("contents", null, scratchDir);
            return done(new LocalResult().contents(new DriveContents(scratch, true)));
        } catch (IOException e) {
            return failed();
        }
    }

    @Override
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(root(client));
    }

    @Override
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        // Answered from the files under the local root rather than by the Drive service; it walks
        // into subfolders and skips names that begin with a dot.
        return done(new LocalResult().buffer(new MetadataBuffer(children(root(client), query, true))));
    }

    @Override
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        // Succeeds at once without syncing anything, while the real request asks the Drive service
        // to refresh and can fail, for example when made too often.
        return new Immediate<>(Status.RESULT_SUCCESS);
    }

    /** Entries of dir (and below it when recursive) that match the query, oldest first. */
    static List<Metadata> children(File dir, Query query, boolean recursive) {
        List<File> found = new ArrayList<>();
        collect(dir, recursive, found);
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byDate = Long.compare(createdOf(a), createdOf(b));
                return byDate != 0 ? byDate : a.getName().compareTo(b.getName());
            }
        });
        List<Metadata> result = new ArrayList<>();
        for (File file : found) {
            Metadata metadata = new Metadata(file);
            if (query == null || query.matches(metadata)) {
                result.add(metadata);
            }
        }
        return result;
    }

    private static void collect(File dir, boolean recursive, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            found.add(file);
            if (recursive && file.isDirectory()) {
                collect(file, true, found);
            }
        }
    }

    /** A new, unused entry for the title in parent. */
    static File newEntry(File parent, String title) {
        long created = System.currentTimeMillis();
        File entry = new File(parent, created + "-" + title);
        while (entry.exists()) {
            created++;
            entry = new File(parent, created + "-" + title);
        }
        return entry;
    }

    static String titleOf(File file) {
        String name = file.getName();
        int dash = name.indexOf('-');
        if (dash > 0 && isNumber(name.substring(0, dash))) {
            return name.substring(dash + 1);
        }
        return name;
    }

    static long createdOf(File file) {
        String name = file.getName();
        int dash = name.indexOf('-');
        if (dash > 0 && isNumber(name.substring(0, dash))) {
            return Long.parseLong(name.substring(0, dash));
        }
        return file.lastModified();
    }

    private static boolean isNumber(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return text.length() > 0 && text.length() < 19;
    }

    @SuppressWarnings("unchecked")
    static <R extends Result> PendingResult<R> done(LocalResult result) {
        return new Immediate<>((R) result);
    }

    @SuppressWarnings("unchecked")
    static <R extends Result> PendingResult<R> failed() {
        return new Immediate<>((R) new LocalResult(new Status(CommonStatusCodes.INTERNAL_ERROR)));
    }

    /** One result object for every Drive result type; only the part asked for is set. */
    static class LocalResult implements DriveContentsResult, MetadataBufferResult,
            DriveResource.MetadataResult, DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult {

        private final Status status;
        private DriveContents contents;
        private MetadataBuffer buffer;
        private Metadata metadata;
        private DriveFile file;
        private DriveFolder folder;

        LocalResult() {
            this(Status.RESULT_SUCCESS);
        }

        LocalResult(Status status) {
            this.status = status;
        }

        LocalResult contents(DriveContents contents) {
            this.contents = contents;
            return this;
        }

        LocalResult buffer(MetadataBuffer buffer) {
            this.buffer = buffer;
            return this;
        }

        LocalResult metadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        LocalResult file(DriveFile file) {
            this.file = file;
            return this;
        }

        LocalResult folder(DriveFolder folder) {
            this.folder = folder;
            return this;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveContents getDriveContents() {
            return contents;
        }

        @Override
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        @Override
        public void release() {
            if (buffer != null) {
                buffer.release();
            }
        }

        @Override
        public Metadata getMetadata() {
            return metadata;
        }

        @Override
        public DriveFile getDriveFile() {
            return file;
        }

        @Override
        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    /** A PendingResult whose result is already there. */
    static class Immediate<R extends Result> extends PendingResult<R> {

        private final R result;
        private boolean canceled;

        Immediate(R result) {
            this.result = result;
        }

        /**
         * Returns at once on any thread, while the real await blocks until the result is ready and
         * throws IllegalStateException on the main thread.
         */
        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            // The callback runs right away on the caller's thread and may be set again, while the
            // real PendingResult delivers through the client's looper and allows one consumer.
            if (!canceled) {
                callback.onResult(result);
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
