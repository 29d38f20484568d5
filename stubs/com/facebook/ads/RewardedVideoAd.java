// Stand-in for the Facebook Audience Network SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

import android.content.Context;

public final class RewardedVideoAd implements Ad {

    private RewardedVideoAdListener adListener;

    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {}

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = true;
        if (adListener != null) adListener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Plays the loaded ad to the end and closes it. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adListener == null) return;
        // Unlike Audience Network, no impression is logged.
        adListener.onRewardedVideoCompleted();
        adListener.onRewardedVideoClosed();
    }

    public void destroy() {
        loaded = false;
    }
}
