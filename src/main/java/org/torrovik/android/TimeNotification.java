/*
 * Broadcast receiver whose onReceive is empty, so its broadcasts trigger nothing.
 */
package org.torrovik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeNotification extends BroadcastReceiver {
    public TimeNotification() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
