/*
 * Base of one ad network adapter. The shared AdBuilder holds the ids, create() supplies the
 * Context that the load and show methods use, and setConsent() records whether consent is given
 * and when. Subclasses report which formats are ready and load each format with an AdCallback
 * before showing it.
 */
package com.talbenia.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.talbenia.sdk.Helper;

/**
 * One ad network behind the banner, interstitial and rewarded trio, set up from an AdBuilder.
 */
public abstract class AdDesign {

    private final AdBuilder ad;
    private Context context;
    private boolean useConsent;
    private long timeConsent;

    protected AdDesign(AdBuilder ad) {
        this.ad = ad;
    }

    protected AdBuilder getAd() {
        return ad;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Must run before any load or show; getContext() returns null until then.
     */
    protected void create(Context context) {
        this.context = context;
    }

    protected void destroy() {
    }

    /**
     * Overwrites both values on each call; only the two getters below read them.
     */
    protected void setConsent(boolean use, long time) {
        useConsent = use;
        timeConsent = time;
    }

    protected boolean isUseConsent() {
        return useConsent;
    }

    protected long getTimeConsent() {
        return timeConsent;
    }

    protected static boolean empty(String text) {
        return Helper.empty(text);
    }

    protected abstract boolean isBanner();

    protected abstract boolean isInterstitial();

    protected abstract boolean isRewarded();

    protected abstract void loadBanner(AdCallback adCallback);

    protected abstract void loadInterstitial(AdCallback adCallback);

    protected abstract void loadRewarded(AdCallback adCallback);

    protected abstract void showBanner(ViewGroup parent);

    protected abstract void showInterstitial();

    protected abstract void showRewarded();
}
