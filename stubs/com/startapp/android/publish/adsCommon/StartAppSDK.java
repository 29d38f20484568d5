// Stand-in for the StartApp SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public final class StartAppSDK {

    /** Set by init(); loads fail until then. */
    static boolean initialized;

    private static boolean userConsent;

    private StartAppSDK() {}

    public static void init(Activity activity, String appId, boolean returnAdsEnabled) {
        initialized = true;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp,
            boolean enabled) {
        userConsent = enabled;
    }
}
