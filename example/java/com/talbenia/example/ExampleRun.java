/*
 * Drives the example activity through the splash, the agreement and the personalised consent in
 * Robolectric, printing each screen's texts instead of asserting them.
 */
package com.talbenia.example;

import com.talbenia.view.FlatSplash;
import com.talbenia.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app in Robolectric and prints what its screens show at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        FlatSplash splash = activity.findViewById(R.id.example_splash);
        System.out.println("Splash: " + splash.view().getPolicy().getText());

        splash.view().getAgree().performClick();
        System.out.println("Consent: [" + splash.view().getPersonalizedAds().getText() + "] ["
                + splash.view().getNonPersonalizedAds().getText() + "]");

        // Starting the dictionary may fail with a RuntimeException that wraps others; the loop
        // reports the innermost cause's message rather than failing the run.
        try {
            splash.view().getPersonalizedAds().performClick();
            System.out.println("Dictionary: started");
        } catch (RuntimeException refused) {
            Throwable cause = refused;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("Dictionary: " + cause.getMessage());
        }
    }
}
