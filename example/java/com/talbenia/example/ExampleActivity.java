/*
 * Shows the splash screen and, once it reports an ad consent choice, swaps in the dictionary
 * layout. The screen field tracks whichever ViewDesign is shown, so a back press reaches that
 * screen first. Licence and privacy links open in an external viewer.
 */
package com.talbenia.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talbenia.lib.R;
import com.talbenia.view.FlatSplash;
import com.talbenia.view.ViewDesign;

/**
 * The splash first; once the ad consent is given, the Dictionary over the example's CSV.
 */
public class ExampleActivity extends Activity implements FlatSplash.Callback {

    /**
     * Set in onCreate and replaced in onConsent; onBackPressed dereferences it, so it must be
     * assigned before any back press.
     */
    private ViewDesign screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_splash);
        FlatSplash splash = findViewById(R.id.example_splash);
        screen = splash;
        splash.data().setCallback(this);
    }

    @Override
    public void onAgree() {
    }

    @Override
    public void onConsent(boolean customized) {
        // The splash leaves with the old content view, so later back presses go to the dictionary
        // instead.
        setContentView(R.layout.example_dictionary);
        screen = findViewById(R.id.example_dictionary);
    }

    @Override
    public void onEula(String title, String url) {
        // The title is ignored; ACTION_VIEW throws ActivityNotFoundException when no app can open
        // the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onPrivacy(String title, String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onBackPressed() {
        if (!screen.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
