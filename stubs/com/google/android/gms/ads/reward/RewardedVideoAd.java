// Stand-in for the AdMob (Google Mobile Ads) SDK type of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** A rewarded video ad, made by MobileAds.a(context). */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    /** Whether an ad is loaded and not shown yet. */
    boolean u();

    void show();

    /** Called by the callers right after loadAd; nothing to do here. */
    void w(Context context);

    /** Releases the ad; the callers call it after z. */
    void x(Context context);

    /** Called by the callers before x; nothing to do here. */
    void z(Context context);
}
