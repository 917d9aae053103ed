package org.torrovik.android.Fragments;

import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;

/**
 * Tapjoy connect callback. The offerwall placement is created only after a successful connect.
 */
class RootWorkFragment$6 implements TJConnectListener {
    RootWorkFragment$6(RootWorkFragment rootfragment) {
        rootWorkFragment = rootfragment;
    }
    public void onConnectSuccess() {
        Log.d("RootWorkFragment", "connectToTapjoy onConnectSuccess");
        // placementListener is read at this moment, so it must already be assigned. The
        // application context is used.
        rootWorkFragment.placement = new TJPlacement(rootWorkFragment.ctx.getApplicationContext(), "offerwall_unit", rootWorkFragment.placementListener);
    }

    public void onConnectFailure() {
        // On failure, placement is left unchanged.
        Log.d("RootWorkFragment", "connectToTapjoy onConnectFailure");
    }

    final RootWorkFragment rootWorkFragment;
}
