/*
 * Handles the save button of a preview row. Without write-storage permission it only asks for it,
 * passing request code 12 to AppUtils. With the permission it finds the item's index in the host
 * by page URL and hands that index to the host.
 */
package app.downloads.ui;

import android.Manifest;
import android.view.View;

import app.torvavan.ui.DownloadFragment;
import app.model.DownloadInfo;
import app.util.AppUtils;

public class DownloadClickListener
        implements View.OnClickListener {
    public final DownloadsAdapter adapter;
    public final DownloadInfo item;

    public DownloadClickListener(DownloadsAdapter adapter, DownloadInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(View v) {
        final DownloadFragment host = adapter.host;
        // lastUrl is set before the permission check, so the host still has the page URL when the
        // permission request is the only thing that runs.
        host.lastUrl = item.pageUrl;
        if (!AppUtils.hasPermission(host.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            AppUtils.requestPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE, 12);
        else {
            final int index = host.indexOfPageUrl(item.pageUrl);
            // The host's hasVideo result for this index decides between updating the status and
            // completing the download.
            if (host.hasVideo(index))
                host.updateStatusByCount(index);
            else
                host.completeDownload(index);
        }
    }
}
