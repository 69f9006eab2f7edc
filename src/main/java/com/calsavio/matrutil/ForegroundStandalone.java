package com.calsavio.matrutil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether any activity of the app is started, so that the standalone app knows when it is
 * in the background, and tells a listener when the app comes to the foreground or leaves it.
 */
public class ForegroundStandalone implements Application.ActivityLifecycleCallbacks {

    /**
     * Told on the main thread when the first activity starts and when the last one stops.
     */
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * One tracker per process, because init registers it only once. A second registration would
     * count every start and stop twice.
     */
    private static ForegroundStandalone instance;

    private int startedActivities;
    private Listener listener;

    /**
     * Starts tracking the activities of the application.
     *
     * @param application the application whose activities are tracked.
     * @param listener told of the foreground changes, or null.
     * @return the tracker.
     */
    public static ForegroundStandalone init(Application application, Listener listener) {
        if (instance == null) {
            instance = new ForegroundStandalone();
            application.registerActivityLifecycleCallbacks(instance);
        }
        // A later init only swaps the listener and keeps the current count.
        instance.listener = listener;
        return instance;
    }

    public static ForegroundStandalone get() {
        return instance;
    }

    public boolean isBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment, so the listener hears only of the 0 to 1 change. When one activity opens
        // another, the new one starts before the old one stops, so no background and foreground
        // pair is reported.
        if (startedActivities++ == 0 && listener != null) {
            listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement, so the listener hears only when the count drops to 0.
        if (--startedActivities == 0 && listener != null) {
            listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
