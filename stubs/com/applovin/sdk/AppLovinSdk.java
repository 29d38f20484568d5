// Stand-in for the AppLovin SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    /** Set by initializeSdk(); loads fail until then. */
    private static boolean initialized;

    private final AdService adService = new AdService();

    private AppLovinSdk() {}

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AdService getAdService() {
        return adService;
    }

    /** The type returned by getAdService(); the callers use it without naming it. */
    public static final class AdService {

        private AdService() {}

        /** Answers at once: a new ad, or error code -1 when initializeSdk() was not called. */
        public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
            // The AppLovin SDK calls back later, after a network request.
            if (initialized) {
                listener.adReceived(new AppLovinAd());
            } else {
                listener.failedToReceiveAd(-1);
            }
        }
    }
}
