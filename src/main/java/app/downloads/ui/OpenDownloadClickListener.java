/*
 * Handles a click on a downloaded grid cell. If write-storage permission is granted and a file
 * exists at the page's name path, it opens the host's player at the adapter's timeStamp; if the
 * file is missing, it shows a deleted-file message. Without permission the click does nothing, and
 * an exception while opening shows an error message.
 */
package app.downloads.ui;

import android.view.View;

import com.ellatro.indown.R;

import java.io.File;

import app.model.Page;
import app.util.AppUtils;

public class OpenDownloadClickListener implements View.OnClickListener {
    public final DownloadedGridAdapter adapter;
    public final Page item;

    @Override
    public void onClick(View view) {
        if (AppUtils.hasPermission(this.adapter.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            try {
                if (new File(this.item.name).exists()) {
                    this.adapter.host.openPlayer(this.adapter.timeStamp);
                } else {
                    AppUtils.showMessage(this.adapter.host.getString(R.string.file_has_beed_deleted), this.adapter.activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(this.adapter.host.getString(R.string.error_in_opening_file), this.adapter.activity);
            }
        }
    }

    public OpenDownloadClickListener(DownloadedGridAdapter downloadedGridAdapter, Page page) {
        this.adapter = downloadedGridAdapter;
        this.item = page;
    }
}
