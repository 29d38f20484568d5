// Stand-in for the AdMob (Google Mobile Ads) SDK type of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** A rewarded video ad, made by MobileAds.getRewardedVideoAdInstance(context). */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    /** Whether an ad is loaded and not shown yet. */
    boolean isLoaded();

    void show();

    /** Nothing to do here. */
    void resume(Context context);

    /** Releases the ad. */
    void destroy(Context context);

    /** Nothing to do here. */
    void pause(Context context);
}
