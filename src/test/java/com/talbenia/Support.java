package com.talbenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.talbenia.data.csv.ColumnDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Shared setup of the tests. */
public final class Support {

    private Support() {
    }

    /**
     * An Activity of an app that the package manager does not find: TalbeniaAds' own branch for
     * that case lets the screens built on ViewDesignAd start. Imports run inline.
     */
    public static ActivityController<Activity> controllerBehindCheck() {
        // AsyncTask work then runs on the calling thread, so an import has finished when the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Must follow setup(). Later lookups of this app's package then fail, and
        // Helper.getVersionName returns null.
        shadowOf(controller.get().getPackageManager()).removePackage(controller.get().getPackageName());
        return controller;
    }

    public static Activity activityBehindCheck() {
        return controllerBehindCheck().get();
    }

    public static void idle() {
        // Delivers the tasks posted to the main looper, which the paused looper would otherwise
        // hold back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File writeCsv(Context context, String name, String text) throws IOException {
        File file = new File(context.getCacheDir(), name);
        // Overwrites any earlier file of the same name in the cache directory.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** Records what an import reports. */
    public static class Import implements ColumnDatabase.ImportListener {
        /**
         * Percent values in arrival order, so tests can check both order and bounds.
         */
        public final List<Integer> progress = new ArrayList<>();
        public ColumnDatabase database;
        public Exception error;

        @Override
        public void onProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onLoaded(ColumnDatabase db) {
            database = db;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    }

    /** Imports a CSV file as Dictionary does, inline, and returns what it reported. */
    public static Import importCsv(Context context, File file, char separator) {
        // Set here as well, since an import may run without controllerBehindCheck().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Import result = new Import();
        ColumnDatabase.importFromFile(context, file, separator, result);
        // The work ran inline, but its reports may still be posted to the main looper. idle()
        // delivers them before the fields are read.
        idle();
        return result;
    }
}
