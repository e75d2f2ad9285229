/*
 * Shows a list of local backup files in a RecyclerView, one row per File with its name,
 * last-modified date and size. onBindViewHolder fills a row from the file at that position and
 * wires the row's overflow button to a popup menu. The menu's delete and upload entries hand that
 * same File to the BackupClickListener. A tap on the row itself goes through the view holder to
 * onItemClicked, using the holder's current adapter position. The file list is held by reference,
 * so callers that change it must notify the adapter themselves.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

import static com.syrelix.fishmemo.utils.DebugLog.debug;

public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.BackupViewHolder> {

    /**
     * Callbacks for row taps and the two overflow menu actions; each one receives the File of the
     * row concerned.
     */
    public interface BackupClickListener {
        public void onItemClicked(View view, int position, File file);
        public void onUpload(File file);
        public void onDelete(File file);
    }

    private LayoutInflater inflater;
    /**
     * Backing list, replaced by the constructor argument; the positions in every callback index
     * into it.
     */
    public List<File> files = Collections.emptyList();
    private BackupClickListener listener;
    private Context context;

    public BackupAdapter(Context context, List<File> files) {

        inflater = LayoutInflater.from(context);
        this.files = files;
        this.context = context;
    }

    @Override
    public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_backup_file_list, parent, false);
        return new BackupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BackupViewHolder holder, int position) {

        final File file = files.get(position);
        // The modification time in epoch milliseconds becomes a Joda DateTime so it can be
        // formatted as year, short month and day, followed by the app's time pattern.
        AbstractDateTime lastModified = new DateTime(file.lastModified());
        holder.nameView.setText(file.getName());
        holder.dateView.setText(lastModified.toString("YYYY MMM dd, ") + lastModified.toString(AppUtils.timePattern()));
        // Bytes are divided by 1024 with integer truncation before formatting, so a 1,500-byte
        // file shows as 1 KB and anything under 1024 bytes shows as 0 KB.
        holder.sizeView.setText("" + formatSize((int) (file.length() / 1024)));

        holder.overflowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                debug("overflowClicked");
                // The menu is built fresh on each tap and anchored to the row's own overflow
                // button; the menu actions receive the File captured at bind time.
                PopupMenu popup = new PopupMenu(context, holder.overflowButton);
                popup.inflate(R.menu.popup_backup_item);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks the delete or upload item as handled, and any other
                        // id falls through to false. These branches call the listener without a
                        // null check, so setListener must have been called before the menu is
                        // used.
                        switch (item.getItemId()) {
                            case R.id.backup_overflow_delete:
                                listener.onDelete(file);
                                return true;

                            case R.id.backup_overflow_upload:
                                listener.onUpload(file);
                                return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    public void setListener(BackupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Takes a size in KB. Values from 1000 up are divided by 1000 and shown with at most one
     * decimal, e.g. 1536 becomes 1.536 and prints as "1.5 MB", while 999 stays "999 KB".
     */
    private String formatSize(int size) {

        if (size >= 1000) {
            DecimalFormat df = new DecimalFormat("#0.#");
            String cropped = df.format((float) size / 1000);
            return "" + cropped + " MB";
        } else {
            return "" + size + " KB";
        }
    }

    class BackupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView dateView;
        TextView sizeView;
        ImageView overflowButton;

        public BackupViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            nameView = (TextView) view.findViewById(R.id.backup_name);
            dateView = (TextView) view.findViewById(R.id.backup_date);
            sizeView = (TextView) view.findViewById(R.id.backup_size);
            overflowButton = (ImageView) view.findViewById(R.id.backup_overflow);
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                // A holder that is being removed or is not yet laid out reports NO_POSITION;
                // returning early avoids indexing the list with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onItemClicked(view, getAdapterPosition(), files.get(getAdapterPosition()));
            }
        }
    }
}
