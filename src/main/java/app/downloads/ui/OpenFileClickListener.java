package app.downloads.ui;

import android.view.View;

import com.ellatro.indown.R;

import java.io.File;

import app.model.Page;
import app.util.AppUtils;

/**
 * Click handler for a downloaded row. It opens the player, or reports it deleted when nothing exists
 * at the page's name path.
 */
public class OpenFileClickListener implements View.OnClickListener {
    public final DownloadsAdapter.DownloadedViewHolder holder;
    public final DownloadsAdapter adapter;
    public final Page item;

    @Override
    public void onClick(View view) {
        if (new File(this.item.name).exists()) {
            // The row is read by the holder's adapter position at click time, not from the page
            // captured when the row was bound.
            this.adapter.host.openPlayer(this.adapter.items.get(this.holder.getAdapterPosition()).timestamp);
        } else {
            AppUtils.showMessage(this.adapter.host.getString(R.string.file_has_beed_deleted), this.adapter.activity);
        }
    }

    public OpenFileClickListener(DownloadsAdapter adapter, Page page, DownloadsAdapter.DownloadedViewHolder downloadedViewHolder) {
        this.adapter = adapter;
        this.item = page;
        this.holder = downloadedViewHolder;
    }
}
