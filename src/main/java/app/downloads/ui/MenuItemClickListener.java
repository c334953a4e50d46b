/*
 * Handles the popup menu of a downloaded multi-page row. Delete removes the database row by the
 * item's timestamp, deletes each page file that still exists, then drops the item from the list
 * and the row from the view. Open page opens the item's pageUrl.
 */
package app.downloads.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ellatro.indown.R;

import java.io.File;
import java.util.List;

import app.model.Page;
import app.util.AppUtils;

public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final DownloadsAdapter adapter;
    public final DownloadsAdapter.DownloadedMultipleViewHolder holder;

    public MenuItemClickListener(final DownloadsAdapter adapter, final DownloadsAdapter.DownloadedMultipleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_delete) {
            // The timestamp here is the value returned when the item was inserted into the
            // database.
            this.adapter.database.deleteById(this.adapter.items.get(this.holder.getAdapterPosition()).timestamp);
            final List<Page> list = this.adapter.items.get(this.holder.getAdapterPosition()).extras;
            for (int i = 0; i < list.size(); ++i) {
                // Pages with no name have no local file, so they are skipped.
                if (list.get(i).name != null) {
                    final File file = new File(list.get(i).name);
                    if (file.exists()) {
                        this.adapter.deleteFile(file.getPath());
                    }
                }
            }
            // The item is removed from the list before the row is notified; both steps read the
            // holder's current position.
            this.adapter.items.remove(this.holder.getAdapterPosition());
            this.adapter.notifyItemRemoved(this.holder.getAdapterPosition());
        } else if (menuItem.getItemId() == R.id.action_open_page) {
            // The page is opened from the item's pageUrl.
            AppUtils.openUrl(this.adapter.activity, this.adapter.items.get(this.holder.getAdapterPosition()).pageUrl);
        }
        // This returns true for every item id, so the click counts as handled even when neither
        // action matches.
        return true;
    }
}
