// Stand-in for the AdMob (Google Mobile Ads) SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner size. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
