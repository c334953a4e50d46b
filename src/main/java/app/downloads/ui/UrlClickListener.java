/*
 * When the ad card is tapped, opens the preview's webUrl through AppUtils.openUrl using the
 * adapter's context.
 */
package app.downloads.ui;

import android.view.View;

import app.model.Preview;
import app.util.AppUtils;

public class UrlClickListener
        implements View.OnClickListener {
    public final DownloadsAdapter adapter;
    public final Preview item;

    public UrlClickListener(DownloadsAdapter adapter, Preview item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(View v) {
        // Opens the ad's web URL, not the details text.
        AppUtils.openUrl(this.adapter.context, this.item.webUrl);
    }
}
