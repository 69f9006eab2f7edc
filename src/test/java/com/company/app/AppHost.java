package com.company.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric: starts the activities the app asks for and runs the
 * main looper while the app's own threads work.
 */
public class AppHost {

    /**
     * Every activity the host started, in start order. current() reads it from the newest end.
     */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Runs the app until the condition holds; fails after the timeout.
     */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        // The deadline is on the wall clock, because the app's own threads run in real time
        // whatever the main looper's clock says.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not get there in " + timeoutMillis + " ms; screen: " + texts(current()));
            }
            // The main looper is paused, so work posted to it runs only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records startActivity calls; the host builds each recorded
            // activity, one per pass.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).create();
                // One that finishes in onCreate goes straight on to onDestroy, as on a device.
                started.add(activity.get().isFinishing() ? activity.destroy()
                        : activity.start().postCreate(null).resume().visible().topActivityResumed(true));
            } else {
                // With no activity to start, the app's threads get time before the condition is
                // checked again.
                Thread.sleep(10);
            }
        }
        // This runs the main-thread work posted by the step that made the condition hold.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last started activity that is not finishing.
     */
    public Activity current() {
        // Newest first, skipping activities that are finishing. Returns null when none was started
        // or all are finishing.
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The texts of the activity's visible text views, in layout order.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not walked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only texts a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
