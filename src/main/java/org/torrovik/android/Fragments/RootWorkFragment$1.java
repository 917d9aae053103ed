package org.torrovik.android.Fragments;

import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;

/**
 * Supersonic offerwall listener. Only a credit event triggers app work. The other callbacks just
 * log or do nothing.
 */
class RootWorkFragment$1 implements OfferwallListener {

	RootWorkFragment$1(RootWorkFragment rootFragment) {
		this.rootWorkFragment = rootFragment;
	}
	
	/**
	 * Every credit event refreshes the balance through the activity. The i, j and flag values are
	 * only logged. Returns true on every call.
	 */
	public boolean onOfferwallAdCredited(int i, int j, boolean flag) {
		Log.d("RootWorkFragment", (new StringBuilder("onOfferwallAdCredited : ")).append(i).append(" ,").append(j).append(" ,").append(flag).toString());
		rootWorkFragment.activity.startUpdateBalanceTask();
		return true;
	}

	public void onOfferwallClosed() {
	}

	public void onOfferwallInitFail(SupersonicError superSonicRrror) {
		Log.d("RootWorkFragment", (new StringBuilder("onOfferwallInitFail : ")).append(superSonicRrror.toString()).toString());
	}

	public void onOfferwallInitSuccess() {
		Log.d("RootWorkFragment", "onOfferwallInitSuccess");
	}

	public void onOfferwallOpened() {
	}

	public void onOfferwallShowFail(SupersonicError superSonicError) {
		Log.d("RootWorkFragment", (new StringBuilder("onOfferwallShowFail : ")).append(superSonicError.toString()).toString());
	}

	public void onGetOfferwallCreditsFail(SupersonicError superSonicError) {
	}

	final RootWorkFragment rootWorkFragment;
}
