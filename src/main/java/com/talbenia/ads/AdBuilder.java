/*
 * Holds ad settings in mutable fields: each setter stores its argument unchecked and returns the
 * same builder so calls chain, and the getters return the stored values.
 */
package com.talbenia.ads;

public class AdBuilder {

    /**
     * Defaults to AppLovinAdapter.class until setAdsClass replaces it, and null is stored as
     * given.
     */
    private Class<? extends AdDesign> adsClass = AppLovinAdapter.class;
    /**
     * Starts at 1; setAdsRatio stores any int, including zero or negatives.
     */
    private int adsRatio = 1;

    /**
     * These stay null until set; Admob passes each id to AdDesign.empty and skips setup or loading
     * when that returns true.
     */
    private String appId;
    private String appData;
    private String bannerId;
    private String interstitialId;
    private String rewardedId;

    public Class<? extends AdDesign> getAdsClass() {
        return adsClass;
    }

    public int getAdsRatio() {
        return adsRatio;
    }

    public String getAppData() {
        return appData;
    }

    public String getAppId() {
        return appId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getRewardedId() {
        return rewardedId;
    }

    public AdBuilder setAdsClass(Class<? extends AdDesign> adsClass) {
         this.adsClass = adsClass;
         return this;
    }

    public AdBuilder setAdsRatio(int adsRatio) {
            this.adsRatio = adsRatio;
        return this;
    }

    public AdBuilder setAppData(String appData) {
        this.appData = appData;
        return this;
    }

    public AdBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AdBuilder setBannerId(String bannerId) {
        this.bannerId = bannerId;
        return this;
    }

    public AdBuilder setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
        return this;
    }

    public AdBuilder setRewardedId(String rewardedId) {
        this.rewardedId = rewardedId;
        return this;
    }
}
