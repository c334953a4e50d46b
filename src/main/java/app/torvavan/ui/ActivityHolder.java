/*
 * Implements DialogQueue.QueueListener and only stores the DownloadFragment it was built with.
 */
package app.torvavan.ui;

import app.animation.DialogQueue;

public class ActivityHolder implements DialogQueue.QueueListener {
    public final DownloadFragment fragment;

    public ActivityHolder(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
