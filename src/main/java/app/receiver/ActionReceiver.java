/*
 * Relays each matching broadcast to the registration's callback, together with the registered
 * action. The callback must be a DownloadFragment, or onReceive throws ClassCastException.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.torvavan.ui.DownloadFragment;

public class ActionReceiver extends BroadcastReceiver {

    public final ReceiverRegistration registration;

    public ActionReceiver(ReceiverRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((DownloadFragment) registration.callback).onBroadcast(context, intent,registration.action);
    }
}
