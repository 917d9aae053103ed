package org.torrovik.android.Fragments;

/**
 * Wraps showSupersonicOfferwall in a Runnable for callers that take one.
 */
class RootWorkFragment$2 implements Runnable {
	RootWorkFragment$2(RootWorkFragment rootworkfragment) {
		rootWorkFragment = rootworkfragment;
	}
	
	public void run() {
		rootWorkFragment.showSupersonicOfferwall();
	}

	final RootWorkFragment rootWorkFragment;
}
