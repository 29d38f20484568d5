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

    private AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        // Request non-personalized ads when consent is not given
        if (!isUseConsent()) {
            extras.putString("npa", "1");
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        // Keep the extras bundle attached through addNetworkExtrasBundle, or the non-personalized
        // flag never reaches the request.
        return builder.d();
    }

    @Override
    protected void create(Context context) {
        super.create(context);
        // Without an app id, the SDK is not initialised and every load method returns early for
        // the same reason.
        if (AdDesign.empty(getAd().getAppId())) return;
        MobileAds.b(context, getAd().getAppId());
    }

    @Override
    protected void destroy() {
        super.destroy();
        if (bannerView != null) {
            bannerView.a();
            bannerView = null;
        }
        // Only the reference is dropped. Nothing is called on the interstitial before it is
        // cleared.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            // The rewarded ad gets z and x with the current context before the reference is
            // cleared. loadRewarded repeats this for the old instance.
            rewardedAd.z(getContext());
            rewardedAd.x(getContext());
            rewardedAd = null;
        }
    }

    @Override
    protected boolean isBanner() {
        // A banner counts as available once created, even if it has not finished loading.
        return bannerView != null;
    }

    @Override
    protected boolean isInterstitial() {
        // Beyond the object existing, interstitialAd.b() must also be true before the ad counts as
        // ready to show.
        return interstitialAd != null && interstitialAd.b();
    }

    @Override
    protected boolean isRewarded() {
        return rewardedAd != null && rewardedAd.u();
    }

    @Override
    protected void loadBanner(AdCallback adCallback) {
        if (AdDesign.empty(getAd().getAppId())
                || AdDesign.empty(getAd().getBannerId())) return;
        // Calls a() on the old banner before replacing it, so a reload does not leave the previous
        // view's listener live.
        if (bannerView != null) bannerView.a();
        bannerView = new AdView(getContext());
        bannerView.setAdSize(AdSize.j);
        bannerView.setAdUnitId(getAd().getBannerId());
        bannerView.setAdListener(new AdListener() {
            @Override
            public void f() {
                super.f();
                // A null callback is allowed, and every listener event then returns without
                // reporting.
                if (adCallback == null) return;
                adCallback.onClosed();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (adCallback == null) return;
                adCallback.onError("onAdFailedToLoad: " + i);
            }
            @Override
            public void j() {
                super.j();
                if (adCallback == null) return;
                adCallback.onLoaded();
            }
            @Override
            public void k() {
                super.k();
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
        // Each call makes a new interstitial, and the previous instance is dropped without any
        // call on it.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getAd().getInterstitialId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void f() {
                super.f();
                if (adCallback == null) return;
                adCallback.onClosed();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (adCallback == null) return;
                adCallback.onError("onAdFailedToLoad: " + i);
            }
            @Override
            public void j() {
                super.j();
                if (adCallback == null) return;
                adCallback.onLoaded();
            }
            @Override
            public void k() {
                super.k();
                if (adCallback == null) return;
                adCallback.onClicked();
            }
        });
        interstitialAd.loadAd(buildAdRequest());
    }

    @Override
    protected void loadRewarded(AdCallback adCallback) {
        if (AdDesign.empty(getAd().getAppId())
                || AdDesign.empty(getAd().getRewardedId())) return;
        if (rewardedAd != null) {
            rewardedAd.z(getContext());
            rewardedAd.x(getContext());
        }
        // A fresh rewarded instance replaces the old one, which was already given z and x above.
        rewardedAd = MobileAds.a(getContext());
        // Only failure, close, click, load and reward reach the callback. The other listener
        // events are deliberately empty.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void A() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if (adCallback == null) return;
                adCallback.onError("onRewardedVideoAdFailedToLoad: " + i);
            }

            @Override
            public void m0() {
                if (adCallback == null) return;
                adCallback.onClosed();
            }

            @Override
            public void onRewardedVideoCompleted() {}

            @Override
            public void q0() {
                if (adCallback == null) return;
                adCallback.onClicked();
            }

            @Override
            public void s0() {}

            @Override
            public void w0() {
                if (adCallback == null) return;
                adCallback.onLoaded();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (adCallback == null) return;
                adCallback.onCompleted();
            }
        });
        rewardedAd.loadAd(getAd().getRewardedId(), buildAdRequest());
        // w(getContext()) runs right after loadAd on the same instance.
        rewardedAd.w(getContext());
    }

    @Override
    protected void showBanner(ViewGroup view) {
        if (isBanner()) {
            // A banner already shown elsewhere is moved to the given parent, since a view may
            // have only one parent.
            if (bannerView.getParent() != null) ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            view.addView(bannerView);
        }
    }

    @Override
    protected void showInterstitial() {
        if (isInterstitial()) {
            interstitialAd.i();
        }
    }

    @Override
    protected void showRewarded() {
        if (isRewarded()) {
            rewardedAd.show();
        }
    }
}
