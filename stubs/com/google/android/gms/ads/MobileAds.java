// Stand-in for the AdMob (Google Mobile Ads) SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {

    /** Set by initialize(); loads fail until then. */
    static boolean initialized;

    private MobileAds() {}

    /** Returns a new rewarded video ad. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // New each call; AdMob returns a singleton.
        return new Rewarded();
    }

    /** Initialises the SDK. */
    public static void initialize(Context context, String appId) {
        initialized = true;
    }

    private static final class Rewarded implements RewardedVideoAd {

        private RewardedVideoAdListener listener;

        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            loaded = initialized;
            if (listener == null) return;
            if (loaded) {
                listener.onRewardedVideoAdLoaded();
            } else {
                // 0: internal error, MobileAds.initialize was not called.
                listener.onRewardedVideoAdFailedToLoad(0);
            }
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            if (listener == null) return;
            // Skips opened, started and completed, which AdMob sends first.
            listener.onRewarded(new RewardItem() {});
            listener.onRewardedVideoAdClosed();
        }

        @Override
        public void resume(Context context) {}

        @Override
        public void destroy(Context context) {
            loaded = false;
        }

        @Override
        public void pause(Context context) {}
    }
}
