// Stand-in for the Facebook Audience Network SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {}
}
