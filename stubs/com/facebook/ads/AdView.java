// Stand-in for the Facebook Audience Network SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A banner: a plain purple placeholder, about 50dp high, that says "Ad". */
public final class AdView extends TextView implements Ad {

    private AdListener adListener;

    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF5E35B1);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(50 * getResources().getDisplayMetrics().density)));
        setOnClickListener(view -> {
            if (loaded && adListener != null) adListener.onAdClicked(this);
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = true;
        // Never fails or logs an impression here, unlike Audience Network.
        if (adListener != null) adListener.onAdLoaded(this);
    }

    /** Drops the loaded ad; the banner no longer reports clicks. */
    public void destroy() {
        loaded = false;
    }
}
