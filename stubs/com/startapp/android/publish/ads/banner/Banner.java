// Stand-in for the StartApp SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * A banner: a plain orange placeholder, about 50dp high, that says "Ad". It loads itself when
 * attached to a window.
 */
public final class Banner extends TextView {

    private BannerListener bannerListener;

    private boolean loaded;

    public Banner(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFA726);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(50 * getResources().getDisplayMetrics().density)));
        setOnClickListener(view -> {
            if (loaded && bannerListener != null) bannerListener.onClick(this);
        });
    }

    public void setAdTag(String adTag) {
        // There is no server, so the tag is not used.
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) return;
        new StartAppAd(getContext()).loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                loaded = true;
                if (bannerListener != null) bannerListener.onReceiveAd(Banner.this);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (bannerListener != null) bannerListener.onFailedToReceiveAd(Banner.this);
            }
        });
    }
}
