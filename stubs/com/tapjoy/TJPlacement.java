package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy SDK (not served): a placement whose content is ready once requested on a
 * connected SDK, and counts how often it was shown.
 */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;
    public int shown;

    public TJPlacement(Context context, String placementName, TJPlacementListener placementListener) {
        name = placementName;
        listener = placementListener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        // When not connected, no callback follows at all, where the SDK reports a failed request.
        contentReady = Tapjoy.isConnected();
        if (contentReady) {
            listener.onContentReady(this);
        }
    }

    public void showContent() {
        if (contentReady) {
            shown++;
            listener.onContentShow(this);
        }
    }
}
