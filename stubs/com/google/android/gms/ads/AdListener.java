// Stand-in for the AdMob (Google Mobile Ads) SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads;

/** Listener for banner and interstitial events; subclasses override the events they need. */
public class AdListener {

    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}

    public void onAdClicked() {}
}
