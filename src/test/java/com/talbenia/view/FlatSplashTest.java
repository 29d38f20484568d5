/*
 * Checks FlatSplash, a splash view that asks the user to accept a policy and then choose
 * personalized or non-personalized ads. Calls records each callback as text so a test can compare
 * order and arguments; show inflates the example layout, attaches Calls and lets pending work run.
 * The first test walks a first run from policy links through agree to consent, the second a later
 * run where a stored consent is answered at once, and the third the splash image attribute.
 */
package com.talbenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talbenia.Support;
import com.talbenia.ads.TalbeniaAds;
import com.talbenia.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlatSplashTest {

    /** Writes each callback it gets. */
    private static class Calls implements FlatSplash.Callback {
        /**
         * Tokens each end in a space, such as agree or consent:false, so whole runs can be
         * compared.
         */
        final StringBuilder seen = new StringBuilder();

        @Override
        public void onAgree() {
            seen.append("agree ");
        }

        @Override
        public void onConsent(boolean customized) {
            seen.append("consent:").append(customized).append(' ');
        }

        @Override
        public void onEula(String title, String url) {
            seen.append("eula:").append(title).append('=').append(url).append(' ');
        }

        @Override
        public void onPrivacy(String title, String url) {
            seen.append("privacy:").append(title).append('=').append(url).append(' ');
        }
    }

    /**
     * Sets the callback after inflating, then runs pending work so calls made at setCallback are
     * recorded.
     */
    private static FlatSplash show(Activity activity, Calls calls) {
        activity.setContentView(R.layout.example_splash);
        FlatSplash splash = activity.findViewById(R.id.example_splash);
        splash.data().setCallback(calls);
        Support.idle();
        return splash;
    }

    /** A finger lift at the middle of the text. */
    private static void tap(TextView text) {
        // Only the lift is sent to the text's movement method, at the middle of the view.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, text.getWidth() / 2f, text.getHeight() / 2f, 0);
        text.getMovementMethod().onTouchEvent(text, (Spannable) text.getText(), up);
    }

    @Test
    public void firstRunPolicyAgreeAndConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calls calls = new Calls();
        FlatSplash splash = show(activity, calls);

        TextView policy = splash.view().getPolicy();
        assertEquals("By continuing you agree to the End User License Agreement and the Privacy Policy.", policy.getText().toString());
        URLSpan[] links = ((Spannable) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        // One link each for the license agreement and the privacy policy.
        assertEquals(2, links.length);
        // a policy that is just one link, so the tap lands on it
        splash.data().setLangPolicy("[EULA]");
        Support.idle();
        tap(policy);
        splash.data().setLangPolicy("[PRIVACY]");
        Support.idle();
        tap(policy);
        // Each tap reached its callback with the link's title and target, in tap order.
        assertEquals("eula:End User License Agreement=https://example.com/eula "
                + "privacy:Privacy Policy=https://example.com/privacy ", calls.seen.toString());
        // Consent choices stay hidden until agree.
        assertEquals(View.GONE, splash.view().getConsentWrapper().getVisibility());

        splash.view().getAgree().performClick();
        assertEquals(View.GONE, splash.view().getPolicyWrapper().getVisibility());
        assertEquals(View.VISIBLE, splash.view().getConsentWrapper().getVisibility());

        // Each ad choice stores its consent in TalbeniaAds and calls onConsent, false for
        // non-personalized and true for personalized.
        splash.view().getNonPersonalizedAds().performClick();
        assertEquals(TalbeniaAds.CONSENT_NO, TalbeniaAds.lastConsent(activity));
        splash.view().getPersonalizedAds().performClick();
        assertEquals(TalbeniaAds.CONSENT_YES, TalbeniaAds.lastConsent(activity));
        assertTrue(calls.seen.toString().endsWith("agree consent:false consent:true "));
    }

    @Test
    public void laterRunAnswersStoredConsentAtSetCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The .first flag set to false marks a run after the first.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(FlatSplash.class.getName() + ".first", false).apply();
        TalbeniaAds.initialize(activity, TalbeniaAds.CONSENT_NO);
        Calls calls = new Calls();
        FlatSplash splash = show(activity, calls);
        // setCallback alone reported the stored consent, with no click.
        assertEquals("consent:false ", calls.seen.toString());
        assertEquals(View.VISIBLE, splash.view().getConsentWrapper().getVisibility());
        assertEquals(View.GONE, splash.view().getPolicyWrapper().getVisibility());
    }

    @Test
    public void splashImageHidesIconNameAndVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlatSplash splash = new FlatSplash(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.splashImage, "@drawable/dictionary_voice").build());
        activity.setContentView(splash);
        Support.idle();
        assertEquals(View.VISIBLE, splash.view().getSplashImage().getVisibility());
        assertEquals(View.GONE, splash.view().getSplashWrapper().getVisibility());
        // The app name text is still set.
        assertEquals("Talbenia Example", splash.view().getAppName().getText().toString());
    }
}
