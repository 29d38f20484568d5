// Stand-in for the AppLovin SDK class of the same name, written for this library's tests and
// example (the real SDK is not available here).
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** A banner: a plain teal placeholder, about 50dp high, that says "Ad". */
public final class AppLovinAdView extends TextView {

    private AppLovinAdLoadListener loadListener;

    private AppLovinAdClickListener clickListener;

    /** The loaded ad, or null. */
    private AppLovinAd ad;

    /**
     * Ignores adSize: always loads a BANNER and shows fixed "Ad" text, where the SDK renders the
     * received ad at the given size.
     */
    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF00897B);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(50 * getResources().getDisplayMetrics().density)));
        setOnClickListener(view -> {
            if (ad != null && clickListener != null) clickListener.adClicked(ad);
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(AppLovinAdSize.BANNER,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd received) {
                        ad = received;
                        if (loadListener != null) loadListener.adReceived(received);
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        ad = null;
                        if (loadListener != null) loadListener.failedToReceiveAd(errorCode);
                    }
                });
    }

    /** Drops the loaded ad; the banner no longer reports clicks. */
    public void destroy() {
        ad = null;
    }
}
