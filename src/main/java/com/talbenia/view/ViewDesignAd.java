/*
 * Abstract base view that owns a TalbeniaAds instance and splits its area into a banner strip and
 * a FrameLayout, returned by getFrame, that takes the rest. initialize creates the ads object from
 * XML attributes, and onCreate builds the layout and starts loading banner, interstitial and
 * rewarded ads. onConfigurationChanged reloads the ads and onDestroy releases them. The two
 * AdCallback fields chain the formats: a closed interstitial may lead to the rewarded dialog, and
 * a completed rewarded ad empties the banner strip.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talbenia.ads.AdCallback;
import com.talbenia.ads.TalbeniaAds;
import com.talbenia.sdk.Helper;

public abstract class ViewDesignAd extends ViewDesign {

    private FrameLayout frame;
    private TalbeniaAds ads;
    private RelativeLayout bannerContainer;
    /**
     * After an interstitial closes, offers the rewarded ad when ads.isRewarded reports true.
     */
    private AdCallback interstitialCallback = new AdCallback() {
        @Override
        public void onClosed() {
            if (ads.isRewarded()) {
                ads.showRewardedDialog();
            }
        }
    };
    /**
     * A finished rewarded ad removes the views inside the banner container; the container itself
     * stays in the layout.
     */
    private AdCallback rewardedCallback = new AdCallback() {
        @Override
        public void onCompleted() {
            bannerContainer.removeAllViews();
        }
    };

    public ViewDesignAd(Context context) {
        super(context);
    }

    public ViewDesignAd(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }

    public ViewDesignAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalbeniaAds ads() {
        return this.ads;
    }

    protected FrameLayout getFrame() {
        return this.frame;
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyleAttr) {
        // Ad settings are read from the same XML attributes and style as the view itself.
        this.ads = new TalbeniaAds(getContext());
        this.ads.setXml(attrs, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        // The banner is reloaded with a null callback and shown again in the same container.
        // Interstitial and rewarded ads are reloaded with the same callbacks as in onCreate.
        if (this.ads.isBanner()) {
            this.ads.loadBanner(null);
            this.ads.showBanner(this.bannerContainer);
        }
        this.ads.loadInterstitial(this.interstitialCallback);
        this.ads.loadRewarded(this.rewardedCallback);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        if (getId() == 0) {
            Helper.assignId(this);
        }

        this.frame = new FrameLayout(getContext());
        this.bannerContainer = new RelativeLayout(getContext());
        this.bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // ads.create runs before any load call.
        this.ads.create(getContext());
        // The banner is loaded whether or not isBanner is true; only coloring the container and
        // showing the banner depend on it.
        this.ads.loadBanner(null);
        if (this.ads.isBanner()) {
            this.bannerContainer.setBackgroundColor(this.ads.getBannerColor());
            this.ads.showBanner(this.bannerContainer);
        }

        // The container needs an id because the frame's BELOW or ABOVE rule refers to it.
        Helper.assignId(this.bannerContainer);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only Gravity.TOP puts the banner at the top; any other value puts it at the bottom.
        if (this.ads.getBannerGravity() == Gravity.TOP) {
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(this.bannerContainer, bannerParams);

        // The frame is stretched to the edge opposite the banner and stops at the banner. Example:
        // with TOP, the frame is aligned to the parent's bottom and placed below the banner, so it
        // fills the space from under the banner to the bottom.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (this.ads.getBannerGravity() == Gravity.TOP) {
            frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            frameParams.addRule(RelativeLayout.BELOW, this.bannerContainer.getId());
        } else {
            frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            frameParams.addRule(RelativeLayout.ABOVE, this.bannerContainer.getId());
        }
        addView(this.frame, frameParams);
        this.ads.loadInterstitial(this.interstitialCallback);
        this.ads.loadRewarded(this.rewardedCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ads are released after the base class teardown has run.
        this.ads.destroy();
    }
}
