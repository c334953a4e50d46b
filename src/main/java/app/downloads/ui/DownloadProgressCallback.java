/*
 * Watches one download started from a downloading row and, when it finishes, turns that row's item
 * into a saved entry. It sets the local file path on the first page, stores the item in the
 * database and redraws the row. Progress events update the row's bar and percent text, and the
 * other callbacks do nothing.
 */
package app.downloads.ui;

import java.io.File;
import java.util.List;

import app.instagram.media.AppFolders;
import app.model.DownloadInfo;
import app.model.Page;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

public class DownloadProgressCallback extends FileDownloadLargeFileListener {
    public final DownloadsAdapter adapter;
    public final DownloadsAdapter.DownloadingViewHolder holder;

    public DownloadProgressCallback(final DownloadsAdapter adapter, final DownloadsAdapter.DownloadingViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void blockComplete(final BaseDownloadTask task) {
    }

    @Override
    public void paused(final BaseDownloadTask task, final long soFarBytes, final long totalBytes) {
    }

    @Override
    public void connected(final BaseDownloadTask task, final String etag, final boolean isContinue, final long soFarBytes, final long totalBytes) {
    }

    @Override
    public void error(final BaseDownloadTask task, final Throwable t) {
    }

    @Override
    public void completed(final BaseDownloadTask task) {
        // The item is found by the holder's current adapter position, so the row must still show
        // this item when the download ends.
        final DownloadInfo downloadInfo = this.adapter.items.get(this.holder.getAdapterPosition());
        // The view type is changed before notifyItemChanged at the end, so the rebound row sees
        // the new value.
        downloadInfo.viewType = 2;
        this.adapter.host.removePendingUrl(downloadInfo.pageUrl);
        final File file = new File(AppFolders.appFolderPath);
        // The saved path is the app folder, a separator and the name the task wrote, for example
        // folder/clip.mp4.
        final String absolutePath = file.getPath() + File.separator + task.getFilename();
        final List<Page> list = this.adapter.items.get(this.holder.getAdapterPosition()).pages;
        // Only the first page gets the local path, and then the whole page list becomes extras.
        list.get(0).name = absolutePath;
        downloadInfo.extras = list;
        final Page firstPage = downloadInfo.extras.get(0);
        // Newlines are stripped from pageUrl before it is stored, and the pages go in as one JSON
        // string. The returned value becomes the item's timestamp, which MenuItemClickListener
        // later passes to deleteById.
        downloadInfo.timestamp = this.adapter.database.insertDownloadWithVideo(downloadInfo.title, downloadInfo.pageUrl.replaceAll("\n", ""), firstPage.mime, firstPage.url, new Gson().toJson(downloadInfo.extras));
        this.adapter.notifyItemChanged(this.holder.getAdapterPosition());
    }

    @Override
    public void pending(final BaseDownloadTask task, final long soFarBytes, final long totalBytes) {
    }

    @Override
    public void warn(final BaseDownloadTask task) {
    }

    @Override
    public void progress(final BaseDownloadTask task, final long soFarBytes, final long totalBytes) {
        // Percent is truncated; for example, 512 of 2048 bytes gives 25. If totalBytes is 0, NaN
        // casts to 0 and Infinity casts to Integer.MAX_VALUE.
        this.holder.progressBar.setProgress((int) (soFarBytes / (float) totalBytes * 100.0f));
        this.holder.progressText.setText((int) (soFarBytes / (float) totalBytes * 100.0f) + "%");
        // The bar is set to determinate on every progress event.
        this.holder.progressBar.setIndeterminate(false);
    }
}
