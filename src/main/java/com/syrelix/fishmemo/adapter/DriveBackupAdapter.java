/*
 * Lists backup files stored in Google Drive from a MetadataBuffer, reusing the local backup row
 * layout with the overflow button hidden and a Drive icon shown. Each row shows the file title,
 * its creation date and its size. A row tap turns that row's metadata into a DriveFile and passes
 * it to DriveClickListener. A null buffer is treated as an empty list.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public class DriveBackupAdapter extends RecyclerView.Adapter<DriveBackupAdapter.DriveViewHolder> {

    private LayoutInflater inflater;
    private DriveClickListener listener;
    /**
     * Source of all rows; positions index straight into it, and it may be null.
     */
    public MetadataBuffer metadataBuffer;

    public interface DriveClickListener {
        void onDriveFileClicked(int position, DriveFile file);
    }

    public DriveBackupAdapter(Context context, MetadataBuffer buffer) {

        inflater = LayoutInflater.from(context);
        metadataBuffer = buffer;
    }

    @Override
    public DriveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_backup_file_list, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.backup_image);
        ImageView overflow = (ImageView) view.findViewById(R.id.backup_overflow);
        // Drive rows offer no per-file menu, so the overflow button from the shared layout is
        // hidden.
        overflow.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.ic_drive_grey600_24dp);
        return new DriveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DriveViewHolder holder, int position) {

        Metadata metadata = metadataBuffer.get(position);
        // Uses the creation date, whereas the local backup list uses the last-modified time.
        AbstractDateTime created = new DateTime(metadata.getCreatedDate());

        holder.nameView.setText(metadata.getTitle());
        holder.dateView.setText(created.toString("YYYY MMM dd, ") + created.toString(AppUtils.timePattern()));
        // Same KB conversion as for local files: bytes are divided by 1024 and truncated, then
        // formatSize picks KB or MB.
        holder.sizeView.setText("" + formatSize((int) (metadata.getFileSize() / 1024L)));
    }

    public void setListener(DriveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        if (metadataBuffer != null) {
            return metadataBuffer.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Same rule as the local adapter's helper: 1000 KB and above prints in MB with at most one
     * decimal, e.g. 2048 becomes 2.048 and prints as "2 MB".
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

    class DriveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView dateView;
        TextView sizeView;

        public DriveViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            nameView = (TextView) view.findViewById(R.id.backup_name);
            dateView = (TextView) view.findViewById(R.id.backup_date);
            sizeView = (TextView) view.findViewById(R.id.backup_size);
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The DriveId in the metadata is converted to a DriveFile handle for the listener.
                listener.onDriveFileClicked(getAdapterPosition(),
                        metadataBuffer.get(getAdapterPosition()).getDriveId().asDriveFile());
            }
        }
    }
}
