// Stand-in for the Facebook Audience Network SDK interface of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

/** An ad handed to the listeners: the AdView, InterstitialAd or RewardedVideoAd itself. */
public interface Ad {
}
