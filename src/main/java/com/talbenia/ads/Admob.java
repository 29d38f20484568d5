/*
 * Adapts the Google Mobile Ads SDK's banner, interstitial and rewarded-video formats to AdDesign's
 * create, load, show and destroy steps. create initializes the SDK with the builder's app id. Each
 * load method checks the app id and its unit id, builds a new SDK object on the superclass's
 * context, attaches a listener that forwards SDK events to the given AdCallback, and requests an
 * ad from buildAdRequest. The three SDK objects are fields shared by load, the is-checks, show and
 * destroy. Show does nothing until an is-check passes, and destroy clears the fields so those
 * checks fail again.
 */
package com.talbenia.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class Admob extends AdDesign {

    private AdView bannerView;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;

    protected Admob(AdBuilder ad) {
        super(ad);
    }

    /**
     * One request shape serves all three formats; the extras bundle is tied to the AdMob adapter,
     * so it carries npa=1 without consent and is empty otherwise.
     */
    private AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        // Request non-personalized ads when consent is not given
        if (!isUseConsent()) {
            extras.putString("npa", "1");
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    @Override
    protected void create(Context context) {
        // The superclass step runs before the app-id check, so it happens even when no app id is
        // set and the SDK is never initialized.
        super.create(context);
        if (AdDesign.empty(getAd().getAppId())) return;
        MobileAds.initialize(context, getAd().getAppId());
    }

    @Override
    protected void destroy() {
        super.destroy();
        if (bannerView != null) {
            // After this, isBanner reports false, so showBanner adds nothing until loadBanner runs
            // again.
            bannerView.destroy();
            bannerView = null;
        }
        if (interstitialAd != null) {
            // The interstitial is only dereferenced, so isInterstitial returns false and
            // showInterstitial does nothing until the next load.
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            // The rewarded ad is paused and destroyed with the current context before the
            // reference is cleared. loadRewarded repeats this for the old instance.
            rewardedAd.pause(getContext());
            rewardedAd.destroy(getContext());
            rewardedAd = null;
        }
    }

    @Override
    protected boolean isBanner() {
        // The banner counts as available as soon as loadBanner creates the view, before onAdLoaded
        // fires, unlike the interstitial and rewarded checks, which also need isLoaded.
        return bannerView != null;
    }

    @Override
    protected boolean isInterstitial() {
        // Beyond the object existing, interstitialAd.isLoaded() must also be true before the ad
        // counts as ready to show.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    protected boolean isRewarded() {
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    @Override
    protected void loadBanner(AdCallback adCallback) {
        // An early return leaves any earlier banner in place and loads nothing.
        if (AdDesign.empty(getAd().getAppId())
                || AdDesign.empty(getAd().getBannerId())) return;
        // Destroys the old banner before replacing it, so a reload does not leave the previous
        // view's listener live.
        if (bannerView != null) bannerView.destroy();
        bannerView = new AdView(getContext());
        // The size is fixed to the standard banner; AdBuilder offers no way to change it.
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(getAd().getBannerId());
        // Each listener captures this call's adCallback, so events go to the callback of the load
        // that created the view; with a null callback only the superclass handler runs.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (adCallback == null) return;
                adCallback.onClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adCallback == null) return;
                // For example, error code 3 reaches the callback as the text "onAdFailedToLoad:
                // 3".
                adCallback.onError("onAdFailedToLoad: " + errorCode);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adCallback == null) return;
                adCallback.onLoaded();
            }
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adCallback == null) return;
                adCallback.onClicked();
            }
        });
        bannerView.loadAd(buildAdRequest());
    }

    @Override
    protected void loadInterstitial(AdCallback adCallback) {
        if (AdDesign.empty(getAd().getAppId())
                || AdDesign.empty(getAd().getInterstitialId())) return;
        // Every call makes a new InterstitialAd, dropping any earlier one even if it is loading or
        // loaded.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getAd().getInterstitialId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (adCallback == null) return;
                adCallback.onClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adCallback == null) return;
                adCallback.onError("onAdFailedToLoad: " + errorCode);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adCallback == null) return;
                adCallback.onLoaded();
            }
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adCallback == null) return;
                adCallback.onClicked();
            }
        });
        interstitialAd.loadAd(buildAdRequest());
    }

    @Override
    protected void loadRewarded(AdCallback adCallback) {
        // Returning here keeps an existing rewardedAd and its listener untouched.
        if (AdDesign.empty(getAd().getAppId())
                || AdDesign.empty(getAd().getRewardedId())) return;
        if (rewardedAd != null) {
            rewardedAd.pause(getContext());
            rewardedAd.destroy(getContext());
        }
        // A fresh rewarded instance replaces the old one, which was already paused and destroyed
        // above.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getContext());
        // Opened, started and video-completed events are ignored; leaving the application is
        // reported as a click, and onCompleted fires from onRewarded, when the reward is granted.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (adCallback == null) return;
                adCallback.onError("onRewardedVideoAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (adCallback == null) return;
                adCallback.onClosed();
            }

            @Override
            public void onRewardedVideoCompleted() {}

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if (adCallback == null) return;
                adCallback.onClicked();
            }

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewardedVideoAdLoaded() {
                if (adCallback == null) return;
                adCallback.onLoaded();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (adCallback == null) return;
                adCallback.onCompleted();
            }
        });
        // The rewarded unit id is passed with each loadAd call instead of being set on the object.
        rewardedAd.loadAd(getAd().getRewardedId(), buildAdRequest());
        // resume(getContext()) runs right after loadAd on the same instance.
        rewardedAd.resume(getContext());
    }

    @Override
    protected void showBanner(ViewGroup view) {
        // With no banner created, the given parent is left unchanged.
        if (isBanner()) {
            // A banner already shown elsewhere is moved to the given parent, since a view may
            // have only one parent.
            if (bannerView.getParent() != null) ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            view.addView(bannerView);
        }
    }

    @Override
    protected void showInterstitial() {
        // Calling this before the ad has loaded does nothing, because isInterstitial also requires
        // isLoaded.
        if (isInterstitial()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void showRewarded() {
        // Like the interstitial, nothing is shown unless the rewarded video reports it has loaded.
        if (isRewarded()) {
            rewardedAd.show();
        }
    }
}
