/*
 * Stateless static utilities used across screens, data and ads for text checks, pixel sizes, view
 * ids, text hashing and reading the app's own package info.
 */
package com.talbenia.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Small static helpers shared by the screens, the data layer and the ads.
 */
public final class Helper {

    private Helper() {
    }

    public static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Rounds to the nearest pixel: with density 1.5, 3 dp gives 4.5, rounded to 5; with density 2,
     * 8 dp gives 16.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void assignId(View view) {
        // generateViewId gives an id that does not clash with aapt-generated ids, so views built
        // in code can be targeted by rules such as BELOW.
        view.setId(View.generateViewId());
    }

    /**
     * MD5 digest of the UTF-8 text, as Base64 without padding or line break (22 characters);
     * null gives null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException exception) {
            // Java platforms are required to provide MD5; the checked exception is rethrown
            // unchecked to keep the signature free of it.
            throw new IllegalStateException(exception);
        }
    }

    public static Drawable getApplicationIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            // A missing package yields null, so callers must handle a null version name.
            return null;
        }
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
