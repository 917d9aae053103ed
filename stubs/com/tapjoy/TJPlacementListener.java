package com.tapjoy;

/** Stand-in for the Tapjoy SDK (not served): a placement's callbacks. */
public interface TJPlacementListener {
    void onContentReady(TJPlacement placement);
    void onContentShow(TJPlacement placement);
}
