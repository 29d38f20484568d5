// Stand-in for the AppLovin SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

/** A rewarded ad. */
public final class AppLovinIncentivizedInterstitial {

    private final Context context;

    /** The preloaded ad not shown yet, or null. */
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(Context context) {
        this.context = context;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(context);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd received) {
                        ad = received;
                        if (listener != null) listener.adReceived(received);
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        ad = null;
                        if (listener != null) listener.failedToReceiveAd(errorCode);
                    }
                });
    }

    /**
     * Displays the preloaded ad, plays it to the end, rewards it and hides it; does nothing when
     * no ad is loaded.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (ad == null) return;
        AppLovinAd shown = ad;
        ad = null;
        // Fires every callback synchronously with a verified reward and full playback, and ignores
        // the context; the SDK shows the ad on screen first.
        if (displayListener != null) displayListener.adDisplayed(shown);
        rewardListener.userRewardVerified(shown, Collections.emptyMap());
        playbackListener.videoPlaybackBegan(shown);
        playbackListener.videoPlaybackEnded(shown, 100, true);
        if (displayListener != null) displayListener.adHidden(shown);
    }
}
