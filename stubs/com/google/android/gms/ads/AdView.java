// Stand-in for the AdMob (Google Mobile Ads) SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A banner: a plain blue placeholder, about 50dp high, that says "Ad". */
public final class AdView extends TextView {

    private AdListener adListener;

    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1E88E5);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(50 * getResources().getDisplayMetrics().density)));
        setOnClickListener(view -> {
            if (loaded && adListener != null) adListener.onAdClicked();
        });
    }

    public void setAdSize(AdSize adSize) {
        // There is a single banner size here.
    }

    public void setAdUnitId(String adUnitId) {
        // There is no server, so the unit id is not used.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No size or unit id check; AdMob throws IllegalStateException when either is unset.
        loaded = MobileAds.initialized;
        if (adListener == null) return;
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            // 0: internal error, MobileAds.initialize was not called.
            adListener.onAdFailedToLoad(0);
        }
    }

    /** Destroys the banner; it no longer reports clicks. */
    public void destroy() {
        loaded = false;
    }
}
