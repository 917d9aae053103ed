package com.tapjoy;

/** Stand-in for the Tapjoy SDK (not served): the connect callbacks. */
public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
