// Stand-in for the AdMob (Google Mobile Ads) SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.ads.mediation.admob;

/** Only its class is used, as the key of AdRequest.Builder.addNetworkExtrasBundle. */
public final class AdMobAdapter {
}
