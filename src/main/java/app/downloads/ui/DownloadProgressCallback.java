package app.downloads.ui;

import java.io.File;
import java.util.List;

import app.instagram.media.AppFolders;
import app.model.DownloadInfo;
import app.model.Page;
import e.e.c.j_2;
import e.g.a.a;
import e.g.a.c_2;
import e.g.a.g_2;

public class DownloadProgressCallback extends g_2 {
    public final DownloadsAdapter adapter;
    public final DownloadsAdapter.DownloadingViewHolder holder;

    public DownloadProgressCallback(final DownloadsAdapter adapter, final DownloadsAdapter.DownloadingViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void a(final a task) {
    }

    @Override
    public void a(final a task, final long n, final long n2) {
    }

    @Override
    public void a(final a task, final String s, final boolean b, final long n, final long n2) {
    }

    @Override
    public void a(final a task, final Throwable t) {
    }

    @Override
    public void b(final a task) {
        final DownloadInfo downloadInfo = this.adapter.items.get(this.holder.c());
        downloadInfo.id = 2;
        this.adapter.host.finishDownload(downloadInfo.thumbnailUrl);
        final File file = new File(AppFolders.appFolderPath);
        // The local path is the app folder plus the file name taken from the finished task.
        final String absolutePath = file.getPath() + File.separator + ((c_2) task).g;
        final List<Page> list = this.adapter.items.get(this.holder.c()).pages;
        // The first page now points at the downloaded file.
        list.get(0).name = absolutePath;
        // The pages list itself becomes extras, so both fields share one list.
        downloadInfo.extras = list;
        final Page firstPage = downloadInfo.extras.get(0);
        // Newlines are stripped from the URL before storing. The value returned by insert becomes
        // the item's timestamp.
        downloadInfo.timestamp = this.adapter.database.insert(downloadInfo.title, downloadInfo.thumbnailUrl.replaceAll("\n", ""), firstPage.mime, firstPage.url, new j_2().a(downloadInfo.extras));
        this.adapter.b(this.holder.c());
    }

    @Override
    public void b(final a task, final long n, final long n2) {
    }

    @Override
    public void c(final a task) {
    }

    @Override
    public void c(final a task, final long n, final long n2) {
        // Percent is n/n2 × 100, truncated. For example, 512 of 2048 gives 25. If n2 is 0, NaN
        // casts to 0 and Infinity casts to Integer.MAX_VALUE.
        this.holder.progressBar.setProgress((int) (n / (float) n2 * 100.0f));
        this.holder.progressText.setText((int) (n / (float) n2 * 100.0f) + "%");
        // Switches from the indeterminate spinner once real byte counts arrive.
        this.holder.progressBar.setIndeterminate(false);
    }
}
