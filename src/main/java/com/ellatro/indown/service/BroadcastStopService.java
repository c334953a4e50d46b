/*
 * Stops ServiceClipboard whenever a broadcast arrives, using an explicit intent for that class;
 * the incoming intent's action and extras are not read.
 */
package com.ellatro.indown.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastStopService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ServiceClipboard.class);
        context.stopService(serviceIntent);
    }
}
