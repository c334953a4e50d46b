/*
 * Broadcast receiver whose onReceive body is empty, so any intent delivered to it produces no
 * effect.
 */
package com.ellatro.indown.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastHandleNotificationClick extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
    }
}
