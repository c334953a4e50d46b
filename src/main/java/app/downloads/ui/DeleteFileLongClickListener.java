/*
 * Handles a long press on a DownloadedGridAdapter cell. If write-storage permission is granted, it
 * passes the file at the page's name path to the adapter's MediaHelper to share. Otherwise it
 * requests that permission with request code 2. A missing file, or any exception while sharing,
 * shows a message built from the host fragment's strings.
 */
package app.downloads.ui;

import android.view.View;

import com.ellatro.indown.R;

import java.io.File;

import app.model.Page;
import app.util.AppUtils;

public class DeleteFileLongClickListener implements View.OnLongClickListener {
    public final DownloadedGridAdapter adapter;
    public final Page item;

    @Override
    public boolean onLongClick(View view) {
        if (AppUtils.hasPermission(this.adapter.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            try {
                // item.name is used as the file path here.
                File file = new File(this.item.name);
                if (file.exists()) {
                    this.adapter.fileHelper.shareFile(file);
                } else {
                    AppUtils.showMessage(this.adapter.host.getString(R.string.file_has_beed_deleted), this.adapter.activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(this.adapter.host.getString(R.string.error_in_opening_file), this.adapter.activity);
            }
        } else {
            AppUtils.requestPermission(this.adapter.host, "android.permission.WRITE_EXTERNAL_STORAGE", 2);
        }
        // Returning true consumes the long click, so the cell's click does not follow.
        return true;
    }

    public DeleteFileLongClickListener(DownloadedGridAdapter downloadedGridAdapter, Page page) {
        this.adapter = downloadedGridAdapter;
        this.item = page;
    }
}
