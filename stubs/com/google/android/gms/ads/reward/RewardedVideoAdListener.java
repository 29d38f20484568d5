// Stand-in for the AdMob (Google Mobile Ads) SDK type of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdClosed();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoStarted();

    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem rewardItem);
}
