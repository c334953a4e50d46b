/*
 * Shows the given popup menu when the view is clicked. The adapter passed to the constructor is
 * not kept.
 */
package app.downloads.ui;

import android.view.View;
import android.widget.PopupMenu;

public class MenuOpenClickListener implements View.OnClickListener {
    public final PopupMenu menu;

    public MenuOpenClickListener(final DownloadsAdapter adapter, final PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(final View v) {
        this.menu.show();
    }
}
