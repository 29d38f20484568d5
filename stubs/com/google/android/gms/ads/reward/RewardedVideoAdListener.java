// Stand-in for the AdMob (Google Mobile Ads) SDK type of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void A();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** The ad was closed. */
    void m0();

    void onRewardedVideoCompleted();

    /** The ad was clicked. */
    void q0();

    void s0();

    /** The ad was loaded. */
    void w0();

    void onRewarded(RewardItem rewardItem);
}
