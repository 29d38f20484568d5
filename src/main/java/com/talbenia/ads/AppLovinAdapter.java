/*
 * Adapts the AppLovin SDK to the AdDesign base class for three ad kinds: banner, interstitial and
 * rewarded video. create initializes the SDK and passes the consent flag, and it needs to run
 * before any load, since every load calls into the SDK. Each load method builds or requests its ad
 * and reports load success or failure to the AdCallback it is given. The interstitial and rewarded
 * callbacks are also kept in fields, because close, click and completion events from the show
 * methods go back through them. The isBanner, isInterstitial and isRewarded checks only test
 * whether the matching field is non-null, and each show method does nothing while that check is
 * false.
 */
package com.talbenia.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

final class AppLovinAdapter extends AdDesign {
    /**
     * Made by loadBanner before its request is answered, so isBanner is already true while the
     * load is pending or after it has failed.
     */
    private AppLovinAdView bannerView;
    /**
     * Set only when an interstitial load succeeds, and nothing in this class resets it, so a
     * failed later load leaves the earlier ad in place for showInterstitial.
     */
    private AppLovinAd interstitialAd;
    /**
     * Created at the start of loadRewarded, so isRewarded is true as soon as a preload has begun,
     * not only once it has succeeded.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;

    /**
     * Kept from loadInterstitial so that the dialog listeners made later in showInterstitial
     * report close and click to the caller of the load.
     */
    private AdCallback interstitialCallback;
    private AdCallback rewardedCallback;

    AppLovinAdapter() {
        super(null);
    }

    @Override
    protected void create(Context context) {
        super.create(context);

        // The consent flag is read from the base class's isUseConsent and applied only once,
        // during create.
        AppLovinSdk.initializeSdk(context);

        AppLovinPrivacySettings.setHasUserConsent(isUseConsent(), context);
    }

    @Override
    protected void destroy() {
        // Only the banner view is released here; the interstitial ad and the rewarded object stay
        // in their fields.
        super.destroy();

        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    protected boolean isBanner() {
        return bannerView != null;
    }

    @Override
    protected boolean isInterstitial() {
        return interstitialAd != null;
    }

    @Override
    protected boolean isRewarded() {
        return rewardedAd != null;
    }

    @Override
    protected void loadBanner(final AdCallback adCallback) {
        // A second loadBanner destroys the earlier view before replacing it, but does not detach
        // it from whatever parent showBanner added it to.
        if (bannerView != null) {
            bannerView.destroy();
        }

        // The new view is not attached anywhere yet; showBanner adds it to a parent.
        bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, getContext());

        bannerView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                if (adCallback != null) {
                    adCallback.onLoaded();
                }
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                if (adCallback != null) {
                    adCallback.onError("failedToReceiveAd: " + errorCode);
                }
            }
        });

        bannerView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                if (adCallback != null) {
                    adCallback.onClicked();
                }
            }
        });

        // Both listeners are attached before the request starts, so the load result and any click
        // reach the callback.
        bannerView.loadNextAd();
    }

    @Override
    protected void loadInterstitial(final AdCallback adCallback) {
        // Stored before the request, and each call replaces the previous callback, so show events
        // always go to the most recent loadInterstitial caller.
        interstitialCallback = adCallback;

        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(
                AppLovinAdSize.INTERSTITIAL,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(final AppLovinAd ad) {
                        interstitialAd = ad;

                        if (adCallback != null) {
                            adCallback.onLoaded();
                        }
                    }

                    @Override
                    public void failedToReceiveAd(final int errorCode) {
                        if (adCallback != null) {
                            adCallback.onError("failedToReceiveAd: " + errorCode);
                        }
                    }
                }
        );
    }

    @Override
    protected void loadRewarded(final AdCallback adCallback) {
        rewardedCallback = adCallback;

        // Each load replaces the previous rewarded object with a new one, and that object is what
        // showRewarded later plays.
        rewardedAd = AppLovinIncentivizedInterstitial.create(getContext());

        rewardedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (adCallback != null) {
                    adCallback.onLoaded();
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (adCallback != null) {
                    adCallback.onError("failedToReceiveAd: " + errorCode);
                }
            }
        });
    }

    @Override
    protected void showBanner(ViewGroup parent) {
        // A banner already shown elsewhere is moved to the new parent.
        if (isBanner()) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // The parent is given no layout parameters here, so the view's own defaults apply.
            parent.addView(bannerView);
        }
    }

    @Override
    protected void showInterstitial() {
        if (isInterstitial()) {
            // A new dialog is built for each show, so its listeners always report to the current
            // interstitialCallback.
            AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getContext()), getContext());

            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {}

                @Override
                public void adHidden(AppLovinAd ad) {
                    // Hiding the dialog is the only close signal the interstitial sends, whether
                    // or not the user clicked the ad.
                    if (interstitialCallback != null) {
                        interstitialCallback.onClosed();
                    }
                }
            });

            adDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    if (interstitialCallback != null) {
                        interstitialCallback.onClicked();
                    }
                }
            });

            // The ad that is rendered is the one stored by the last successful loadInterstitial.
            adDialog.showAndRender(interstitialAd);
        }
    }

    @Override
    protected void showRewarded() {
        // Nothing is shown before loadRewarded has made the rewarded object.
        if (!isRewarded()) {
            return;
        }

        // Declining or a rejected reward is reported as a close, while quota and validation
        // failures are reported as errors. Completion is reported only through the playback
        // listener. The listener slot between the playback and click listeners is passed null.
        rewardedAd.show(getContext(), new AppLovinAdRewardListener() {
            @Override
            public void userDeclinedToViewAd(AppLovinAd ad) {
                if (rewardedCallback != null) {
                    // Declining to watch ends the flow without an error and without a completion.
                    rewardedCallback.onClosed();
                }
            }

            @Override
            public void userOverQuota(AppLovinAd ad, Map<String, String> map) {
                if (rewardedCallback != null) {
                    // The error text carries the ad's id number, not an error code.
                    rewardedCallback.onError("userOverQuota: " + ad.getAdIdNumber());
                }
            }

            @Override
            public void userRewardRejected(AppLovinAd ad, Map<String, String> map) {
                if (rewardedCallback != null) {
                    rewardedCallback.onClosed();
                }
            }

            // A verified reward sends no callback; completion is reported from the playback
            // listener below, only when the video was fully watched.
            @Override
            public void userRewardVerified(AppLovinAd ad, Map<String, String> map) {}

            @Override
            public void validationRequestFailed(AppLovinAd ad, int errorCode) {
                if (rewardedCallback != null) {
                    rewardedCallback.onError("validationRequestFailed: " + errorCode);
                }
            }
        }, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {}

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                // A partial view gives no completion, whatever percentViewed is; only the
                // fullyWatched flag is checked.
                if (rewardedCallback != null && fullyWatched) {
                    rewardedCallback.onCompleted();
                }
            }
        }, null, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                if (rewardedCallback != null) {
                    rewardedCallback.onClicked();
                }
            }
        });
    }
}
