package com.talbenia.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talbenia.lib.R;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage:
 * <ul>
 * <li>{@link #add(AdBuilder)} to add AdBuilder. The added AdBuilders are used in turn.</li>
 * <li>{@link #create(Context)} to create AdBuilder. Call this method after all AdBuilder added.</li>
 * <li>{@link #isBanner()}, {@link #isInterstitial()} and {@link #isRewarded()} to check Ads availability.</li>
 * <li>{@link #loadBanner(AdCallback)}, {@link #loadInterstitial(AdCallback)} and {@link #loadRewarded(AdCallback)} to load Ads.</li>
 * <li>{@link #showBanner(ViewGroup)}, {@link #showInterstitial()} and {@link #showRewarded()} to show Ads.</li>
 * <li>{@link #destroy()} to destroy Ads.</li>
 * </ul>
 */
public class TalbeniaAds extends AdDesign {

    /**
     * User didn't agree/disagree Ads.
     *
     * @see TalbeniaAds#lastConsent(Context)
     */
    public static final int CONSENT_ASK = 0;

    /**
     * User agree to show personal Ads.
     *
     * @see TalbeniaAds#lastConsent(Context)
     */
    public static final int CONSENT_YES = 1;

    /**
     * User didn't agree to show personal Ads.
     *
     * @see TalbeniaAds#lastConsent(Context)
     */
    public static final int CONSENT_NO = 2;

    /**
     * SharedPreferences value - the user consent.
     */
    private static final String KEY_CONSENT_USE = TalbeniaAds.class.getName() + ".consent.use";

    /**
     * SharedPreferences value - the last consent asked time.
     */
    private static final String KEY_CONSENT_TIME = TalbeniaAds.class.getName() + ".consent.time";

    /**
     * SharedPreferences value - the total Ads called.
     */
    private static final String KEY_AD_COUNT = TalbeniaAds.class.getName() + ".ad.count";

    /**
     * SharedPreferences value - the total Interstitial called.
     */
    private static final String KEY_INTERSTITIAL_COUNT = TalbeniaAds.class.getName() + ".ad.interstitial.count";

    /**
     * SharedPreferences value - Interstitial is shown or not.
     */
    private static final String KEY_INTERSTITIAL_SHOWN = TalbeniaAds.class.getName() + ".ad.interstitial.shown";

    /**
     * SharedPreferences value - Rewarded is completed or not.
     */
    private static final String KEY_REWARDED_COMPLETED = TalbeniaAds.class.getName() + ".ad.rewarded.completed";

    /**
     * Design used on every fifth Ads count.
     */
    private @NonNull final AdDesign fallbackDesign = new AppLovinAdapter();

    /**
     * Context set from constructor.
     */
    private @NonNull final Context context;

    /**
     * SharedPreferences will be initialized in constructor and used to keep/get the consent time.
     */
    private @NonNull final SharedPreferences prefs;

    /**
     * List of AdBuilder, chosen in turn by the Ads count.
     */
    private @NonNull final List<AdBuilder> builders = new ArrayList<>();

    /**
     * The currently use AdBuilder.
     */
    private @Nullable AdDesign currentDesign;

    /**
     * @see #setBannerColor(int)
     */
    @ColorInt private int bannerColor;

    /**
     * @see #setBannerGravity(int)
     */
    private int bannerGravity;

    /**
     * @see #setInterstitialEvery(int)
     */
    private int interstitialEvery;

    /**
     * @see #setLangAvailable(String)
     */
    private @Nullable String langAvailable;

    /**
     * @see #setLangUnavailable(String)
     */
    private @Nullable String langUnavailable;

    /**
     * Create Ads.
     *
     * @param context Context
     */
    public TalbeniaAds(@NonNull Context context) {
        // The parent is given an empty AdBuilder because this class only forwards calls to
        // currentDesign. It keeps its own builder list, filled through add() and setXml().
        super(new AdBuilder());
        this.context = context;
        // The application context is used so the preferences object does not hold on to an
        // Activity. The static initialize() and lastConsent() methods read the same default
        // preferences file.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The constructor throws IllegalStateException when the hash of the applovin.sdk.key
        // meta-data value differs from the expected constant. A missing package is ignored and
        // construction goes on.
        try {
            // prevent developer to replace applovin.sdk.key
            String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("applovin.sdk.key");
            if (!"FuinJVWMhwEYRIMvljBOCA".equals(Helper.md5(appId))) {
                throw new IllegalStateException("You are not allowed to replace applovin.sdk.key in AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        // black by default
        bannerColor = Color.BLACK;

        // bottom by default
        bannerGravity = Gravity.BOTTOM;

        // the default value is every 10 calls
        interstitialEvery = 10;

        // the default value is from strings.xml
        langAvailable    = context.getString(R.string.talbenia_ads_available);
        // These defaults can later be replaced by the setters or by setXml(). A null set
        // afterwards is passed to the dialog as it is.
        langUnavailable = context.getString(R.string.talbenia_ads_unavailable);
    }

    /**
     * Simple helper method for automatically add enclosing package name in the string.
     *
     * @param className The class name, it can relative to the com.talbenia package.
     *                  For example .ads.Facebook will be interpreted as com.talbenia.ads.Facebook.
     * @return String
     */
    private String resolveClassName(@Nullable String className) {
        // sanity
        if (className == null) {
            // Null is passed straight through, so Class.forName in setXml() receives null and the
            // surrounding catch logs the failure.
            return null;
        }

        // when the classname is not starts with a leading dot
        if (!className.startsWith(".")) {
            return className;
        }

        // For example, ".ads.Facebook" becomes "com.talbenia.ads.Facebook". Names without a
        // leading dot are used unchanged.
        return "com.talbenia" + className;
    }

    /**
     * Select AdBuilder by the Ads count.
     *
     * @return AdBuilder
     */
    private AdDesign chooseDesign() {
        // sanity
        if (builders.size() == 0) {
            // With no builders added there is no design at all, not even the fallback. create()
            // then returns early and every is/load/show call does nothing.
            return null;
        }

        // Ads count to be chosen
        int adCount = prefs.getInt(KEY_AD_COUNT, 0);

        // every 5 show Applovin
        if (adCount % 5 == 0) {
            // Counts 0, 5, 10 and so on always use fallbackDesign, whatever builders were added.
            // The count only changes in initialize(), so one design holds until initialize() runs
            // again.
            return fallbackDesign;
        }

        // the subtract is for every 5 we show Applovin
        AdBuilder builder = builders.get((adCount - (adCount / 5)) % builders.size());

        // The pick skips the slots taken by the fallback, so the list is walked without gaps. For
        // example, with adCount 7 and 3 builders, (7 - 1) % 3 = 0 selects the first entry. With
        // adCount 8 it selects the second.
        try {
            // The ads class must declare a constructor taking a single AdBuilder, which may be
            // non-public. If that lookup or the instantiation fails, the error is logged and null
            // is returned, as with no builders.
            Constructor<? extends AdDesign> constructor = builder.getAdsClass().getDeclaredConstructor(AdBuilder.class);
            constructor.setAccessible(true);

            return constructor.newInstance(builder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Remember all builders will be called sequentially.
     * Every call increases the Ads count.
     *
     * @param context Context to read consent value from {@link SharedPreferences#getInt(String, int)}
     * @see #initialize(Context, int)
     */
    public static void initialize(@NonNull Context context) {
        // The stored consent is kept, and so is its time.
        initialize(context, lastConsent(context));
    }

    /**
     * @param context Context
     * @param consent Set the consent time.
     *                It will possibly has new consent time.
     *                If lastConsent() does not match with consent() the time will be current time.
     *                Else it will use the already saved time.
     * @see #lastConsent(Context)
     */
    public static void initialize(@NonNull Context context, int consent) {
        // access to global default (shared) preferences, no style and mode is important
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // to check if lastConsent() did change
        int lastConsent = lastConsent(context);

        // save defaults value
        prefs.edit()
            .putInt(KEY_CONSENT_USE, consent) // set last consent preference
            .putLong(KEY_CONSENT_TIME, lastConsent == consent ? prefs.getLong(KEY_CONSENT_TIME, 0L) : System.currentTimeMillis())
            .putInt(KEY_AD_COUNT, prefs.getInt(KEY_AD_COUNT, 0) + 1)
            .putInt(KEY_INTERSTITIAL_COUNT, 0)
            .putBoolean(KEY_INTERSTITIAL_SHOWN, false)
            .putBoolean(KEY_REWARDED_COMPLETED, false)
            .apply();
    }

    /**
     * @param context Context
     * @return {@link #CONSENT_ASK}, {@link #CONSENT_YES}, {@link #CONSENT_NO}.
     */
    public static int lastConsent(@NonNull Context context) {
        //access to global default (shared) preferences, no style and mode is important
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // A never-initialized install reads as "ask".
        return prefs.getInt(KEY_CONSENT_USE, CONSENT_ASK);
    }

    /**
     * Helper method for auto configuration using AdBuilder design.
     * The AdBuilder will be added multiple times depending on {@link AdBuilder#getAdsRatio()}.
     *
     * @param builder A new AdBuilder part of different builders added for Ads to use in turn.
     * @see #create(Context)
     */
    public void add(@Nullable AdBuilder builder) {
        // sanity
        if (builder == null) {
            // A null builder is silently ignored.
            return;
        }

        // Simply adding AdBuilder multiple times will increases the ratio (i.e. share Facebook)
        for (int i = 0; i < builder.getAdsRatio(); i++) {
            // The builder is added once per ratio unit, so a ratio of 3 gives three slots in the
            // rotation. A ratio of zero or less adds nothing.
            builders.add(builder);
        }
    }

    @Override
    public void create(@NonNull Context context) {
        // Design selection happens here, not in the constructor, so all add() and setXml() calls
        // must come before create().
        super.create(context);

        // choose a design by the Ads count
        currentDesign = chooseDesign();

        // sanity
        if (currentDesign == null) {
            // Without a design, consent is not passed on and nothing is created.
            return;
        }

        // pass the consent to the chosen design
        currentDesign.setConsent(lastConsent(context) != CONSENT_NO, prefs.getLong(KEY_CONSENT_TIME, 0L));

        // the rest
        currentDesign.create(context);
    }

    @Override
    public void destroy() {
        super.destroy();

        // sanity
        if (currentDesign == null) {
            return;
        }

        // the rest
        currentDesign.destroy();
    }

    @ColorInt
    public int getBannerColor() {
        return bannerColor;
    }

    public int getBannerGravity() {
        return bannerGravity;
    }

    @Override
    public boolean isBanner() {
        // sanity
        if (currentDesign == null) {
            return false;
        }

        // the rest
        return currentDesign.isBanner() && !isRewardedCompleted();
    }

    @Override
    public boolean isInterstitial() {
        // sanity
        if (currentDesign == null) {
            return false;
        }

        // the rest
        return currentDesign.isInterstitial() && !isRewardedCompleted();
    }

    @Override
    public boolean isRewarded() {
        // sanity
        if (currentDesign == null) {
            return false;
        }

        // the rest
        return currentDesign.isRewarded() && !isRewardedCompleted();
    }

    public boolean isRewardedCompleted() {
        // The Rewarded is completed
        return prefs.getBoolean(KEY_REWARDED_COMPLETED, false);
    }

    @Override
    public void loadBanner(@Nullable AdCallback listener) {
        // sanity
        if (currentDesign == null) {
            return;
        }

        // the rest
        currentDesign.loadBanner(new AdCallback() {

            @Override
            public void onClicked() {
                super.onClicked();

                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onClosed() {
                super.onClosed();

                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);

                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onLoaded() {
                super.onLoaded();

                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    @Override
    public void loadInterstitial(@Nullable AdCallback listener) {
        // sanity
        if (currentDesign == null) {
            return;
        }

        // the rest
        currentDesign.loadInterstitial(new AdCallback() {

            @Override
            public void onClicked() {
                super.onClicked();

                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onClosed() {
                super.onClosed();

                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);

                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onLoaded() {
                super.onLoaded();

                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    @Override
    public void loadRewarded(@Nullable AdCallback listener) {
        // sanity
        if (currentDesign == null) {
            return;
        }

        // the rest
        currentDesign.loadRewarded(new AdCallback() {

            @Override
            public void onClicked() {
                super.onClicked();

                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onClosed() {
                super.onClosed();

                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                // Rewarded is completed
                // reset the consent to ask
                prefs.edit().putBoolean(KEY_REWARDED_COMPLETED, true).putInt(KEY_CONSENT_USE, CONSENT_ASK).apply();

                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);

                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onLoaded() {
                super.onLoaded();

                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    /**
     * Default background color for banner.
     *
     * @param color Color
     */
    public void setBannerColor(@ColorInt int color) {
        bannerColor = color;
    }

    /**
     * Default banner position top or bottom.
     *
     * @param gravity Gravity
     */
    public void setBannerGravity(int gravity) {
        bannerGravity = gravity;
    }

    /**
     * Call {@link #showInterstitial()} every how many calls.
     *
     * @param every int
     * @see #showInterstitialEvery()
     */
    public void setInterstitialEvery(int every) {
        interstitialEvery = every;
    }

    /**
     * @param available String
     * @see #showRewardedDialog()
     */
    public void setLangAvailable(@Nullable String available) {
        langAvailable = available;
    }

    /**
     * @param unavailable String
     * @see #showRewardedDialog()
     */
    public void setLangUnavailable(@Nullable String unavailable) {
        langUnavailable = unavailable;
    }

    /**
     * Configure from XML attributes.
     *
     * @param attrs AttributeSet
     * @param defStyle Default style
     */
    public void setXml(@Nullable AttributeSet attrs, @AttrRes int defStyle) {
        // sanity
        if (!Theme.available(attrs, defStyle)) {
            return;
        }

        // custom dataset
        Theme xml = new Theme(context, attrs, defStyle, R.styleable.TalbeniaAds, R.styleable.TalbeniaAds_talbeniaAds);

        // default color
        setBannerColor(xml.getColor(R.styleable.TalbeniaAds_bannerColor, bannerColor));

        // default gravity
        setBannerGravity(xml.getInteger(R.styleable.TalbeniaAds_bannerGravity, bannerGravity));

        // default interstitialEvery
        setInterstitialEvery(xml.getInteger(R.styleable.TalbeniaAds_interstitialEvery, interstitialEvery));

        // ads setup (single)
        if (xml.hasValue(R.styleable.TalbeniaAds_adsClass)) {
            // A bad or unknown class name is only logged, so the single builder is skipped without
            // stopping the list setup below.
            try {
                // the nested class
                Class adsClass = Class.forName(resolveClassName(xml.getString(R.styleable.TalbeniaAds_adsClass)));
                int adsRatio   = xml.getInt(R.styleable.TalbeniaAds_adsRatio, 1);

                AdBuilder adsBuilder = new AdBuilder()
                    .setAdsClass(adsClass)
                    .setAdsRatio(adsRatio)
                    .setAppId(xml.getString(R.styleable.TalbeniaAds_appId))
                    .setAppData(xml.getString(R.styleable.TalbeniaAds_appData))
                    .setBannerId(xml.getString(R.styleable.TalbeniaAds_bannerId))
                    .setInterstitialId(xml.getString(R.styleable.TalbeniaAds_interstitialId))
                    .setRewardedId(xml.getString(R.styleable.TalbeniaAds_rewardedId));

                add(adsBuilder);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // ads setup (list)
        if (xml.hasValue(R.styleable.TalbeniaAds_adsList)) {
            // some AdBuilder configured
            TypedArray lists = xml.obtainTypedArray(R.styleable.TalbeniaAds_adsList, 0);

            // adding AdBuilder into builders
            for (int idx = 0; idx < lists.length(); idx++) {
                // the AdBuilder(i)
                int itemId = lists.getResourceId(idx, 0);

                // non existent?
                if (itemId == 0) {
                    continue;
                }

                // item as typed array
                TypedArray item = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaAds);

                try {
                    // the nested class
                    Class adsClass = Class.forName(resolveClassName(item.getString(R.styleable.TalbeniaAds_adsClass)));
                    int adsRatio = item.getInt(R.styleable.TalbeniaAds_adsRatio, 1);

                    AdBuilder adsBuilder = new AdBuilder()
                        .setAdsClass(adsClass)
                        .setAdsRatio(adsRatio)
                        .setAppId(item.getString(R.styleable.TalbeniaAds_appId))
                        .setAppData(item.getString(R.styleable.TalbeniaAds_appData))
                        .setBannerId(item.getString(R.styleable.TalbeniaAds_bannerId))
                        .setInterstitialId(item.getString(R.styleable.TalbeniaAds_interstitialId))
                        .setRewardedId(item.getString(R.styleable.TalbeniaAds_rewardedId));

                    add(adsBuilder);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // The recycle comes after the try, so it also runs when building the entry failed.
                item.recycle();
            }

            lists.recycle();
        }

        // langAvailable
        if (xml.hasValue(R.styleable.TalbeniaAds_langAvailable)) {
            setLangAvailable(xml.getString(R.styleable.TalbeniaAds_langAvailable, langAvailable));
        }

        // langUnavailable
        if (xml.hasValue(R.styleable.TalbeniaAds_langUnavailable)) {
            setLangUnavailable(xml.getString(R.styleable.TalbeniaAds_langUnavailable, langUnavailable));
        }

        xml.recycle();
    }

    @Override
    public void showBanner(@NonNull ViewGroup parent) {
        // sanity
        if (currentDesign == null) {
            return;
        }

        // the rest
        currentDesign.showBanner(parent);
    }

    @Override
    public void showInterstitial() {
        // sanity
        if (currentDesign == null) {
            return;
        }

        // the rest
        currentDesign.showInterstitial();
    }

    /**
     * Show Interstitial every how many calls.
     *
     * @see #setInterstitialEvery(int)
     */
    public void showInterstitialEvery() {
        // sanity
        if (!isInterstitial()) {
            // Calls made while no interstitial is loaded do not advance the counter.
            return;
        }

        // The counter is reset to 0 by initialize(). With the default of 10, calls 10, 20 and so
        // on show the interstitial. The counter is stored even when no ad is shown.
        int value = prefs.getInt(KEY_INTERSTITIAL_COUNT, 0) + 1;

        // An interstitialEvery of zero makes this modulo throw ArithmeticException.
        if (value % interstitialEvery == 0) {
            showInterstitial();
        }

        prefs.edit().putInt(KEY_INTERSTITIAL_COUNT, value).apply();
    }

    @Override
    public void showRewarded() {
        // sanity
        if (currentDesign == null) {
            return;
        }

        // the rest
        currentDesign.showRewarded();
    }

    /**
     * Show dialog if Rewarded is available to be shown or not.
     * It's a helper method.
     *
     * @see #setLangAvailable(String)
     * @see #setLangUnavailable(String)
     */
    public void showRewardedDialog() {
        // the dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        // the rest
        if (isRewarded()) {
            dialog.setMessage(langAvailable);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // showRewarded() is only triggered from the OK button, which is offered only
                    // when a rewarded ad is ready.
                    showRewarded();
                }
            });
        } else {
            dialog.setMessage(langUnavailable);
        }

        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();
    }
}
