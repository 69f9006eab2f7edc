package com.calsavio.matrui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavio.matrcore.Core;
import com.calsavio.matrcore.Parser;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.RuleRunnerParser;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.company.app.AppHost;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A hosted app for the screen tests: the host creates MatrApp and Core as a hosting app does,
 * loads an inline app model in the order Core.getMatrCoreFromRaw does (rules, then UI, then the
 * global scope and the init rules) and starts the main screen as ICore.coreUpdated does.
 */
public class UiApp {

    public final AppHost host = new AppHost();
    public final Context context = RuntimeEnvironment.getApplication();
    public final Core core;

    /**
     * MatrApp is created first, as a hosting app does, and Core is then built on the same context.
     */
    public UiApp() {
        new MatrApp(context);
        core = new Core(context);
    }

    /**
     * Single quotes in the model stand for double quotes.
     */
    public static String json(String model) {
        // Every single quote becomes a double quote, for example 'id' becomes "id". A model text
        // therefore cannot contain an apostrophe of its own.
        return model.replace('\'', '"');
    }

    public void load(String model) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown properties are ignored, but a missing creator property fails the load. An empty
        // array where an object is expected reads as null.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true);
        objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
        Parser parser = objectMapper.readValue(json(model), Parser.class);
        // The flag is static. It is cleared so that a cancel left by an earlier load cannot stop
        // this load's rules.
        MatrException.setCancelExecution(false);
        // Rules parse the models first, because UI parsing checks each binding against the models'
        // attribute types.
        new RuleRunnerParser().parse(parser.getData());
        new UIParser().parse(parser.getUi());
        // The global scope must exist before the init rules run.
        RuleHelper.getInstance().createGlobalScopeFromApplication();
        RuleHelper.getInstance().executeOnInitApplication();
    }

    /**
     * Loads the model and opens its main layout, then runs until the screen shows the text.
     */
    public Activity start(String model, String text) throws Exception {
        load(model);
        // initUi runs off the test thread so that showing can drive the main looper meanwhile. A
        // navigation error ends only that thread, and the caller then sees the text never appear.
        new Thread(() -> {
            try {
                new SCUIMain().initUi(context, null, Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (MatrException.MatrNavigateException e) {
                throw new RuntimeException(e);
            }
        }).start();
        return showing(text);
    }

    /**
     * Runs the app until the condition holds. Besides what AppHost does, it plays the system's
     * part in the activities' lifecycle: only the top activity stays resumed, the ones below it
     * are stopped and come back when it goes, and finishing activities are destroyed.
     */
    public void runUntil(BooleanSupplier condition) throws Exception {
        // There is one 15 s budget across all retries. After an interrupt, each retry gets only
        // the time left, clamped at 0.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                host.runUntil(() -> {
                    lifecycle();
                    return condition.getAsBoolean();
                }, Math.max(0, end - System.currentTimeMillis()));
                // The interrupt flag is cleared after a successful run so that it cannot cut short
                // the next wait.
                Thread.interrupted();
                return;
            } catch (InterruptedException e) {
                // Core.cleanApp interrupts the thread it runs on, here the main one; a looper
                // takes no notice of that, AppHost's sleep does (the flag is cleared above too).
            }
        }
    }

    /**
     * Activities paused and stopped by lifecycle(). An activity leaves this set when it is back on
     * top or destroyed.
     */
    private final Set<Activity> stopped = new HashSet<>();

    /**
     * host.started is in start order, so the last activity that is not finishing is the top one.
     * The steps follow the order Android uses when an activity finishes: pause it, resume the one
     * below, then stop and destroy it.
     */
    private void lifecycle() {
        List<ActivityController<? extends Activity>> finishing = new ArrayList<>();
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> controller : host.started) {
            Activity activity = controller.get();
            if (activity.isDestroyed()) {
                continue;
            }
            if (activity.isFinishing()) {
                finishing.add(controller);
            } else {
                // The set keeps each covered activity from being paused and stopped twice.
                if (top != null && !stopped.contains(top.get())) {
                    top.pause().stop();
                    stopped.add(top.get());
                }
                top = controller;
            }
        }
        for (ActivityController<? extends Activity> controller : finishing) {
            // A finishing activity that is already stopped is not paused again.
            if (!stopped.contains(controller.get())) {
                controller.pause();
            }
        }
        // Only a top that was stopped is restarted. A top that was never covered is left as it is.
        if (top != null && stopped.remove(top.get())) {
            top.restart().resume();
        }
        for (ActivityController<? extends Activity> controller : finishing) {
            // remove returns false for an activity that was never stopped, so that one is stopped
            // before it is destroyed. Either way, it leaves the set.
            if (!stopped.remove(controller.get())) {
                controller.stop();
            }
            controller.destroy();
        }
    }

    /**
     * Runs the app for a while, for work that leaves no sign of its end.
     */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs until the current screen shows the text; returns that screen.
     */
    public Activity showing(String text) throws Exception {
        // The current screen is looked up again on each turn, since a navigation can replace it.
        runUntil(() -> texts().contains(text));
        return host.current();
    }

    public List<String> texts() {
        return AppHost.texts(host.current());
    }

    /**
     * Runs until the app shows an alert dialog; returns it.
     */
    public AlertDialog alert() throws Exception {
        // The latest dialog may be an earlier one that has already been dismissed, hence the
        // isShowing check.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses the dialog's button and runs until the dialog is gone.
     */
    public void press(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        runUntil(() -> !dialog.isShowing());
    }

    /**
     * The visible views of the type on the current screen, in layout order.
     */
    public <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        // The walk starts at the screen's decor view, so dialogs, which have windows of their own,
        // are never found.
        collect(host.current().getWindow().getDecorView(), type, found);
        return found;
    }

    public <T extends View> T view(Class<T> type) {
        List<T> found = views(type);
        if (found.isEmpty()) {
            throw new AssertionError("No " + type.getSimpleName() + " on the screen " + texts());
        }
        // This is the first match in depth-first order.
        return found.get(0);
    }

    /**
     * The visible text view showing exactly the text.
     */
    public TextView text(String text) {
        for (TextView view : views(TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("No '" + text + "' on the screen " + texts());
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A view that is invisible or gone hides its whole subtree, so nothing inside it is found.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
