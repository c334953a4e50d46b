/*
 * Runs after the delay posted when a downloaded row is highlighted. It reverses the row's
 * background fade over 1000 ms, but only while the host is set and DownloadFragment.resumed is
 * true.
 */
package app.downloads.ui;

import android.graphics.drawable.TransitionDrawable;

import app.torvavan.ui.DownloadFragment;

public class ReverseTransitionTask
        implements Runnable {
    public final DownloadsAdapter adapter;
    public final TransitionDrawable transition;

    public ReverseTransitionTask(DownloadsAdapter adapter, TransitionDrawable transition) {
        this.adapter = adapter;
        this.transition = transition;
    }

    public void run() {
        if (this.adapter.host != null && DownloadFragment.resumed)
            this.transition.reverseTransition(1000);
    }
}
