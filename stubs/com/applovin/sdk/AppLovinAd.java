// Stand-in for the AppLovin SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.applovin.sdk;

/** A loaded ad; each one gets the next id number. */
public final class AppLovinAd {

    private static long lastAdIdNumber;

    private final long adIdNumber = ++lastAdIdNumber;

    public long getAdIdNumber() {
        return adIdNumber;
    }
}
