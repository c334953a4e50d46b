/*
 * Tracks one page download of a multi-page item. On completion the finished page moves from the
 * item's pages to its extras with its local path set, and then the adapter loads a thumbnail for
 * that item. Pending shows an indeterminate bar, connected and blockComplete switch it back, and
 * progress writes the percent.
 */
package app.downloads.ui;

import java.io.File;

import app.instagram.media.AppFolders;
import app.model.Page;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

public class RetryDownloadCallback extends FileDownloadLargeFileListener {
    /**
     * This is the pageUrl of the item that owns the download.
     */
    public final String key;
    public final DownloadsAdapter adapter;
    public final DownloadsAdapter.DownloadingMultipleViewHolder holder;

    public RetryDownloadCallback(final DownloadsAdapter adapter, final DownloadsAdapter.DownloadingMultipleViewHolder holder, final String key) {
        this.adapter = adapter;
        this.holder = holder;
        this.key = key;
    }

    @Override
    public void blockComplete(final BaseDownloadTask download) {
        this.holder.progressBar.setIndeterminate(false);
    }

    @Override
    public void paused(final BaseDownloadTask download, final long soFarBytes, final long totalBytes) {
    }

    @Override
    public void connected(final BaseDownloadTask download, final String etag, final boolean isContinue, final long soFarBytes, final long totalBytes) {
        this.holder.progressBar.setIndeterminate(false);
        // The bar is reset to 0 on connect, so a retried download starts again from empty.
        this.holder.progressBar.setProgress(0);
    }

    @Override
    public void error(final BaseDownloadTask download, final Throwable t) {
    }

    @Override
    public void completed(final BaseDownloadTask download) {
        // Find the item this download belongs to; -1 when it is no longer in the list.
        int index = 0;
        // Items are matched by pageUrl, because positions can change while the download runs.
        while (true) {
            if (index >= this.adapter.items.size()) {
                index = -1;
                break;
            }
            if (this.key.equals(this.adapter.items.get(index).pageUrl)) {
                break;
            }
            ++index;
        }
        // If the item has been removed, nothing is written.
        if (index < 0) return;
        final String path = new File(AppFolders.appFolderPath).getPath() + File.separator + download.getFilename();
        // The head of pages is always taken. It is added to extras and then removed, so each
        // completion uses up the next pending page; for example, pages [a,b] becomes [b] while
        // extras gains a.
        final Page page = this.adapter.items.get(index).pages.get(0);
        page.name = path;
        this.adapter.items.get(index).extras.add(page);
        this.adapter.items.get(index).pages.remove(0);
        // loadThumbnail gets the index found by key, not the holder position.
        this.adapter.loadThumbnail(index, this.holder, this.key);
    }

    @Override
    public void pending(final BaseDownloadTask download, final long soFarBytes, final long totalBytes) {
        this.holder.progressBar.setIndeterminate(true);
    }

    @Override
    public void warn(final BaseDownloadTask download) {
    }

    @Override
    public void progress(final BaseDownloadTask download, final long soFarBytes, final long totalBytes) {
        // Percent is soFarBytes/totalBytes × 100, truncated. For example, 300 of 1200 gives 25.
        this.holder.progressBar.setProgress((int) (soFarBytes / (float) totalBytes * 100.0f));
        this.holder.progressText.setText((int) (soFarBytes / (float) totalBytes * 100.0f) + "%");
    }
}
