/*
 * Tests the developer menu that a hosted app shows on a shake. On the app's first load the
 * tutorial dialog appears on the first screen. A later shake opens a list dialog whose options
 * clear the local persistence or leave the review. Shakes are faked by sending an accelerometer
 * event through the shadow SensorManager, and menu() waits for the list dialog before choose()
 * clicks an option by its text.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCLocalPersistence;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.RegisterApplication;
import com.calsavio.matrutil.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The shake menu of a hosted app: the tutorial on the first screen, and shaking the phone to
 * clear the local persistence or leave the app review.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeMenuTest {

    private final UiApp app = new UiApp();

    /**
     * Sends one accelerometer reading of 40 along x, well above gravity's 9.8 m/s², to every
     * registered listener. The accelerometer must already have been added to the shadow manager.
     */
    private void shake() {
        SensorManager sensors = (SensorManager) app.context.getSystemService(Context.SENSOR_SERVICE);
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{40f, 0f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog with a list view, then returns it.
     */
    private AlertDialog menu() throws Exception {
        app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the first adapter item equal to option and fails the test if no item matches.
     */
    private static void choose(AlertDialog menu, String option) {
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No option " + option);
    }

    @Test
    public void tutorialFirstThenShakeClearsPersistenceAndExitsTheReview() throws Exception {
        // A new process: the tutorial shows on the first screen of the app's first load.
        RegisterApplication.getInstance().setWasLoaded(false);
        SensorManager sensors = (SensorManager) app.context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the app starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Stores one key so that clearing can be observed.
        new SCLocalPersistence().save(new SCString("key"), new SCString("value"));

        Activity screen = app.start(app("", "", "", table("Home", null, "Home", label("Home screen"))), "Home screen");
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        // Showing the tutorial is recorded in shared preferences.
        assertTrue(SharedPreferencesUtil.wasTutorialShown(app.context));
        ((AlertDialog) tutorial).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> !tutorial.isShowing());

        shake();
        choose(menu(), "Clear Local Persistence");
        // The key may be removed after the click returns, so the test waits until it is gone; the
        // checked exception of hasKey becomes an AssertionError.
        app.runUntil(() -> {
            try {
                return !new SCLocalPersistence().hasKey(new SCString("key")).getValue().equals(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A menu left with Back opens again on the next shake.
        app.settle(600);
        shake();
        AlertDialog cancelled = menu();
        cancelled.cancel();
        app.runUntil(() -> !cancelled.isShowing());

        app.settle(600);
        shake();
        AlertDialog menu = menu();
        // The menu lists four options; this test picks two of them.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        choose(menu, "Exit App Review");
        // Exit App Review destroys the hosted app's screen.
        app.runUntil(screen::isDestroyed);
    }
}
