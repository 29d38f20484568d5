// Stand-in for the AdMob (Google Mobile Ads) SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads;

/** Listener for banner and interstitial events; subclasses override the events they need. */
public class AdListener {

    /** The ad was closed. */
    public void f() {}

    public void onAdFailedToLoad(int errorCode) {}

    /** The ad was loaded. */
    public void j() {}

    /** The ad was clicked. */
    public void k() {}
}
