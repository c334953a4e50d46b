/*
 * Cancels a row that is still downloading. It pauses the FileDownloader task by the item's stored
 * id and deletes the matching "Downloads" rows by page URL. It then tells the host fragment to
 * drop the pending URL and removes the row from the list.
 */
package app.downloads.ui;

import android.view.View;

import app.data.DownloadDao;

import com.liulishuo.filedownloader.FileDownloader;

public class DeleteClickListener
        implements View.OnClickListener {
    public final DownloadsAdapter adapter;
    public final int position;

    public DeleteClickListener(DownloadsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        // downloadId holds the id stored when the task was started.
        FileDownloader.getImpl().pause(this.adapter.items.get(this.position).downloadId);
        final DownloadsAdapter downloadsAdapter = this.adapter;
        final DownloadDao database = downloadsAdapter.database;
        final String pageUrl = downloadsAdapter.items.get(this.position).pageUrl;
        // openDatabase must run before database.database is used, and the handle is closed as soon
        // as the delete finishes.
        database.openDatabase();
        database.database.delete("Downloads", "_page_url LIKE ?", new String[]{pageUrl});
        database.database.close();
        downloadsAdapter.host.removePendingUrl(pageUrl);
        this.adapter.items.remove(this.position);
        this.adapter.notifyItemRemoved(this.position);
    }
}
