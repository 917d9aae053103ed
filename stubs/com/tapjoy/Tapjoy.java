package com.tapjoy;

import android.content.Context;

/** Stand-in for the Tapjoy SDK (not served): connecting always succeeds, on this machine. */
public class Tapjoy {
    private static boolean connected;

    public static void connect(Context context, TJConnectListener listener) {
        // Calls back before connect returns, where the SDK answers later, once its servers reply.
        connected = true;
        listener.onConnectSuccess();
    }

    public static boolean isConnected() {
        return connected;
    }
}
