/*
 * Records the most recently resumed activity through application lifecycle callbacks, so code
 * without an activity of its own can reach the one in front. track installs the callbacks and
 * clears any earlier record. getTopActivity then reads it, giving null before the first resume,
 * between a pause and the next resume, or once the activity has been collected.
 */
package com.norrira.library.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front (resumed), once tracking has started.
 */
public class ActivityTracker {

    /**
     * Held weakly, so keeping the front activity here never stops a finished activity from being
     * collected.
     */
    private static WeakReference<Activity> top;

    public static Activity getTopActivity() {
        return top == null ? null : top.get();
    }

    static void track(Application application) {
        top = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                top = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the recorded one, so a pause arriving
                // after another activity has resumed leaves the newer record in place.
                if (getTopActivity() == activity) {
                    top = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
