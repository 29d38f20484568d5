/*
 * Adapts the com.startapp library to AdDesign for banner, interstitial and rewarded-video ads. The
 * app id from getAd() is the only id it uses. create initialises the SDK with that id, turns off
 * its splash and automatic interstitials, and passes consent. The two full-screen ads are
 * StartAppAd objects, each loaded with a listener that reports loaded or failed. Their close and
 * click events arrive only through the listener given in showAd, so each load method stores its
 * AdCallback in a field for the matching show method to use.
 */
package com.talbenia.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public final class StartApp extends AdDesign {

    private Banner banner;

    private StartAppAd interstitialAd;

    /**
     * Callback from the latest loadInterstitial. It is stored even when that call returns early,
     * and showInterstitial reports close and click through it.
     */
    private AdCallback interstitialCallback;

    private StartAppAd rewardedAd;

    /**
     * Callback from the latest loadRewarded, used by showRewarded's display listener in the same
     * way.
     */
    private AdCallback rewardedCallback;

    /**
     * Instances are built reflectively by TalbeniaAds through this AdBuilder constructor, so its
     * signature must stay.
     */
    protected StartApp(AdBuilder builder) {
        super(builder);
    }

    /**
     * super.create runs first so that getContext and getAd are available. On an empty app id the
     * SDK is never initialised, and every load method bails out on the same check.
     */
    @Override
    protected void create(@NonNull Context context) {
        super.create(context);

        // sanity
        if (empty(getAd().getAppId())) {
            return;
        }

        // initialize
        StartAppSDK.init(((Activity) context), getAd().getAppId(), false);

        // disable SplashAd
        StartAppAd.disableSplash();

        // disable auto interstitial
        StartAppAd.disableAutoInterstitial();

        // consent
        StartAppSDK.setUserConsent(context, "pas", getTimeConsent(), isUseConsent());
    }

    /**
     * Only the two full-screen ads are dropped. The banner and both stored callbacks stay, so
     * isBanner can still return true.
     */
    @Override
    protected void destroy() {
        super.destroy();

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    protected boolean isBanner() {
        return banner != null;
    }

    @Override
    protected boolean isInterstitial() {
        // True only after the SDK reports the ad ready, so showInterstitial is a no-op before
        // that.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    protected boolean isRewarded() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * Builds the banner view; it counts as available for isBanner as soon as it exists.
     */
    @Override
    protected void loadBanner(final AdCallback listener) {
        // sanity
        if (empty(getAd().getAppId())) {
            return;
        }

        try {
            // Prefers the Activity constructor and falls back to the plain Context one when
            // getContext is not an Activity.
            banner = new Banner((Activity) getContext());
        } catch (ClassCastException exception) {
            banner = new Banner(getContext());
        }

        // Ads TAG/subId
        banner.setAdTag(getContext().getPackageName());

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                if (listener != null) {
                    // The failure text is the view's toString, not an SDK error message.
                    listener.onError("onFailedToReceiveAd: " + view.toString());
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
    }

    @Override
    protected void loadInterstitial(final AdCallback listener) {
        // keep callback for showInterstitial()
        interstitialCallback = listener;

        // sanity
        if (empty(getAd().getAppId())) {
            return;
        }

        // instance of interstitialAd
        interstitialAd = new StartAppAd(getContext());

        // load
        interstitialAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (listener != null) {
                    listener.onError("onFailedToReceiveAd: " + ad.getErrorMessage());
                }
            }
        });
    }

    @Override
    protected void loadRewarded(final AdCallback listener) {
        // keep callback for showRewarded()
        rewardedCallback = listener;

        // sanity
        if (empty(getAd().getAppId())) {
            return;
        }

        // instance of rewardedAd
        rewardedAd = new StartAppAd(getContext());

        // listener
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });

        // load
        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (listener != null) {
                    listener.onError("onFailedToReceiveAd: " + ad.getErrorMessage());
                }
            }
        });
    }

    /**
     * Same detach-then-add as the other adapter; addView rejects a view that still has a parent.
     */
    @Override
    protected void showBanner(@NonNull ViewGroup parent) {
        if (isBanner()) {
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            parent.addView(banner);
        }
    }

    @Override
    protected void showInterstitial() {
        if (isInterstitial()) {
            // adHidden becomes onClosed and adClicked becomes onClicked on the stored callback;
            // displayed and not-displayed events are ignored.
            interstitialAd.showAd(getContext().getPackageName(), new AdDisplayListener() {

                @Override
                public void adHidden(Ad ad) {
                    if (interstitialCallback != null) {
                        interstitialCallback.onClosed();
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {

                }

                @Override
                public void adNotDisplayed(Ad ad) {

                }

                @Override
                public void adClicked(Ad ad) {
                    if (interstitialCallback != null) {
                        interstitialCallback.onClicked();
                    }
                }
            });
        }
    }

    @Override
    protected void showRewarded() {
        if (isRewarded()) {
            // Close and click go to rewardedCallback here; completion was already wired through
            // the video listener set in loadRewarded.
            rewardedAd.showAd(getContext().getPackageName(), new AdDisplayListener() {

                @Override
                public void adHidden(Ad ad) {
                    if (rewardedCallback != null) {
                        rewardedCallback.onClosed();
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {

                }

                @Override
                public void adNotDisplayed(Ad ad) {

                }

                @Override
                public void adClicked(Ad ad) {
                    if (rewardedCallback != null) {
                        rewardedCallback.onClicked();
                    }
                }
            });
        }
    }
}
