/*
 * Contract a queued dialog uses to report that it closed, and whether it closed successfully.
 */
package app.animation;

public interface DetachedListener {
    void onDialogClosed(QueuedDialog queuedDialog, boolean success);
}
