// Stand-in for the AppLovin SDK interface of the same name, written for this library's tests
// and example (the real SDK is not available here).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
