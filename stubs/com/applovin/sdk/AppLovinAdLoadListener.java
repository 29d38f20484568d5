// Stand-in for the AppLovin SDK interface of the same name, written for this library's tests
// and example (the real SDK is not available here).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
