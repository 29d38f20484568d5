// Stand-in for the StartApp SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/** An interstitial, or a rewarded video when loaded with AdMode.REWARDED_VIDEO. */
public final class StartAppAd implements Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    /** The mode of the last load; null for an interstitial. */
    private AdMode adMode;

    private VideoListener videoListener;

    private boolean ready;

    private String errorMessage;

    public StartAppAd(Context context) {}

    public static void disableSplash() {
        // There is no splash ad here.
    }

    public static void disableAutoInterstitial() {
        // There are no automatic interstitials here.
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** Loads an interstitial. */
    public void loadAd(AdEventListener listener) {
        loadAd(null, listener);
    }

    public void loadAd(AdMode adMode, AdEventListener listener) {
        this.adMode = adMode;
        ready = StartAppSDK.initialized;
        errorMessage = ready ? null : "StartAppSDK.init was not called";
        if (listener == null) return;
        if (ready) {
            listener.onReceiveAd(this);
        } else {
            listener.onFailedToReceiveAd(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Displays the loaded ad (a rewarded video plays to the end) and hides it; without a loaded
     * ad, reports it not displayed.
     */
    public void showAd(String adTag, AdDisplayListener listener) {
        if (!ready) {
            if (listener != null) listener.adNotDisplayed(this);
            return;
        }
        ready = false;
        if (listener != null) listener.adDisplayed(this);
        if (adMode == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
        if (listener != null) listener.adHidden(this);
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
