/*
 * Adapts the com.facebook.ads library to AdDesign for banner, interstitial and rewarded-video ads.
 * Each load method reads its unit id from getAd() and creates a fresh SDK object, destroying the
 * old one first. It attaches a listener that forwards SDK events to the given AdCallback, then
 * starts an asynchronous load. The three fields are the only state: is* methods read them, show*
 * methods act only when the matching is* is true, and destroy releases every object and clears the
 * fields.
 */
package com.talbenia.ads;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public final class Facebook extends AdDesign {

    /**
     * Set by loadBanner and cleared by destroy; non-null as soon as the view is built, whether or
     * not an ad has arrived.
     */
    private AdView bannerView;

    /**
     * Replaced on every loadInterstitial, including the automatic reload after a dismissal.
     */
    private InterstitialAd interstitialAd;

    private RewardedVideoAd rewardedAd;

    /**
     * Instances are built reflectively by TalbeniaAds through this AdBuilder constructor, so its
     * signature must stay.
     */
    protected Facebook(AdBuilder builder) {
        super(builder);
    }

    /**
     * Each SDK object is destroyed and its field nulled, so every is* method returns false
     * afterwards until a new load.
     */
    @Override
    protected void destroy() {
        super.destroy();

        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    @Override
    protected boolean isBanner() {
        // Unlike the two methods below, this does not wait for a loaded ad; a banner view that is
        // still loading, or that failed, still counts.
        return bannerView != null;
    }

    @Override
    protected boolean isInterstitial() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    protected boolean isRewarded() {
        return rewardedAd != null && rewardedAd.isAdLoaded();
    }

    /**
     * Returns early on an empty banner id, leaving any earlier bannerView in place.
     */
    @Override
    protected void loadBanner(final AdCallback listener) {
        // sanity
        if (empty(getAd().getBannerId())) {
            return;
        }

        // in case banner is exists and recreated without destroy
        if (bannerView != null) {
            // The old view is released before the field is overwritten, so its SDK resources are
            // not left behind.
            bannerView.destroy();
        }

        // Uses the fixed 50dp-high banner size.
        bannerView = new AdView(getContext(), getAd().getBannerId(), AdSize.BANNER_HEIGHT_50);

        // listener
        bannerView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    // The message carries the SDK's code and text, such as "onError: <code> -
                    // <message>".
                    listener.onError("onError: " + adError.getErrorCode() + " - " + adError.getErrorMessage());
                }
            }

            // Impressions are not forwarded to the callback.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Returns immediately; the result arrives later through the listener above.
        bannerView.loadAd();
    }

    @Override
    protected void loadInterstitial(final AdCallback listener) {
        // sanity
        if (empty(getAd().getInterstitialId())) {
            return;
        }

        // Releases the previous interstitial, including the one just dismissed when called from
        // onInterstitialDismissed.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        // instance of interstitialAd
        interstitialAd = new InterstitialAd(getContext(), getAd().getInterstitialId());

        // listener
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onError("onError: " + adError.getErrorCode() + " - " + adError.getErrorMessage());
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The caller hears onClosed first; the next interstitial is then loaded with the
                // same listener.
                if (listener != null) {
                    listener.onClosed();
                }

                loadInterstitial(listener);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    @Override
    protected void loadRewarded(final AdCallback listener) {
        // sanity
        if (empty(getAd().getRewardedId())) {
            return;
        }

        // Releases any previous rewarded ad before replacing it.
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }

        // instance of rewardedAd
        rewardedAd = new RewardedVideoAd(getContext(), getAd().getRewardedId());

        // listener
        rewardedAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onError("onError: " + adError.getErrorCode() + " - " + adError.getErrorMessage());
                }
            }

            // Closing and completion are separate events; a user who closes early gets onClosed
            // without onCompleted.
            @Override
            public void onRewardedVideoClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });

        rewardedAd.loadAd();
    }

    @Override
    protected void showBanner(@NonNull ViewGroup parent) {
        // Shows only once a view exists, even if its ad is still loading.
        if (isBanner()) {
            // A banner already shown elsewhere is moved to the new parent.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // Detaching first is required; Android's addView throws IllegalStateException for a
            // child that already has a parent.
            parent.addView(bannerView);
        }
    }

    @Override
    protected void showInterstitial() {
        // Does nothing unless the SDK reports a loaded ad.
        if (isInterstitial()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void showRewarded() {
        // Does nothing unless the SDK reports a loaded ad.
        if (isRewarded()) {
            rewardedAd.show();
        }
    }
}
