// Stand-in for the Facebook Audience Network SDK interface of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
