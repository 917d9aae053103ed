package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;

/**
 * Stand-in for the Supersonic SDK (not served). It holds no offers of its own: a shown wall opens
 * and closes at once, and credit() is what the SDK does when a user completes an offer.
 */
public class Supersonic {
    private OfferwallListener listener;
    private String userId;
    /** How many times the offer wall and the rewarded video were shown. */
    public int offerwallShown;
    public int videoShown;

    public void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public void initOfferwall(Activity activity, String user) {
        userId = user;
        listener.onOfferwallInitSuccess();
    }

    public void showOfferwall() {
        if (userId == null) {
            listener.onOfferwallShowFail(new SupersonicError(501, "offerwall is not initialized"));
            return;
        }
        offerwallShown++;
        listener.onOfferwallOpened();
        listener.onOfferwallClosed();
    }

    public void showRewardedVideo() {
        // Only counts: no video plays and no callback follows, where the SDK plays the video and
        // reports its reward.
        videoShown++;
    }

    /** An offer completed by the user: the SDK reports the credits to the listener. */
    public void credit(int credits, int totalCredits) {
        listener.onOfferwallAdCredited(credits, totalCredits, false);
    }
}
