// Stand-in for the Facebook Audience Network SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {}

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = true;
        if (adListener != null) adListener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Displays the loaded ad and dismisses it right away. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adListener == null) return;
        // Unlike Audience Network, no impression is logged.
        adListener.onInterstitialDisplayed(this);
        adListener.onInterstitialDismissed(this);
    }

    public void destroy() {
        loaded = false;
    }
}
