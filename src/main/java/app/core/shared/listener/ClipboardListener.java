/*
 * Bridges ClipboardManager's change callback to the service. Every change of the primary clip
 * leads to exactly one checkClipboard(true) call on the stored service.
 */
package app.core.shared.listener;

import android.content.ClipboardManager;

import com.ellatro.indown.service.ServiceClipboard;

/**
 * Checks the clipboard each time its content changes, as a copy the user made.
 */
public class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
    public final ServiceClipboard service;

    public ClipboardListener(ServiceClipboard serviceClipboard) {
        this.service = serviceClipboard;
    }

    @Override
    public void onPrimaryClipChanged() {
        // This call has no guard or filtering, so repeated clipboard changes each trigger a check.
        this.service.checkClipboard(true);
    }
}
