// Stand-in for the AppLovin SDK interface of the same name, written for this library's tests
// and example (the real SDK is not available here).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {

    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
