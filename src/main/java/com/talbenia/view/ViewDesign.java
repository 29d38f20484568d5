/*
 * Base of full-screen layouts: subclasses build their views in initialize(), which every
 * constructor calls, and get onCreate() once, on first attachment to a window. At that point the
 * view finds its hosting Activity by unwrapping ContextWrappers. It then registers a listener that
 * forwards resume and destroy, and that listener unregisters itself on destroy.
 */
package com.talbenia.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the ready screens. onCreate() runs once, when the view first goes on screen, so setters
 * called after construction still count; onResume() and onDestroy() follow the hosting Activity.
 */
public abstract class ViewDesign extends RelativeLayout {

    private boolean created;

    public ViewDesign(Context context) {
        super(context);
        // initialize() runs inside the superclass constructor, before the subclass's own field
        // initializers, so it must not rely on those fields being set.
        initialize(null, 0);
    }

    public ViewDesign(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        initialize(null, defStyleAttr);
    }

    public ViewDesign(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    protected abstract void initialize(AttributeSet attrs, int defStyleAttr);

    protected void onCreate() {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
    }

    /**
     * For the hosting Activity to call; true when the screen handled the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without this guard, re-attaching the view, for example after it is removed from a
        // parent, would repeat onCreate and register a second listener.
        if (created) {
            return;
        }
        created = true;
        onCreate();
        Context context = getContext();
        // A view may hold a themed wrapper context; unwrapping stops at the first Activity, or
        // when the chain reaches a context that is not a wrapper.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // With no Activity found, onResume and onDestroy never fire.
        if (context instanceof Activity) {
            ((Activity) context).registerActivityLifecycleCallbacks(new Lifecycle());
        }
    }

    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            onResume();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activity.unregisterActivityLifecycleCallbacks(this);
            onDestroy();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
