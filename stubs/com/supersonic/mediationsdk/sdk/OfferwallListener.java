package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

/** Stand-in for the Supersonic SDK (not served): the offer wall's callbacks. */
public interface OfferwallListener {
    void onOfferwallInitSuccess();
    void onOfferwallInitFail(SupersonicError error);
    void onOfferwallOpened();
    void onOfferwallShowFail(SupersonicError error);
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
    void onGetOfferwallCreditsFail(SupersonicError error);
    void onOfferwallClosed();
}
