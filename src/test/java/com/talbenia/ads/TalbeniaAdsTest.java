/*
 * Robolectric tests of the ad layer. They cover choosing a design from XML attributes and styles,
 * passing stored consent into that design, and placing banner, interstitial and rewarded ads on a
 * DictionaryDetail screen. They also check the order of events that each adapter reports. Most
 * tests start from Support.activityBehindCheck(), whose package is missing from the package
 * manager, so TalbeniaAds can be built; with a plain Activity the constructor throws. Private
 * state is read through reflection.
 */
package com.talbenia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talbenia.Support;
import com.talbenia.lib.R;
import com.talbenia.view.DictionaryDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TalbeniaAdsTest {

    /** Writes each event it gets, so a test can compare the sequence. */
    private static class Events extends AdCallback {
        /**
         * Each event appends a word and a space, so a sequence reads like "loaded closed "; the
         * adapter test trims the joined result.
         */
        final StringBuilder seen = new StringBuilder();

        @Override
        public void onClicked() {
            seen.append("clicked ");
        }

        @Override
        public void onClosed() {
            seen.append("closed ");
        }

        @Override
        public void onCompleted() {
            seen.append("completed ");
        }

        @Override
        public void onError(String error) {
            seen.append("error ");
        }

        @Override
        public void onLoaded() {
            seen.append("loaded ");
        }
    }

    /**
     * currentDesign is private, so reflection reads which AdDesign create() picked; renaming that
     * field breaks these tests.
     */
    private static AdDesign chosen(TalbeniaAds ads) throws Exception {
        Field field = TalbeniaAds.class.getDeclaredField("currentDesign");
        field.setAccessible(true);
        return (AdDesign) field.get(ads);
    }

    @Test
    public void licenceCheckRefusesAnotherKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Robolectric Activity keeps its package installed, so the constructor's check
        // runs and must throw, naming applovin.sdk.key in its message.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> new TalbeniaAds(activity));
        assertTrue(refused.getMessage().contains("applovin.sdk.key"));
    }

    @Test
    public void xmlBuildersRotateWithAppLovinOnEveryFifth() throws Exception {
        Activity activity = Support.activityBehindCheck();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adsClass, ".ads.Admob")
                .addAttribute(R.attr.appId, "app")
                .addAttribute(R.attr.adsList, "@array/example_ads")
                .build();
        StringBuilder designs = new StringBuilder();
        // Seven builds from the same attributes trace the rotation: positions 0 and 5 are
        // AppLovinAdapter, one in every five builds, so the count carries over between new
        // TalbeniaAds instances.
        for (int count = 0; count < 7; count++) {
            TalbeniaAds ads = new TalbeniaAds(activity);
            ads.setXml(attrs, 0);
            ads.create(activity);
            designs.append(chosen(ads).getClass().getSimpleName()).append(' ');
            // Consent is re-initialised between builds with the values 1 and 2 in turn, so the
            // rotation is checked while consent changes.
            TalbeniaAds.initialize(activity, count % 2 + 1);
        }
        // Admob once, then the list: Facebook twice (adsRatio 2) and StartApp
        assertEquals("AppLovinAdapter Facebook Facebook StartApp Admob AppLovinAdapter Facebook ", designs.toString());
    }

    @Test
    public void styleSuppliesUnsetValuesAndConsentReachesTheDesign() throws Exception {
        Activity activity = Support.activityBehindCheck();
        // Only talbeniaAds names a style; bannerGravity and bannerColor are set directly, so the
        // design class and every other value come from ExampleStartApp.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.talbeniaAds, "@style/ExampleStartApp")
                .addAttribute(R.attr.bannerGravity, "top")
                .addAttribute(R.attr.bannerColor, "#ff0000")
                .build();
        TalbeniaAds.initialize(activity, TalbeniaAds.CONSENT_NO);
        // the one-argument form keeps the stored consent
        TalbeniaAds.initialize(activity);
        TalbeniaAds ads = new TalbeniaAds(activity);
        ads.setXml(attrs, 0);
        ads.create(activity);
        assertEquals(Gravity.TOP, ads.getBannerGravity());
        assertEquals(Color.RED, ads.getBannerColor());
        AdDesign design = chosen(ads);
        assertTrue(design instanceof StartApp);
        // The stored CONSENT_NO reaches the design as isUseConsent() false.
        assertFalse(design.isUseConsent());
        assertEquals(TalbeniaAds.CONSENT_NO, TalbeniaAds.lastConsent(activity));

        TalbeniaAds.initialize(activity, TalbeniaAds.CONSENT_YES);
        // Calling create() again after a new consent re-reads it; the design now reports consent
        // and a positive time.
        ads.create(activity);
        assertTrue(chosen(ads).isUseConsent());
        assertTrue(chosen(ads).getTimeConsent() > 0);
    }

    @Test
    public void adsOnAScreenBannerInterstitialAndRewarded() {
        Activity activity = Support.activityBehindCheck();
        TalbeniaAds.initialize(activity, TalbeniaAds.CONSENT_YES);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adsClass, ".ads.Facebook")
                .addAttribute(R.attr.bannerId, "banner")
                .addAttribute(R.attr.interstitialId, "interstitial")
                .addAttribute(R.attr.rewardedId, "rewarded")
                .addAttribute(R.attr.bannerColor, "#00ff00")
                .addAttribute(R.attr.interstitialEvery, "2")
                .addAttribute(R.attr.langAvailable, "Watch to turn ads off?")
                .build();
        // The attributes go to DictionaryDetail and on to its ads; setContentView attaches the
        // screen, and idle() runs the posted work so the banner loads.
        DictionaryDetail detail = new DictionaryDetail(activity, attrs);
        activity.setContentView(detail);
        Support.idle();

        // Child 0 is the banner container: with no bannerGravity it aligns to the parent's bottom,
        // takes bannerColor as its background and holds the visible ad view.
        RelativeLayout banner = (RelativeLayout) detail.getChildAt(0);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(Color.GREEN, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        assertTrue(detail.ads().isBanner());

        // every second call shows the interstitial; its close opens the rewarded dialog
        detail.onBackPressed();
        // With interstitialEvery 2 the first back press only counts, so no dialog exists yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        detail.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Watch to turn ads off?", shadowOf(dialog).getMessage().toString());

        // Accepting runs the rewarded ad. Once it completes, the banner container is emptied,
        // banner and interstitial both report unavailable, and the stored consent reads
        // CONSENT_ASK.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Support.idle();
        assertEquals(0, banner.getChildCount());
        assertTrue(detail.ads().isRewardedCompleted());
        assertFalse(detail.ads().isBanner());
        assertFalse(detail.ads().isInterstitial());
        assertEquals(TalbeniaAds.CONSENT_ASK, TalbeniaAds.lastConsent(activity));

        // with no rewarded ad the dialog has no OK
        detail.ads().showRewardedDialog();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message now comes from the library's own string rather than langAvailable.
        assertEquals(activity.getString(R.string.talbenia_ads_unavailable), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void bannerOnTopWithBannerGravityTop() {
        Activity activity = Support.activityBehindCheck();
        DictionaryDetail detail = new DictionaryDetail(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.bannerGravity, "top").build());
        activity.setContentView(detail);
        Support.idle();
        RelativeLayout banner = (RelativeLayout) detail.getChildAt(0);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        // The next child, the screen content, is placed BELOW the banner's id, which is why the
        // banner container needs an id.
        assertEquals(banner.getId(), ((RelativeLayout.LayoutParams) detail.getChildAt(1).getLayoutParams()).getRule(RelativeLayout.BELOW));
    }

    @Test
    public void eachAdapterLoadsShowsAndReports() {
        Activity activity = Support.activityBehindCheck();
        // One AdBuilder with every id is shared by the three id-based adapters; AppLovinAdapter
        // takes none.
        AdBuilder ids = new AdBuilder().setAppId("app").setBannerId("banner")
                .setInterstitialId("interstitial").setRewardedId("rewarded");
        AdDesign[] designs = {new Admob(ids), new Facebook(ids), new StartApp(ids), new AppLovinAdapter()};
        String[] expected = {
                "loaded clicked | loaded closed | loaded completed closed",
                // Facebook loads a new interstitial after each dismissal
                "loaded clicked | loaded closed loaded | loaded completed closed",
                "loaded clicked | loaded closed | loaded completed closed",
                // AppLovin reports the rewarded close only when the user declines
                "loaded clicked | loaded closed | loaded completed",
        };
        for (int i = 0; i < designs.length; i++) {
            AdDesign design = designs[i];
            Events banner = new Events(), interstitial = new Events(), rewarded = new Events();
            design.create(activity);
            FrameLayout parent = new FrameLayout(activity);
            activity.setContentView(parent);
            design.loadBanner(banner);
            assertFalse(design.isInterstitial());
            // a second show of the same banner moves it, it does not throw
            design.showBanner(new FrameLayout(activity));
            design.showBanner(parent);
            // Only the last parent holds the banner, so the first parent gave it up when it was
            // shown again.
            assertEquals(1, parent.getChildCount());
            Support.idle();
            // This click produces "clicked" after "loaded" in the first part of each expected
            // string.
            parent.getChildAt(0).performClick();
            design.loadInterstitial(interstitial);
            assertTrue(design.isInterstitial());
            design.showInterstitial();
            // nothing to show before a rewarded load
            design.showRewarded();
            design.loadRewarded(rewarded);
            assertTrue(design.isRewarded());
            design.showRewarded();
            // The three event strings are joined with "| " and trimmed of the final space, for
            // example "loaded clicked | loaded closed | loaded completed closed".
            assertEquals(expected[i], (banner.seen + "| " + interstitial.seen + "| " + rewarded.seen).trim());
            // Releases each adapter before the next one reuses the same activity.
            design.destroy();
        }
    }

    @Test
    public void emptyIdsLoadNothing() {
        Activity activity = Support.activityBehindCheck();
        // Given a builder with no ids, each design loads nothing, so no callback fires and all
        // three availability flags stay false.
        for (AdDesign design : new AdDesign[]{new Admob(new AdBuilder()), new Facebook(new AdBuilder()), new StartApp(new AdBuilder())}) {
            Events events = new Events();
            design.create(activity);
            design.loadBanner(events);
            design.loadInterstitial(events);
            design.loadRewarded(events);
            assertFalse(design.isBanner() || design.isInterstitial() || design.isRewarded());
            assertEquals("", events.seen.toString());
        }
    }
}
