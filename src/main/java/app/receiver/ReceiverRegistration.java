/*
 * Registers a receiver for one action as soon as it is constructed, and keeps the callback and
 * action that ActionReceiver reads when it forwards broadcasts.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ReceiverRegistration {
    public Context context;
    public ReceiverCallback callback;
    public BroadcastReceiver receiver;
    public String action;


    public ReceiverRegistration(ReceiverCallback callback,Context context,String action) {
        this.callback = callback;
        this.context = context;
        this.action = action;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.action);
        receiver = new ActionReceiver(this);
        this.context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Clearing receiver after the first call makes repeat calls no-ops; unregistering the receiver
     * a second time would throw IllegalArgumentException.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public interface ReceiverCallback{
    }


}
