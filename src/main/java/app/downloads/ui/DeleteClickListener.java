package app.downloads.ui;

import android.view.View;

import app.data.DownloadDao;

public class DeleteClickListener
        implements View.OnClickListener {
    public final DownloadsAdapter adapter;
    public final int position;

    public DeleteClickListener(DownloadsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        // count holds the download id stored when the task was started.
        e.g.a.q.e().a(this.adapter.items.get(this.position).count);
        final DownloadsAdapter downloadsAdapter = this.adapter;
        final DownloadDao database = downloadsAdapter.database;
        final String pageUrl = downloadsAdapter.items.get(this.position).thumbnailUrl;
        database.open();
        // LIKE treats % and _ in the page url as wildcards, so matching is not strictly exact.
        database.db.delete("Downloads", "_page_url LIKE ?", new String[]{pageUrl});
        database.db.close();
        this.adapter.items.remove(this.position);
        this.adapter.d(this.position);
    }
}
