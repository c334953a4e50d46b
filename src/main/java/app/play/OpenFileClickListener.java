/*
 * Passes the currently shown file to mediaHelper.shareFile if it still exists on disk; otherwise a
 * file-deleted message is shown.
 */
package app.play;

import android.view.View;

import com.ellatro.indown.R;
import com.ellatro.indown.activity.ActivityPlay;

import java.io.File;

import app.util.AppUtils;

public class OpenFileClickListener implements View.OnClickListener {
    public final ActivityPlay activity;

    public OpenFileClickListener(final ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final File file = new File(this.activity.currentItem.name);
        // The file can be gone while the entry remains, so it is checked at click time.
        if (file.exists()) {
            this.activity.mediaHelper.shareFile(file);
        } else {
            AppUtils.showMessage(this.activity.getString(R.string.file_has_beed_deleted), this.activity);
        }
    }
}
