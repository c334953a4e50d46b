/*
 * Handles the popup menu of a finished single-download row. Open and share first need
 * write-storage permission, then check that the file at mediaFile.name still exists before opening
 * the host's player or sharing through MediaHelper. Open-page launches the item's page URL. Delete
 * removes the database row, the file on disk and the list entry. Every branch returns true, so
 * each menu click counts as handled.
 */
package app.downloads.ui;

import android.Manifest;
import android.os.Build;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ellatro.indown.R;

import app.model.Page;
import app.util.AppUtils;

import java.io.File;

public class DownloadedMenuItemClickListener
        implements PopupMenu.OnMenuItemClickListener {
    public final DownloadsAdapter adapter;
    public final Page mediaFile;
    public final DownloadsAdapter.DownloadedViewHolder holder;

    public DownloadedMenuItemClickListener(DownloadsAdapter adapter, Page mediaFile, DownloadsAdapter.DownloadedViewHolder holder) {
        this.adapter = adapter;
        this.mediaFile = mediaFile;
        this.holder = holder;
    }

    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The player is opened by the item's timestamp rather than by the file path. The
            // timestamp is read from the item at the holder's current adapter position.
            case R.id.action_open:
                if (!AppUtils.hasPermission(this.adapter.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    AppUtils.requestPermission(this.adapter.host, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                else
                    try {
                        // For pages filled in by DownloadsAdapter.loadThumbnail, name is the path
                        // of the copy made by copyToAppDirectory.
                        File file = new File(this.mediaFile.name);
                        if (file.exists())
                            this.adapter.host.openPlayer(this.adapter.items.get(this.holder.getAdapterPosition()).timestamp);
                        else
                            AppUtils.showMessage(this.adapter.host.getString(R.string.file_has_beed_deleted), this.adapter.activity);
                    } catch (Exception e) {
                        // Any exception while checking the file or opening the player is logged
                        // and shown as an open error instead of being thrown on.
                        e.printStackTrace();
                        AppUtils.showMessage(this.adapter.host.getString(R.string.error_in_opening_file), this.adapter.activity);
                    }
                break;
            case R.id.action_open_page:
                AppUtils.openUrl(this.adapter.activity, this.adapter.items.get(this.holder.getAdapterPosition()).pageUrl);
                break;
            case R.id.action_delete:
                // The database row is deleted by the item's timestamp, and then the file is
                // removed through deleteFile, which does nothing for a null or missing path.
                this.adapter.database.deleteById(this.adapter.items.get(this.holder.getAdapterPosition()).timestamp);
                this.adapter.deleteFile(this.mediaFile.name);
                this.adapter.items.remove(this.holder.getAdapterPosition());
                this.adapter.notifyItemRemoved(this.holder.getAdapterPosition());
                break;
            case R.id.action_share:
                if (!AppUtils.hasPermission(this.adapter.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Share asks for the permission through the activity directly, and only on API
                    // 23 (M) or later. Below that level a missing permission makes this branch do
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        this.adapter.activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else
                    try {
                        File file = new File(this.mediaFile.name);
                        if (file.exists())
                            this.adapter.fileHelper.shareFile(file);
                        else
                            AppUtils.showMessage(this.adapter.host.getString(R.string.file_has_beed_deleted), this.adapter.activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showMessage(this.adapter.host.getString(R.string.error_in_opening_file), this.adapter.activity);
                    }
                break;
        }
        return true;
    }
}
