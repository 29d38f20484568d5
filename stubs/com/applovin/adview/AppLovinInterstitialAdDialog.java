// Stand-in for the AppLovin SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

/** Shows an interstitial ad; made by AppLovinInterstitialAd.create. */
public final class AppLovinInterstitialAdDialog {

    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {}

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        // The ad is closed as soon as it is displayed, so it is never clicked.
    }

    /** Displays the ad and closes it right away; does nothing without an ad. */
    public void showAndRender(AppLovinAd ad) {
        if (ad == null || displayListener == null) return;
        displayListener.adDisplayed(ad);
        displayListener.adHidden(ad);
    }
}
