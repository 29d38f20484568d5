// Stand-in for the Facebook Audience Network SDK interface of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
