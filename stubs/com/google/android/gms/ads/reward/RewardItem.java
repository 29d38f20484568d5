// Stand-in for the AdMob (Google Mobile Ads) SDK type of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads.reward;

/** The reward handed to RewardedVideoAdListener.onRewarded. */
public interface RewardItem {
}
